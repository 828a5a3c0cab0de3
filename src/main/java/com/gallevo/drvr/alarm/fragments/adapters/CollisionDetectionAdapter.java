/*
 * Serves three fixed pages to a ViewPager: a move-car page, an information page and a call-police
 * page. They are created once in the constructor and handed out by position.
 */
package com.gallevo.drvr.alarm.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallevo.drvr.alarm.fragments.CallPoliceFragment;
import com.gallevo.drvr.alarm.fragments.CollectInformationFragment;
import com.gallevo.drvr.alarm.fragments.MoveCarFragment;

import java.util.HashMap;
import java.util.Map;

public class CollisionDetectionAdapter extends FragmentPagerAdapter {
    /**
     * Static, so constructing a new adapter replaces the map for every instance.
     */
    private static Map<Integer, Fragment> mFragmentmap;

    public CollisionDetectionAdapter(FragmentManager fm) {
        super(fm);
        mFragmentmap = new HashMap<>();
        mFragmentmap.put(0, new MoveCarFragment());
        mFragmentmap.put(1, new CollectInformationFragment());
        mFragmentmap.put(2, new CallPoliceFragment());
    }


    @Override
    public Fragment getItem(int position) {
        if (mFragmentmap.containsKey(position)) {
            return mFragmentmap.get(position);
        }
        // Any position without an entry falls back to the page at 0.
        return mFragmentmap.get(0);
    }


    @Override
    public int getCount() {
        return 3;
    }
}
