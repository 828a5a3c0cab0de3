/*
 * A rotation animation that can be paused and resumed using the same start-time shifting as
 * MyAnimation, and that logs its constructors, pause, resume and every frame under the tag rot.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class MyRotateAnimation extends RotateAnimation {

    private long mElapsedTime;
    private boolean mPaused;
    private Transformation mCurrentTransformation;
    private static final String LOG_TAG = "rot";

    public MyRotateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(LOG_TAG, "MyRotateAnimation()");
        check();
    }

    public MyRotateAnimation(float fromDegrees, float toDegrees) {
        super(fromDegrees, toDegrees);
        Log.d(LOG_TAG, "MyRotateAnimation()");
        check();
    }

    public MyRotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        super(fromDegrees, toDegrees, pivotX, pivotY);
        Log.d(LOG_TAG, "MyRotateAnimation()");
        check();
    }

    public MyRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        Log.d(LOG_TAG, "MyRotateAnimation()");
        check();
    }

    private void check() {
    }

    /**
     * Resetting the elapsed time makes the next getTransformation record how far the rotation had
     * run.
     */
    public void pause() {
        Log.d(LOG_TAG, "pause()");
        mPaused = true;
        mElapsedTime  = 0;
        Log.d(LOG_TAG, "pause start time is: "+this.getStartTime());
    }

    /**
     * The start time left by the last paused frame is kept, so the rotation continues from where
     * it froze instead of jumping ahead.
     */
    public void resume() {
        Log.d(LOG_TAG, "resume()");
        mPaused = false;
        Log.d(LOG_TAG, "resume start time is: "+this.getStartTime());
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        // Only the first paused frame records the elapsed time and keeps the output
        // Transformation; if that frame falls exactly on the start time, zero is recorded and the
        // next frame records again.
        if (mPaused && mElapsedTime == 0) {
            mElapsedTime = currentTime - this.getStartTime();
            mCurrentTransformation = outTransformation;
        }
        // Example: with a start of 2000, a paused frame at 2600 records 600, and at 3000 the start
        // becomes 2400, so the angle stays at 600 ms.
        if (mPaused)
            this.setStartTime(currentTime - mElapsedTime);
        Log.d(LOG_TAG, "setting start time to: "+this.getStartTime());
        return super.getTransformation(currentTime, outTransformation);
    }
}
