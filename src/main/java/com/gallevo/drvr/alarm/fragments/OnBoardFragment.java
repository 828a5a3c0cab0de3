/*
 * Builds the greeting from the stored on-boarding information and, on Continue, authenticates with
 * its token through Manager. While the request runs, the button is disabled and FragmentHelper
 * shows the progress bar. On SUCCESS, MainActivity moves on to the welcome fragment; on any other
 * result, the button comes back with its label and a toast asks the user to retry.
 */
package com.gallevo.drvr.alarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevo.drvr.alarm.MainActivity;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.fragments.helpers.FragmentHelper;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.models.OnBoardingInformation;

/**
 * Greets the invited driver from the stored on-boarding information; Continue authenticates with
 * its token and then shows the welcome tips.
 */
public class OnBoardFragment extends Fragment {

    public static OnBoardFragment newInstance() {
        return new OnBoardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_board, container, false);
        // Both singletons get the application context, which outlives the activity this fragment
        // sits in.
        final Manager manager = Manager.getInstance(getContext().getApplicationContext());
        final OnBoardingInformation info = manager.getOnBoardingInformation();
        final FragmentHelper helper = FragmentHelper.getInstance(getContext().getApplicationContext());
        final Button button = (Button) view.findViewById(R.id.on_board_continue_button);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.on_board_progress_bar);
        ((TextView) view.findViewById(R.id.on_board_greeting)).setText("Hi " + info.getFirstName()
                + ",\n" + info.getCompanyName() + " has invited you to sign up.");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot start another authenticate
                // while the first is still in flight.
                button.setEnabled(false);
                helper.showProgressBar(progressBar, button);
                manager.authenticate(info.getAuthToken(), new CallbackResult<Result>() {
                    @Override
                    public void onComplete(Result result) {
                        // NetworkManager calls back on the main looper.
                        MainActivity activity = (MainActivity) getActivity();
                        // getActivity() returns null once the fragment is detached, for example
                        // when the user left before the reply came; the result is then dropped
                        // without touching any view.
                        if (activity == null) {
                            return;
                        }
                        // Only SUCCESS moves on; every other value restores the button and label
                        // so the user can try again.
                        if (result == Result.SUCCESS) {
                            activity.loadWelcomeFragment();
                        } else {
                            helper.hideProgressBar(progressBar, button, R.string.on_board_continue);
                            button.setEnabled(true);
                            Toast.makeText(activity, "Unable to sign up. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return view;
    }
}
