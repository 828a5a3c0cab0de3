/*
 * Shows the loader layout and, once asked, replaces its message with the no-network text.
 * showNoNetworkPrompt may be called from any thread: it sets a flag and posts a refresh to the
 * main looper. onCreateView also refreshes, so whichever of the two runs last finds both the flag
 * and the view and shows the text.
 */
package com.gallevo.drvr.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Splash screen shown while MainActivity decides where to go. The no-network prompt may be asked
 * for from any thread and before the view exists; it is kept and shown once the view is there.
 */
public class LoaderFragment extends Fragment {

    /**
     * Bound to the main looper, so updateMessage, and with it the TextView, is only touched on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it may be written off the main thread and is read on it; nothing here ever
     * sets it back to false.
     */
    private volatile boolean mNoNetwork;
    private TextView mMessageView;

    public static LoaderFragment newInstance() {
        return new LoaderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loader, container, false);
        mMessageView = (TextView) view.findViewById(R.id.loader_message);
        updateMessage();
        return view;
    }

    public void showNoNetworkPrompt() {
        mNoNetwork = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMessage();
            }
        });
    }

    private void updateMessage() {
        if (mNoNetwork && mMessageView != null) {
            mMessageView.setText("No network connection.");
        }
    }
}
