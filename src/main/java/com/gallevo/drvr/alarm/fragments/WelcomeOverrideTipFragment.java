/*
 * Inflates the last welcome tip and wires its button to start OnDutyActivity in place of the
 * hosting activity.
 */
package com.gallevo.drvr.alarm.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevo.drvr.alarm.OnDutyActivity;
import com.gallevo.drvr.alarm.R;

/**
 * Welcome tip 2, the last: manual override; its button leads on to OnDutyActivity.
 */
public class WelcomeOverrideTipFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_override_tip, container, false);
        view.findViewById(R.id.welcome_get_started_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OnDutyActivity.class));
                // Finishing the host removes it from the back stack, so pressing Back in
                // OnDutyActivity does not return to the welcome tips.
                getActivity().finish();
            }
        });
        return view;
    }
}
