/*
 * Inflates the call-police page and wires its button to open the dialer with 911 filled in,
 * leaving the user to place the call.
 */
package com.gallevo.drvr.alarm.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevo.drvr.alarm.R;

/**
 * Collision page 2: opens the dialer with 911 (ACTION_DIAL needs no permission).
 */
public class CallPoliceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_police, container, false);
        view.findViewById(R.id.call_police_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tel: URI with ACTION_DIAL only fills in the number in whatever dialer handles
                // it; nothing is dialed from here.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911")));
            }
        });
        return view;
    }
}
