/*
 * Adds pause and resume to a ScaleAnimation by moving its start time forward on every frame while
 * paused, so the computed progress, and with it the scale, stays where it was.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

/**
 * ScaleAnimation with the same pause mechanism as MyRotateAnimation.
 */
public class MyScaleAnimation extends ScaleAnimation {

    /**
     * Time the animation had run when the pause began; 0 means it has not been captured yet for
     * this pause.
     */
    private long mElapsedTime;
    private boolean mPaused;

    public MyScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public void pause() {
        mPaused = true;
        // Cleared so that the first frame after this pause captures a fresh elapsed time.
        mElapsedTime = 0;
    }

    public void resume() {
        mPaused = false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // Same as MyRotateAnimation: while paused the start time moves with the clock, holding the scale.
        if (mPaused && mElapsedTime == 0) {
            mElapsedTime = currentTime - getStartTime();
        }
        // Example: the pause is noticed at currentTime 1300 with start 1000, so elapsed is 300. A
        // later frame at 2000 sets start to 1700, and progress stays at 300 ms.
        if (mPaused)
            setStartTime(currentTime - mElapsedTime);
        return super.getTransformation(currentTime, outTransformation);
    }
}
