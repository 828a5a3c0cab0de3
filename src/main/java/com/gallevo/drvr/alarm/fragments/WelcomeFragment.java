/*
 * Inflates the welcome layout, fills its ViewPager from WelcomeAdapter and keeps three indicator
 * circles in step with the pager. On every page selection all circles are repainted, the selected
 * page's circle with the selected drawable and the others with the unselected one.
 */
package com.gallevo.drvr.alarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.fragments.adapters.WelcomeAdapter;

/**
 * The welcome tips of WelcomeActivity inside MainActivity: a pager with one circle per page, the
 * circle of the shown page highlighted. The last tip leads on to OnDutyActivity.
 */
public class WelcomeFragment extends Fragment {

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_welcome, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.welcome_view_pager);
        // The child fragment manager ties the tip fragments to this fragment's lifecycle rather
        // than to the activity's.
        viewPager.setAdapter(new WelcomeAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(2);
        // Array order must match the adapter's page order, since circle i is highlighted exactly
        // when page i is selected.
        final ImageView[] circles = {
                (ImageView) view.findViewById(R.id.welcome_scheduling_circle),
                (ImageView) view.findViewById(R.id.welcome_metrics_circle),
                (ImageView) view.findViewById(R.id.welcome_override_circle)};
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Repainting every circle clears the old highlight without tracking which one it
                // was; for example, position 1 paints circle 1 selected and circles 0 and 2
                // unselected.
                for (int i = 0; i < circles.length; i++) {
                    circles[i].setBackgroundResource(i == position
                            ? R.drawable.collision_selected_fragment_circle
                            : R.drawable.collision_unselected_fragment_circle);
                }
            }
        });
        return view;
    }
}
