/*
 * A switch preference whose row shows a MyCustomSwitch. On each bind it loads the stored boolean
 * for its key through Manager, sets the switch state and title, and on user changes calls
 * persistBoolean and then notifies the change listener.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;

import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.manager.Manager;

public class MySwitchPreferenceCompat extends SwitchPreferenceCompat {
    MyCustomSwitch mSwitch;
    Context mContext;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Log.d("set", "onBindViewHolder()");
        // The bound layout must hold a MyCustomSwitch with the id custom_switch, or binding fails.
        mSwitch = (MyCustomSwitch)holder.findViewById(R.id.custom_switch);

        boolean first = Manager.getInstance(mContext.getApplicationContext()).getBooleanPreference(getKey());
        Log.d("set", "check value is: "+ first);
        // The listener is removed first so that setting the restored value neither persists it
        // again nor fires the change listener, including a listener left over from an earlier
        // bind.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(first);
        mSwitch.setText(getTitle());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                persistBoolean(isChecked);
                callChangeListener(isChecked);
            }
        });
    }

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public MySwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MySwitchPreferenceCompat(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns null until the preference has been bound at least once.
     */
    public MyCustomSwitch getSwitch() {
        return mSwitch;
    }
}
