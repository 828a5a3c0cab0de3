/*
 * Inflates the static move-car page of the collision pager; it has no behavior beyond its layout.
 */
package com.gallevo.drvr.alarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevo.drvr.alarm.R;

/**
 * Collision page 0: move the car to safety.
 */
public class MoveCarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_move_car, container, false);
    }
}
