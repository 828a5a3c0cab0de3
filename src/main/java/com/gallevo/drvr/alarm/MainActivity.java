/*
 * Launch screen that decides between going on duty and on-boarding. onStart first shows a
 * LoaderFragment splash. With complete stored on-boarding information it authenticates with the
 * stored token and, two seconds after the callback, opens OnDutyActivity and finishes. Otherwise
 * it asks the Manager to read on-boarding data from the current intent and shows either
 * OnBoardFragment or NoOnBoardingInformationFragment. mStarted and the main-looper handler,
 * cleared in onStop, stop a late callback from launching the next screen after the activity has
 * stopped.
 */
package com.gallevo.drvr.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.gallevo.drvr.alarm.fragments.NoOnBoardingInformationFragment;
import com.gallevo.drvr.alarm.fragments.OnBoardFragment;
import com.gallevo.drvr.alarm.fragments.WelcomeFragment;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.callback.CallbackResult;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.models.OnBoardingInformation;

public class MainActivity extends AppCompatActivity {

    static final String LOG_TAG = MainActivity.class.getSimpleName();
    Manager mManager;
    /**
     * Bound to the main looper, so the delayed switch to OnDutyActivity runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True between onStart and onStop; the authenticate callback reads it and skips navigation
     * once the activity is stopped.
     */
    private boolean mStarted;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mManager = Manager.getInstance(getApplicationContext());
    }

    private void loadOnBoardFragment(OnBoardingInformation onBoardingInformation){
        LogHelper.d(LOG_TAG, "loadOnBoardFragment");
        Fragment fragment = OnBoardFragment.newInstance();
        loadFragment(fragment);
    }

    /**
     * Every screen here goes through this method, so each load replaces whatever occupies
     * R.id.fragment_layout; commitAllowingStateLoss lets callbacks swap fragments even after the
     * activity state has been saved.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_layout, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.d(LOG_TAG, "onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStarted = false;
        // Drops any pending delayed launch, so a switch scheduled before stopping cannot fire
        // afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(final Intent intent){
        super.onNewIntent(intent);
        LogHelper.d(LOG_TAG, "onNewIntent(): " + intent.getAction());
        // Replaces the stored intent, so the next onStart passes this one to getOnBoardingData
        // instead of the original launching intent.
        setIntent(intent);
    }

    @Override
    public void onStart(){
        super.onStart();
        mStarted = true;
        LogHelper.d(LOG_TAG, "onStart()");

        // The splash is shown on every start; its reference is kept so the authenticate callback
        // can show the no-network prompt on it.
        final LoaderFragment loaderFragment = loadSplashScreen();

        OnBoardingInformation onBoardingInformation = mManager.getOnBoardingInformation();
        // Company name, token and first name must all be non-null to skip on-boarding; any missing
        // field sends control to the intent path below.
        if(onBoardingInformation != null && onBoardingInformation.getCompanyName() != null &&
            onBoardingInformation.getAuthToken() != null && onBoardingInformation.getFirstName() != null){
            LogHelper.d(LOG_TAG, "on boarding informatino: " + mManager.getOnBoardingInformation().getFirstName()
                    + mManager.getOnBoardingInformation().getCompanyName()
                    + mManager.getOnBoardingInformation());
            mManager.authenticate(mManager.getOnBoardingInformation().getAuthToken(), new CallbackResult<Result>() {
                @Override
                public void onComplete(Result result) {
                    LogHelper.d(LOG_TAG, "onComplete()");
                    // A failure does not stop the flow: the prompt is shown, and the delayed
                    // switch below is still scheduled.
                    if(result == Result.FAILURE){
                        LogHelper.d(LOG_TAG, "Unable to authenticate");
                        loaderFragment.showNoNetworkPrompt();
                    }else{
                        LogHelper.d(LOG_TAG, "Successfully authenticated.");
                    }
                    if (!mStarted) {
                        return;
                    }
                    // Clears any earlier pending switch, so repeated completions leave only one
                    // scheduled launch.
                    mHandler.removeCallbacksAndMessages(null);
                    // Waits 2000 ms, then opens OnDutyActivity and finishes this activity so back
                    // does not return to the splash.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(MainActivity.this, OnDutyActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                }
            });
        } else {
            // No complete on-boarding information stored yet; try to obtain it from the launching intent.
            mManager.getOnBoardingData(getIntent(), this, new CallbackResult<OnBoardingInformation>() {
                @Override
                public void onComplete(OnBoardingInformation onBoardingInformation) {
                    LogHelper.d(LOG_TAG, "onBoarding onComplete()");
                    // Same completeness rule as for stored information; an incomplete result is
                    // never saved, so the next start tries the intent again.
                    if(onBoardingInformation == null || onBoardingInformation.getFirstName() == null ||
                            onBoardingInformation.getCompanyName() == null || onBoardingInformation.getAuthToken() == null) {
                        LogHelper.d(LOG_TAG, "unable to fetch onboarding information.");
                        Toast.makeText(getApplicationContext(), "Unable to initiate sign up.", Toast.LENGTH_SHORT).show();
                        loadNoOnBoardingInformationFragment();
                    }else{
                        // Saved before the fragment loads, so a later onStart finds complete
                        // information and takes the authenticate path.
                        mManager.setOnBoardingInformation(onBoardingInformation);
                        LogHelper.d(LOG_TAG, "successfully fetched on boarding information. : "
                                + onBoardingInformation.getCompanyName() + " : " + onBoardingInformation.getFirstName());
                        loadOnBoardFragment(onBoardingInformation);
                    }
                }
            });
        }
    }

    private void loadNoOnBoardingInformationFragment() {
        Log.d(LOG_TAG, "loadNoOnBoardingInformationFragment()");
        Fragment fragment = NoOnBoardingInformationFragment.newInstance();
        loadFragment(fragment);
    }

    /**
     * Returns the fragment it placed, so the caller can drive its prompts later.
     */
    public LoaderFragment loadSplashScreen(){
        LogHelper.d(LOG_TAG, "loadSlashScreen()");
        LoaderFragment loaderFragment = LoaderFragment.newInstance();
        loadFragment(loaderFragment);
        return loaderFragment;
    }

    public void loadWelcomeFragment() {
        Log.d(LOG_TAG, "loadWelcomeFragment()");
        Fragment fragmentToBeLoaded = WelcomeFragment.newInstance();
        loadFragment(fragmentToBeLoaded);
    }

}
