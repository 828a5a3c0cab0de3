/*
 * Supplies the welcome pager's three tip pages (scheduling, metrics and override), created in the
 * constructor and returned by position. WelcomeActivity ties positions 0 to 2 to its indicator
 * circles.
 */
package com.gallevo.drvr.alarm.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallevo.drvr.alarm.fragments.WelcomeMetricsTipFragment;
import com.gallevo.drvr.alarm.fragments.WelcomeOverrideTipFragment;
import com.gallevo.drvr.alarm.fragments.WelcomeSchedulingTipFragment;

import java.util.HashMap;
import java.util.Map;

public class WelcomeAdapter extends FragmentPagerAdapter {

    /**
     * Static, so constructing another adapter replaces the map that all instances read.
     */
    private static Map<Integer, Fragment> mFragmentmap;

    public WelcomeAdapter(FragmentManager fm) {
        super(fm);
        mFragmentmap = new HashMap<>();
        mFragmentmap.put(0, new WelcomeSchedulingTipFragment());
        mFragmentmap.put(1,new WelcomeMetricsTipFragment());
        mFragmentmap.put(2,new WelcomeOverrideTipFragment());
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragmentmap.containsKey(position)) {
            return mFragmentmap.get(position);
        }
        // Any other position gets the page at 0.
        return mFragmentmap.get(0);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
