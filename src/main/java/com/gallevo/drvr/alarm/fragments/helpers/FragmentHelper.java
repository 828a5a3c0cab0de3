/*
 * Holds one shared instance that styles fragment views: it swaps an EditText's border color on
 * focus, applies asset fonts, and shows a progress spinner over a button or hides it. The Context
 * passed to the first getInstance call is kept and used for resources, assets and strings on every
 * later call.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallevo.drvr.alarm.R;

public class FragmentHelper {
    private static FragmentHelper fragmentHelper;
    final String DINOT_MEDIUM = "DINOT-Medium.otf";
    Context mContext;

    private FragmentHelper(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance only on the first call, and the context passed on any later call is
     * ignored.
     */
    public static FragmentHelper getInstance(Context context) {
        if (fragmentHelper == null)
            fragmentHelper = new FragmentHelper(context);
        return fragmentHelper;
    }

    public void setOnSelectedHighlight(EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // These are resource ids, resolved to colors below: a black border when focus is
                // lost and a green one when it is gained.
                int color = R.color.colorBlack;
                if (hasFocus)
                    color = R.color.green;
                Drawable background = editText.getBackground();
                GradientDrawable shapeDrawable = (GradientDrawable) background;
                // Copying through the constant state and mutating lets this view's border change
                // without altering other views that share the same background, and the background
                // must be a GradientDrawable or the cast throws.
                GradientDrawable newGradientDrawable = (GradientDrawable) shapeDrawable.getConstantState().newDrawable();
                newGradientDrawable.mutate();
                newGradientDrawable.setStroke(2, mContext.getResources().getColor(color));
                editText.setBackgroundDrawable(newGradientDrawable);
            }
        });
    }

    public void setFont(View view, String fontName) {
        // The typeface is loaded again from assets/fonts/ on each call, so fontName is a file name
        // such as DINOT-Medium.otf.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface);
        }else if(view instanceof EditText){
            EditText editText = (EditText) view;
            editText.setTypeface(typeface);

        }
    }

    public void showProgressBar(ProgressBar mProgressBar, Button mButton) {
        mProgressBar.bringToFront();
        mProgressBar.setVisibility(View.VISIBLE);
        if (mButton != null)
            mButton.setText("");
    }

    /**
     * The id is a string resource that is put back as the button label, since showProgressBar
     * blanked it.
     */
    public void hideProgressBar(ProgressBar mProgressBar, Button mButton, int id) {
        if (mButton != null) {
            mButton.setText(mContext.getString(id));
            mButton.bringToFront();
        }
        mProgressBar.setVisibility(View.GONE);
    }
}
