/*
 * Serves two pages to a ViewPager, an on-duty page and a driver feed page, from a position-keyed
 * map filled in the constructor. instantiateItem overwrites the map's entries with the fragments
 * the pager actually attaches.
 */
package com.gallevo.drvr.alarm.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.gallevo.drvr.alarm.fragments.DriverFeedFragment;
import com.gallevo.drvr.alarm.fragments.OnDutyFragment;

import java.util.HashMap;
import java.util.Map;

public class OnDutyAdapter extends FragmentPagerAdapter {
    /**
     * Static, so each new adapter replaces the map shared by all instances.
     */
    private static Map<Integer, Fragment> mFragmentmap;

    public OnDutyAdapter(FragmentManager fm) {
        super(fm);
        mFragmentmap = new HashMap<>();
        mFragmentmap.put(0, new OnDutyFragment());
        mFragmentmap.put(1,new DriverFeedFragment());
    }


    @Override
    public Fragment getItem(int position) {
        if (mFragmentmap.containsKey(position)) {
            return mFragmentmap.get(position);
        }
        // Unknown positions fall back to the page at 0.
        return mFragmentmap.get(0);
    }

    /**
     * Keeps the map on the pages the pager shows, which after a recreation are the restored ones.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment already in the FragmentManager for this position and
        // calls getItem only when none exists.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentmap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
