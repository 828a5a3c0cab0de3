/*
 * Runs the screen where a driver switches duty status, and shows it with colours, circle
 * animations, an elapsed-duty clock and miles driven. A button click first checks location
 * permission, then asks Manager to flip the duty state, and a successful callback passes the new
 * state to updateUI. updateUI works on the UI thread: going on duty sends START_TIMER to a
 * background HandlerThread, which starts a one-second Timer, and going off duty stops that Timer.
 * Views and mManager are set in onCreateView, and onResume must create the handler before it calls
 * updateUI. A broadcast receiver reacts to drive and schedule events, and ten quick taps on the
 * container ask Manager for a mock collision.
 */
package com.gallevo.drvr.alarm.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.util.concurrent.AtomicDouble;
import com.gallevo.drvr.alarm.LogHelper;
import com.gallevo.drvr.alarm.OnDutyActivity;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.fragments.helpers.MyRotateAnimation;
import com.gallevo.drvr.alarm.fragments.helpers.MyScaleAnimation;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.Utils.Utils;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.models.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class OnDutyFragment extends Fragment {

    static final String LOG_TAG = OnDutyFragment.class.getSimpleName();
    /**
     * Used only as the 6000 ms duration of mRotationAnimation in initAnimations.
     */
    private static final int OUTER_CIRCLE_ACTIVE = 6000;
    private static final int INNER_CIRCLE_ACTIVE = 3000;
    private static final int OUTER_CIRCLE_INACTIVE = 12000;
    private static final int INNER_CIRCLE_INACTIVE = 6000;
    /**
     * Sent with the permission request in checkLocation and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 2;
    /**
     * The window is measured from the first tap of a run, not from the previous tap.
     */
    private static final long COLLISION_TAP_TIMEOUT = 2000L; // 2 sec
    private static final int TRIGGER_COLLISION_TAP_COUNT = 10; //10 taps
    /**
     * Static, so one Timer is shared by every instance of this fragment; startOnDutyTimer cancels
     * whatever Timer is stored here before it replaces it.
     */
    private static Timer onDutyTimer;
    /**
     * 1000 * 60 * 2 = 120000 ms, so two minutes. The receiver waits this long after
     * "on_drive_start" before posting mDistancePollingRunnable.
     */
    private final int DISTANCE_POLLING_DELAY = 1000 * 60 * 2;
    Manager mManager;
    /**
     * Written on the Timer thread and by stopOnDutyTimer, and read on the UI thread, so an atomic
     * holder is used.
     */
    AtomicDouble mMilesDriven;
    private OnFragmentInteractionListener mListener;
    private Button collisionDetectionOnOffButton;
    private RelativeLayout onOffDutyBackground;
    private ImageView mCarImageView;
    private Activity mActivity;
    private MyRotateAnimation mRotationAnimation;
    private MyRotateAnimation mCounterRotationAnimation; // this is for the outer animation because it will rotate opposite the inner one.
    private MyScaleAnimation mScaleAnimation;
    private ImageView mInnerCircle,
            mOuterCircle;
    private TextView mScheduleTextView,
            mMilesDrivenTextView,
            mOnDutyTimerTextView;
    private BroadcastReceiver mBroadcastReceiver;
    private OnDutyActivity onDutyActivity;
    /**
     * mCurrentOnDutyTime is the epoch millis at which duty started. The clock shows now minus this
     * minus the manager's duration offset.
     */
    private long mCurrentOnDutyTime,
            mLastOnDutyTime;
    private OnDutyTimerTask onDutyTimerTask;
    private Runnable mDistancePollingRunnable;
    private OnDutyFragmentHandler mOnDutyFragmentTaskHandler;
    private AnimationSet mOuterCircleAnimationSet;
    /**
     * Set by startAnimations so a second start request does not restart animators that are already
     * running.
     */
    private boolean mAreAnimationsActive = false;
    private LinearLayout mOnDutyFragmentContainer;
    /**
     * tapCount and firstTapTimestamp describe the current tap run, and a timestamp of 0 means no
     * run is open.
     */
    private int tapCount = 0;
    private long firstTapTimestamp = 0;
    Context mContext;
    TextView mCollisionDetectionOnOffTextView;
    ImageView mCollisionDetectionOnOffImageView;
    ObjectAnimator mInnerCircleRotationAnimator;
    ObjectAnimator mOuterCircleRotationAnimator;
    ObjectAnimator mOuterCircleScaleXAnimator;
    ObjectAnimator mOuterCircleScaleYAnimator;
    /**
     * Play times are saved when an animator is cancelled and restored when it restarts, so the
     * circles resume where they stopped instead of jumping back to the start.
     */
    long mInnerCircleRotationCurrentPlayTime;
    long mOuterCircleRotationCurrentPlayTime;
    long mOuterCircleScaleXCurrentPlayTime;
    long mOuterCircleScaleYCurrentPlayTime;

    public OnDutyFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the host activity for runOnUiThread, for the timer task's attachment check and for the
     * casts to OnDutyActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * <p>
     * return A new instance of fragment OnDutyFragment.
     */
    public static OnDutyFragment newInstance() {
        // The arguments bundle is empty, so the fragment reads no arguments.
        OnDutyFragment fragment = new OnDutyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Called from onCreateView, so the receiver is registered once for each view created and is
     * unregistered in onDestroyView. mManager must already be set, because registerReceiver uses
     * it.
     */
    private void initButtons() {
        LogHelper.d(LOG_TAG, "initButtons()");
        collisionDetectionOnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, checkLocation has already started the request, and
                // the toggle is then done from onRequestPermissionsResult if the user grants it.
                if (!checkLocation()) {
                    LogHelper.d(LOG_TAG, "No Location Permission granted. Returning.");
                } else {
                    toggleOnDutyStatus();
                }
            }
        });
        registerReceiver();

    }

    /**
     * Reads the current state from the manager and asks it to set the opposite one. On FAILURE the
     * result is only logged and the UI keeps its old state. On success updateUI gets the new
     * state, and because updateUI posts its view work to the UI thread, the callback may arrive on
     * any thread.
     */
    public void toggleOnDutyStatus(){
        if (mManager.isUserOnDuty()) {
            mManager.setOnDuty(false, new CallbackResult<Result>() {
                @Override
                public void onComplete(Result result) {
                    if (result == Result.FAILURE) {
                        LogHelper.d(LOG_TAG, "User logged out. Redirecting to log in.");
                    } else {
                        updateUI(false);
                    }
                }
            });
        } else {
            mManager.setOnDuty(true, new CallbackResult<Result>() {
                @Override
                public void onComplete(Result result) {
                    if (result == Result.FAILURE) {
                        LogHelper.d(LOG_TAG, "User logged out. Redirecting to log in.");
                    } else {
                        LogHelper.d(LOG_TAG, "successfully went on duty.");
                        updateUI(true);
                    }
                }
            });
        }
    }

    /**
     * A single receiver serves four actions. "on_accident" is registered but matches none of the
     * branches below, so it has no effect here.
     */
    private void registerReceiver() {
        LogHelper.d(LOG_TAG, "registerReceiver()");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent with no action is ignored, which also keeps the equals calls below
                // from failing on null.
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("on_drive_start")) {
                        LogHelper.d(LOG_TAG, "received on drive start intent.");
                        // Posted to the background handler, so the runnable runs on the
                        // HandlerThread after the two-minute delay.
                        mOnDutyFragmentTaskHandler.postDelayed(mDistancePollingRunnable, DISTANCE_POLLING_DELAY);

                    } else if (intent.getAction().equals("on_drive_end")) {
                        LogHelper.d(LOG_TAG, "received on drive end intent.");

                    } else if (intent.getAction().equals("schedule_changed")) {
                        LogHelper.d(LOG_TAG, "received schedule changed intent.");
                        setSchedule();
                    }
                }
            }
        };

        mManager.registerReceiver(mBroadcastReceiver, "on_drive_start");
        mManager.registerReceiver(mBroadcastReceiver, "on_drive_end");
        mManager.registerReceiver(mBroadcastReceiver, "on_accident");
        mManager.registerReceiver(mBroadcastReceiver, "schedule_changed");
    }

    /**
     * May be called from manager callbacks on any thread, so all view work is posted to the UI
     * thread. Nothing is done once the fragment is no longer attached.
     */
    public void updateUI(final boolean onDuty) {
        LogHelper.d(LOG_TAG, "updateUI");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getResources and getString throw once the fragment is detached, and the runnable
                // may run after that happens.
                if (!isAdded()) {
                    return;
                }
                if (onDuty) { // turn on duty
                    LogHelper.d(LOG_TAG, "we are on duty.");
                    onOffDutyBackground.setBackgroundColor(getResources().getColor(R.color.green));
                    mCarImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_active));
                    mInnerCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.inner_circle_active));
                    mOuterCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.outer_circle_active));
                    // This is a no-op if the animators are already running, for example on a
                    // resume while on duty.
                    startAnimations(true);
                    collisionDetectionOnOffButton.setText(getString(R.string.turn_off));
                    collisionDetectionOnOffButton.setTextColor(getResources().getColor(R.color.green));
                    collisionDetectionOnOffButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white));
                    // startOnDutyTimer runs on the handler thread, because the message's ordinal
                    // is mapped back to START_TIMER there. It expects onResume to have created
                    // mOnDutyFragmentTaskHandler already.
                    mOnDutyFragmentTaskHandler.obtainMessage(OnDutyFragmentTasks.START_TIMER.ordinal()).sendToTarget();
                    mCollisionDetectionOnOffTextView.setText(getResources().getString(R.string.active));
                    mCollisionDetectionOnOffImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_active));

                } else {
                    LogHelper.d(LOG_TAG, "updateUI(): not on duty");
                    startAnimations(false);
                    mCarImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_inactive));
                    onOffDutyBackground.setBackgroundColor(getResources().getColor(R.color.collision_detection_inactive_grey));
                    mInnerCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.inner_circle_inactive));
                    mOuterCircle.setBackgroundDrawable(getResources().getDrawable(R.drawable.outer_circle_inactive));
                    collisionDetectionOnOffButton.setText(getString(R.string.turn_on));
                    collisionDetectionOnOffButton.setTextColor(getResources().getColor(R.color.white));
                    collisionDetectionOnOffButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
                    mCollisionDetectionOnOffTextView.setText(getResources().getString(R.string.inactive));
                    mCollisionDetectionOnOffImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.indicator_inactive));
                    // Called directly rather than through a STOP_TIMER message, because
                    // stopOnDutyTimer writes to a TextView and this code is already on the UI
                    // thread.
                    stopOnDutyTimer(); // stop since not on duty.
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.d(LOG_TAG, "onCreateView()");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_on_duty, container, false);
        collisionDetectionOnOffButton = (Button) view.findViewById(R.id.collision_detection_on_off_button);
        mMilesDrivenTextView = (TextView) view.findViewById(R.id.miles_driven_text_view);
        onOffDutyBackground = (RelativeLayout) view.findViewById(R.id.on_off_duty_background);
        mOnDutyTimerTextView = (TextView) view.findViewById(R.id.timer_text_view);
        mCarImageView = (ImageView) view.findViewById(R.id.car_image_view);
        mInnerCircle = (ImageView) view.findViewById(R.id.circle_inner);
        mOuterCircle = (ImageView) view.findViewById(R.id.circle_outer);
        // The application context outlives the fragment. It is kept for the Manager singleton and
        // for the permission check in checkLocation.
        mContext = getContext().getApplicationContext();
        mManager = Manager.getInstance(mContext);
        // Must follow the Manager lookup, because registering the receiver needs mManager.
        initButtons();

        // The cast throws unless the host activity is an OnDutyActivity.
        onDutyActivity = (OnDutyActivity) mActivity;
        onDutyActivity.setActionBarTitle();
        mMilesDriven = new AtomicDouble();
        // Must come after mInnerCircle and mOuterCircle are found, because the ObjectAnimators are
        // bound to those views when they are created.
        initAnimations();
        mScheduleTextView = (TextView) view.findViewById(R.id.collision_detection_schedule_text_view);
        mCollisionDetectionOnOffImageView = (ImageView) view.findViewById(R.id.collision_detection_on_off_image_view);
        mCollisionDetectionOnOffTextView = (TextView) view.findViewById(R.id.collision_detection_on_off_text_view);
        mOnDutyFragmentContainer = (LinearLayout) view.findViewById(R.id.on_duty_fragment_container);

        // A hidden gesture for a mock collision. Example: taps at 0, 200, 400 … 1800 ms make ten
        // taps within 2000 ms of the first and trigger it. A tap at 2100 ms would instead start a
        // new run with the count at 1.
        mOnDutyFragmentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handledHere = false;
                final int eventAction= event.getAction();
                // if it's a touch event, handle it.
                if(eventAction == MotionEvent.ACTION_DOWN) {
                    long currentTimestamp = System.currentTimeMillis();
                    if(firstTapTimestamp == 0 || (currentTimestamp - firstTapTimestamp > COLLISION_TAP_TIMEOUT)){
                        firstTapTimestamp = currentTimestamp;
                        tapCount = 1;
                    }else{
                        tapCount++;
                    }

                    // The run is cleared after triggering, so the eleventh quick tap starts a new
                    // run rather than counting on from ten.
                    if(tapCount == TRIGGER_COLLISION_TAP_COUNT){
                        triggerMockCollision();
                        tapCount = 0;
                        firstTapTimestamp = 0;
                    }

                    // Consuming ACTION_DOWN makes the container the target for the rest of the
                    // gesture. All other actions return false.
                    handledHere = true;
                }
                return handledHere;
            }
        });

        // Runs after mScheduleTextView is found, and runs again whenever the receiver gets
        // "schedule_changed".
        setSchedule();

        return view;
    }

    /**
     * Shows today's schedule as "h:mm a -- h:mm a" from stored "HH:mm" values. Example: "14:30"
     * becomes "2:30 PM". A time not set is left out. With no day, or neither time set, the text is
     * cleared. On a parse error, whatever was formatted before the error is still shown.
     */
    private void setSchedule() {
        LogHelper.d(LOG_TAG, "setSchedule()");
        Schedule.ScheduleForDay today = mManager.getScheduleForDay();
        if (today != null && (today.getStartTime() != null || today.getEndTime() != null)) { // we have a schedule
            String startEndTime = "";
            // Stored times are read as 24-hour "HH:mm", and each one is reformatted on its own
            // with a 12-hour pattern.
            SimpleDateFormat msdf = new SimpleDateFormat("HH:mm");
            try {
                if (today.getStartTime() != null) {
                    Date d = msdf.parse(today.getStartTime());
                    startEndTime += new SimpleDateFormat("h:mm a").format(d);
                }
                if (today.getEndTime() != null) {
                    Date d = msdf.parse(today.getEndTime());
                    // The separator is added even when there is no start time. Example: only an
                    // end time of "17:00" gives " -- 5:00 PM".
                    startEndTime += " -- " + new SimpleDateFormat("h:mm a").format(d);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            mScheduleTextView.setText(startEndTime);
        } else { // we don't have schedule so say so.
            mScheduleTextView.setText("");
        }

    }

    /**
     * Builds the circle animations. Inner circle: 0 to 360 degrees in 6000 ms. Outer circle: 360
     * to 0 degrees in 12000 ms, in the opposite direction. The outer circle also grows from 1x to
     * 1.27x over 6000 ms, and REVERSE makes one grow-and-shrink cycle 12000 ms, so every 12 s the
     * outer circle is back at its starting angle and size. The null checks mean each
     * ObjectAnimator is built only once per fragment instance.
     */
    private void initAnimations() {
        Log.d(LOG_TAG, "initAnimation");
        // OUTER_CIRCLE_ACTIVE is 6000, so this rotation takes 6 s per turn.
        int delay = OUTER_CIRCLE_ACTIVE;
        int innerCircleDelay = 6000;
        mRotationAnimation = new MyRotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        mRotationAnimation.setInterpolator(new LinearInterpolator());
        mRotationAnimation.setRepeatCount(Animation.INFINITE);
        mRotationAnimation.setDuration(delay);

        // With false, the AnimationSet does not replace its children's interpolators with its own.
        mOuterCircleAnimationSet = new AnimationSet(false); // false for shareInterpolator, so each child keeps its own interpolator.

        mCounterRotationAnimation = new MyRotateAnimation(360f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        mCounterRotationAnimation.setInterpolator(new LinearInterpolator());
        mCounterRotationAnimation.setRepeatCount(Animation.INFINITE);
        mCounterRotationAnimation.setDuration(innerCircleDelay);

        // Pivots of 0.5 relative to self scale the view about its centre.
        mScaleAnimation = new MyScaleAnimation(1f, 1.27f, 1f, 1.27f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        mScaleAnimation.setDuration(6000);
        mScaleAnimation.setInterpolator(new LinearInterpolator());
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        mScaleAnimation.setRepeatMode(Animation.REVERSE);
        mScaleAnimation.setFillAfter(true);

        // Rotation is a View property, so the ObjectAnimator turns the ImageView itself.
        if (mInnerCircleRotationAnimator == null) { // make inner circle rotate clockwise
            mInnerCircleRotationAnimator = ObjectAnimator.ofFloat(mInnerCircle, "rotation", 0f, 360f);
            mInnerCircleRotationAnimator.setDuration(6000);
            mInnerCircleRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mInnerCircleRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            mInnerCircleRotationAnimator.setInterpolator(new LinearInterpolator());
        }

        if(mOuterCircleRotationAnimator == null){ // outer circle rotates counter-clockwise. opposite fo the inner one.
            mOuterCircleRotationAnimator = ObjectAnimator.ofFloat(mOuterCircle, "rotation", 360f, 0f);
            mOuterCircleRotationAnimator.setDuration(12000);
            mOuterCircleRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mOuterCircleRotationAnimator.setRepeatMode(ValueAnimator.RESTART);
            mOuterCircleRotationAnimator.setInterpolator(new LinearInterpolator());
        }

        // The X and Y animators have the same values and duration, so the circle scales evenly.
        // They are started one after the other, so they stay in step.
        if(mOuterCircleScaleXAnimator == null){
            mOuterCircleScaleXAnimator = ObjectAnimator.ofFloat(mOuterCircle, "scaleX", 1f, 1.27f);
            mOuterCircleScaleXAnimator.setDuration(6000); // scaling takes 6 seconds
            mOuterCircleScaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mOuterCircleScaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mOuterCircleScaleXAnimator.setInterpolator(new LinearInterpolator());
        }

        if(mOuterCircleScaleYAnimator == null){
            mOuterCircleScaleYAnimator = ObjectAnimator.ofFloat(mOuterCircle, "scaleY", 1f, 1.27f);
            mOuterCircleScaleYAnimator.setDuration(6000); // scaling takes 6 seconds
            mOuterCircleScaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mOuterCircleScaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mOuterCircleScaleYAnimator.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * true starts or resumes the four animators. false saves each animator's play time and then
     * cancels it.
     */
    private void startAnimations(boolean startAnimations){
        Log.d(LOG_TAG, "startAnimations()");
        if (startAnimations) {
            if (mAreAnimationsActive) {
                Log.d(LOG_TAG, "Animations are already active. Returning.");
            } else {
                // resume each animator from where it was cancelled
                mInnerCircleRotationAnimator.start();
                mInnerCircleRotationAnimator.setCurrentPlayTime(mInnerCircleRotationCurrentPlayTime);
                mOuterCircleRotationAnimator.start();
                mOuterCircleRotationAnimator.setCurrentPlayTime(mOuterCircleRotationCurrentPlayTime);
                mOuterCircleScaleXAnimator.start();
                mOuterCircleScaleXAnimator.setCurrentPlayTime(mOuterCircleScaleXCurrentPlayTime);
                mOuterCircleScaleYAnimator.start();
                mOuterCircleScaleYAnimator.setCurrentPlayTime(mOuterCircleScaleYCurrentPlayTime);
                mAreAnimationsActive = true;
            }
        } else { // User is not on duty.
            if(mInnerCircleRotationAnimator != null){
                // The play time must be read before cancel, while the animator still holds its
                // start time.
                mInnerCircleRotationCurrentPlayTime = mInnerCircleRotationAnimator.getCurrentPlayTime();
                mInnerCircleRotationAnimator.cancel();
            }

            if(mOuterCircleRotationAnimator != null){
                mOuterCircleRotationCurrentPlayTime = mOuterCircleRotationAnimator.getCurrentPlayTime();
                mOuterCircleRotationAnimator.cancel();
            }

            if(mOuterCircleScaleXAnimator != null) {
                mOuterCircleScaleXCurrentPlayTime = mOuterCircleScaleXAnimator.getCurrentPlayTime();
                mOuterCircleScaleXAnimator.cancel();
            }

            if(mOuterCircleScaleYAnimator != null) {
                mOuterCircleScaleYCurrentPlayTime = mOuterCircleScaleYAnimator.getCurrentPlayTime();
                mOuterCircleScaleYAnimator.cancel();
            }

            // Cleared even if no animator existed, so a later start request is allowed to run.
            mAreAnimationsActive = false;
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        LogHelper.d(LOG_TAG, "onPause()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration done by initButtons in onCreateView.
        mManager.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Does nothing while no listener is set, and onDetach clears the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Calling super keeps the support library's path that forwards attachment to
     * onAttach(Activity), where mActivity is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.d(LOG_TAG, "onResume()");
        if(mManager == null){
            Manager.getInstance(getContext().getApplicationContext());
        }


        // The HandlerThread is created lazily, once per fragment instance. It must exist before
        // the updateUI call below, which can post START_TIMER to it.
        if(mOnDutyFragmentTaskHandler == null){
            LogHelper.d(LOG_TAG, "Task handler is NULL. Initializing.");
            HandlerThread handlerThread = new HandlerThread("OnDutyFragment thread");
            handlerThread.start();
            mOnDutyFragmentTaskHandler = new OnDutyFragmentHandler(handlerThread.getLooper());
        }

        LogHelper.d(LOG_TAG, "on duty: " + mManager.isUserOnDuty());
        // Shows the manager's current duty state on every resume, so a state change made while the
        // screen was away is picked up.
        updateUI(mManager.isUserOnDuty()); // update the ui.
        onDutyActivity.setActionBarTitle();
    }

    /**
     * Runs on the handler thread. A stored start time of 0 means no duty session is recorded, so
     * the current time is used and written back. A later start, for example after a resume, then
     * keeps counting from that same moment.
     */
    private void startOnDutyTimer() {
        LogHelper.d("timer", "startOnDutyTimer()");
        if (onDutyTimer != null) {
            LogHelper.d("timer", "timer is not null. Cancelling...");
            onDutyTimer.cancel();
        }
        onDutyTimer = new Timer();
        LogHelper.d("timer", "current on Duty time before manager fetch: " + mCurrentOnDutyTime);
        mCurrentOnDutyTime = mManager.getCurrentOnDutyTime();
        LogHelper.d("timer", "current on Duty time after manager fetch: " + mCurrentOnDutyTime);

        if (mCurrentOnDutyTime == 0) {
            LogHelper.d("timer", "current duty time was 0. Setting to current time.");
            mCurrentOnDutyTime = System.currentTimeMillis();
        }

        LogHelper.d("timer", "current trip distance: " + mManager.getTripDistance());


        mManager.setCurrentOnDutyTime(mCurrentOnDutyTime);
        onDutyTimerTask = new OnDutyTimerTask();
        // The first run is immediate (delay 0), then the task repeats every 1000 ms on the Timer's
        // own thread.
        onDutyTimer.schedule(onDutyTimerTask, 0, 1000); // fire task. update UI every  1 seconds

    }

    /**
     * Clears the stored start time to 0, so the next startOnDutyTimer counts from a fresh moment.
     * The clock is left showing the last recorded duration, with a negative value reset to 0
     * first.
     */
    private void stopOnDutyTimer() {
        LogHelper.d(LOG_TAG, "stopOnDutyTimer()");
        if (onDutyTimer != null) {
            LogHelper.d(LOG_TAG, "timer NOT NULL. Canceling...");
            onDutyTimer.cancel();
            onDutyTimer = null;
        }

        LogHelper.d(LOG_TAG, "setting current duty time to zero.");
        mManager.setCurrentOnDutyTime(0); // set the current duty time to 0.
        LogHelper.d(LOG_TAG, "setting timer TV to last on duty time: " + mManager.getLastOnDutyTime());
        if (mManager.getLastOnDutyTime() < 0) { // if our last on duty time is invalid, set it to 0.
            mManager.setLastOnDutyTime(0);
        }

        mOnDutyTimerTextView.setText(getTimeForDisplay(mManager.getLastOnDutyTime()));

        // Only the counter is reset here, and the miles TextView keeps its last text until the
        // next timer tick.
        mMilesDriven.set(0f);
    }

    /**
     * Formats a duration as zero-padded hours, minutes and seconds. Example: 3725000 ms is 3725 s,
     * which is 1 h with 125 s left, so 2 min and 5 s, giving "01:02:05". Hours do not wrap at 24,
     * so 100 hours shows "100:00:00".
     */
    public String getTimeForDisplay(long diffMillis) {
        int diffSeconds = (int) diffMillis / 1000;
        int hour = diffSeconds / 3600;
        int remainder = diffSeconds % 3600;
        int min = remainder / 60;
        int sec = remainder % 60;

        String strHr = (hour < 10 ? "0" : "") + hour;
        String strMin = (min < 10 ? "0" : "") + min;
        String strSec = (sec < 10 ? "0" : "") + sec;
        String durationString = strHr + ":" + strMin + ":" + strSec;
        return durationString;
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts an asynchronous
     * request, records false in the manager and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkLocation() {
        LogHelper.d(LOG_TAG, "checkLocation()");

        boolean locationAllowed = true;
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // FALSE when permission NOT granted. so enter if block
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            mManager.setLocationPermissionGranted(false);
            locationAllowed = false;
        } else {
            mManager.setLocationPermissionGranted(true);
        }

        return locationAllowed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogHelper.d(LOG_TAG, "onRequestPermissionsResult");
        // A cancelled request has an empty grantResults, so it goes to the dialog branch. A grant
        // finishes the toggle that the button click could not do.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogHelper.d(LOG_TAG, "Location Permission has been granted.");
            mManager.setLocationPermissionGranted(true);
            // go to on duty.
            toggleOnDutyStatus();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("No Location Permission Granted")
                    .setMessage("Collision Detection will not work without granting this application location permission.")
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

            mManager.setLocationPermissionGranted(false);
        }
    }

    private void triggerMockCollision() {
       mManager.triggerCollision();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.collision_detection_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogHelper.d(LOG_TAG, "onOptionItemSelected()");
        switch (item.getItemId()) {
            case R.id.settings:
                LogHelper.d(LOG_TAG, "settings()");
                ((OnDutyActivity) mActivity).loadSettingsScreen();
                break;

            default:
                break;
        }
        LogHelper.d(LOG_TAG, "default case.");
        return super.onOptionsItemSelected(item);

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private static enum OnDutyFragmentTasks {
        START_POLLING, START_TIMER, STOP_TIMER;

        /**
         * Maps a message's what value back to a task by ordinal, so START_POLLING is 0,
         * START_TIMER is 1 and STOP_TIMER is 2. A value outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static OnDutyFragmentTasks valueOf(int value) {
            return OnDutyFragmentTasks.values()[value];
        }
    }

    /**
     * Runs each second on the Timer thread. It reads manager state there and posts only the view
     * updates to the UI thread.
     */
    class OnDutyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mActivity == null) { // make sure we are attached to an activity before doing anything.
                LogHelper.d(LOG_TAG, "activity is NULL. and support: ");
            } else {
                if (!mManager.isUserOnDuty()) {
                    LogHelper.d(LOG_TAG, "Timer task :: NOT ON DUTY. Returning.");
                    return; // no need to update since we are off duty
                }

                // A total under 0.1 is shown as 0. Example: 0.08 becomes 0.0.
                double miles = Utils.metersToMiles(mManager.getTotalShiftDistance(), 2);
                if(miles < 0.1){
                    miles = 0.0f;
                }

                LogHelper.d("dist", "total shift distance: " + mManager.getTotalShiftDistance());
                LogHelper.d("dist", "miles : " + miles);

                double updateMiles = miles; // this will be used to update the UI thread.

                if (updateMiles > 0.0f) {
                    // Only an increase of more than 0.01 is stored, so a smaller or downward
                    // change leaves the shown value as it is. Example: from 1.50, a reading of
                    // 1.53 is stored and 1.505 is not.
                    if (updateMiles - mMilesDriven.doubleValue() > 0.01) { // only set if > .01
                        LogHelper.d("dist", "updating miles: " + updateMiles);
                        mMilesDriven.set(updateMiles);
                    }
                }

                // Read on the Timer thread and captured as final for the UI runnable.
                final long durationOffset = mManager.getDurationOffset();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.d("timer", "current on Duty time: " + mCurrentOnDutyTime);
                        // Example: start 1000000, now 1300000 and offset 60000 give 240000 ms,
                        // shown as "00:04:00".
                        long diffMillis = System.currentTimeMillis() - mCurrentOnDutyTime - durationOffset;
                        LogHelper.d("diffMillis", "diffMillis: " + diffMillis);
                        // Restarting from now makes the clock read 00:00:00 and count up again.
                        // The offset is cleared so it is not subtracted a second time.
                        if (diffMillis < 0) { // if diff is negative, don't believe it; restart the duty time from now.
                            mCurrentOnDutyTime = System.currentTimeMillis();
                            mManager.setDurationOffset(0L);
                            diffMillis = 0L;
                        }

                        mOnDutyTimerTextView.setText(getTimeForDisplay(diffMillis));
                        mLastOnDutyTime = diffMillis;
                        mManager.setLastOnDutyTime(mLastOnDutyTime);
                        mLastOnDutyTime = diffMillis;
                        // Uses the double's default string form. Example: 1.5 shows as "1.5 mi".
                        mMilesDrivenTextView.setText(mMilesDriven.doubleValue() + " mi");
                    }
                });
                mManager.setLastOnDutyTime(mLastOnDutyTime);
            }
        }
    }


    /**
     * Runs messages on the HandlerThread looper given in onResume. START_POLLING reaches the
     * default case and does nothing.
     */
    private class OnDutyFragmentHandler extends Handler {
        public OnDutyFragmentHandler(Looper looper) {
            super(looper); //pass looper thread to the handler.
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnDutyFragmentTasks m = OnDutyFragmentTasks.valueOf(msg.what);
            switch (m) {
                case START_TIMER:
                    startOnDutyTimer();
                    break;
                case STOP_TIMER:
                    stopOnDutyTimer();
                    break;
                default:
                    break;
            }
        }
    }



}
