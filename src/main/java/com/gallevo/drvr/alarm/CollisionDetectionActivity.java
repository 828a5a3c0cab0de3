/*
 * Hosts a swipeable pager of collision-detection pages: onCreate inflates the layout, then
 * initView binds a CollisionDetectionAdapter, backed by the support fragment manager, to the
 * pager.
 */
package com.gallevo.drvr.alarm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.gallevo.drvr.alarm.fragments.adapters.CollisionDetectionAdapter;

public class CollisionDetectionActivity extends AppCompatActivity {

    CollisionDetectionAdapter mCollisionDetectionAdapter;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collision_detection);
        initView();
    }

    private void initView() {
       mViewPager = (ViewPager) findViewById(R.id.collision_view_pager);
        mCollisionDetectionAdapter = new CollisionDetectionAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mCollisionDetectionAdapter);
        // Keeps up to two pages on each side of the current one alive, so their fragments are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);
    }
}
