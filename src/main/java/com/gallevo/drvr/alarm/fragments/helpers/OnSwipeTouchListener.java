/*
 * Feeds every touch event to a GestureDetector and turns a qualifying fling into onSwipeLeft,
 * onSwipeRight or onSwipeBottom, which do nothing unless a subclass overrides them. Whichever of
 * the horizontal and vertical travel is larger decides the axis, and a fling must pass both the
 * distance and the velocity threshold.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns flings into swipe calls; override the ones needed.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Pixels of travel and pixels per second, the units GestureDetector reports; a fling needs at
     * least this much of both.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onTouch returns this value, and true on the down event keeps the view receiving
                // the rest of the gesture; without it, onFling would never fire.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the down event there is no start point, so no swipe is reported.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example: dx -150, dy 40 is horizontal, and with at least 100 px/s it calls
                // onSwipeLeft; equal travel on both axes falls to the vertical branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                // Upward flings have no action.
                if (dy < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                    return false;
                }
                // Only downward travel of at least 100 px reaches here, because a negative dy
                // always fails the check above; for example, dy 120 at 300 px/s calls
                // onSwipeBottom.
                onSwipeBottom();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeBottom() {
    }
}
