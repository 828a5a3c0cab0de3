/*
 * Hosts a three-page welcome pager and keeps a row of three indicator circles in step with it.
 * onCreate inflates the layout, and initView attaches a WelcomeAdapter to the pager, caches the
 * circle views and registers a page listener. Each page selection passes the matching circle id to
 * setCircleSelected, which repaints the circles. The circle fields are filled only in initView, so
 * setCircleSelected needs initView to have run first.
 */
package com.gallevo.drvr.alarm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.gallevo.drvr.alarm.fragments.adapters.WelcomeAdapter;

public class WelcomeActivity extends AppCompatActivity {
    private static final String LOG_TAG = WelcomeActivity.class.getSimpleName();
    WelcomeAdapter mWelcomeAdapter;
    ViewPager mViewPager;
    ImageView mSchedulingCircle;
    ImageView mMetricsCircle;
    ImageView mOverrideCircle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.welcome_view_pager);
        mWelcomeAdapter = new WelcomeAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mWelcomeAdapter);
        // With three pages, a limit of two neighbours on each side keeps every page alive, so
        // swiping back does not recreate a tip fragment.
        mViewPager.setOffscreenPageLimit(2);
        mSchedulingCircle = (ImageView) findViewById(R.id.welcome_scheduling_circle);
        mMetricsCircle = (ImageView) findViewById(R.id.welcome_metrics_circle);
        mOverrideCircle = (ImageView) findViewById(R.id.welcome_override_circle);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(LOG_TAG, "onPageSelected(): " + position);
                // Positions outside 0 to 2 match no case and leave the circles unchanged.
                switch (position) {
                    case 0:
                        setCircleSelected(R.id.welcome_scheduling_circle);
                        break;
                    case 1:
                        setCircleSelected(R.id.welcome_metrics_circle);
                        break;
                    case 2:
                        setCircleSelected(R.id.welcome_override_circle);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Resets all three circles to the unselected drawable before marking one, so only the circle
     * for id shows as selected afterwards. The id must belong to a view in this layout, or
     * findViewById returns null.
     */
    public void setCircleSelected(int id) {
        Log.d(LOG_TAG, "setCircleSelected()");
        mSchedulingCircle.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.collision_unselected_fragment_circle));
        mMetricsCircle.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.collision_unselected_fragment_circle));
        mOverrideCircle.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.collision_unselected_fragment_circle));

        ImageView currentSelectedFragmentCircle = (ImageView) findViewById(id);
        currentSelectedFragmentCircle.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.collision_selected_fragment_circle));
    }
}
