/*
 * An animation that can be frozen and resumed by moving its start time forward on each frame while
 * paused, so the computed progress stays fixed.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MyAnimation extends Animation {

    private long mElapsedTime;
    private boolean mPaused;

    public MyAnimation(Context context, AttributeSet attrs) {
        super(context, attrs );
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // Zero marks that the paused progress is not yet recorded: with a start of 1000 and a
        // first paused frame at 1500, 500 is recorded, and each later frame sets the start to
        // currentTime minus 500.
        if(mPaused && mElapsedTime ==0) {
            mElapsedTime = currentTime - getStartTime();
        }
        if(mPaused)
            setStartTime(currentTime-mElapsedTime);
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        mPaused = true;
        mElapsedTime  = 0;
    }

    public void resume() {
        mPaused = false;
    }
}
