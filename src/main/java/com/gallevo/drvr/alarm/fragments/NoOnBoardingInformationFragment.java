/*
 * Inflates the static page shown when no valid sign-up link was given; it has no buttons or logic
 * of its own.
 */
package com.gallevo.drvr.alarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevo.drvr.alarm.R;

/**
 * Shown when the app was opened without a valid sign-up link.
 */
public class NoOnBoardingInformationFragment extends Fragment {

    public static NoOnBoardingInformationFragment newInstance() {
        return new NoOnBoardingInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_on_boarding_information, container, false);
    }
}
