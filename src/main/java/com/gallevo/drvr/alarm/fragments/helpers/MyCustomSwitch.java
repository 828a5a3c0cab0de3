/*
 * A Switch that applies the DINOT-Medium font from assets/fonts in every constructor and logs each
 * setChecked call under the tag set.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Switch;

public class MyCustomSwitch extends Switch {
    public MyCustomSwitch(Context context) {
        super(context);
        init();
    }

    public MyCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The typeface is loaded from assets on each construction, so every switch creates its own
     * Typeface.
     */
    void init() {
        Typeface mMyTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINOT-Medium.otf");
        setTypeface(mMyTypeface);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        Log.d("set","setChecked() : "+checked);

    }
}
