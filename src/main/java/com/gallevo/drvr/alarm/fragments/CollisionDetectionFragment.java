/*
 * Hosts the collision pages inside a fragment. It inflates the collision layout, fills its
 * ViewPager from CollisionDetectionAdapter and keeps the neighbouring pages alive.
 */
package com.gallevo.drvr.alarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.fragments.adapters.CollisionDetectionAdapter;

/**
 * The collision pages of CollisionDetectionActivity as OnDutyActivity's overlay.
 */
public class CollisionDetectionFragment extends Fragment {

    public static CollisionDetectionFragment newInstance() {
        return new CollisionDetectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collision_detection, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.collision_view_pager);
        // The child fragment manager makes the page fragments belong to this fragment, so they are
        // created and destroyed with it.
        viewPager.setAdapter(new CollisionDetectionAdapter(getChildFragmentManager()));
        // Keeps up to two pages on each side of the shown one created, so swiping between them
        // does not rebuild their views.
        viewPager.setOffscreenPageLimit(2);
        return view;
    }
}
