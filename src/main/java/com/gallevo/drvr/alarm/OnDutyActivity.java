/*
 * Main on-duty screen: a two-page ViewPager (Drive and Feed) linked to action-bar tabs, plus an
 * overlay frame where map, collision and settings fragments appear over the pager. Accident events
 * arrive as broadcasts registered through the Manager and drive a non-cancelable retry dialog and
 * the collision screen; onResume re-checks the Manager for an accident detected while away.
 * Intents delivered to the running activity start or stop collision detection or check location on
 * the Drive page's OnDutyFragment. Static flags hold tab, foreground and overlay state, and
 * onBackPressed reads them to close an overlay before leaving.
 */
package com.gallevo.drvr.alarm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.gallevo.drvr.alarm.fragments.CollisionDetectionFragment;
import com.gallevo.drvr.alarm.fragments.DriverFeedFragment;
import com.gallevo.drvr.alarm.fragments.MapViewFragment;
import com.gallevo.drvr.alarm.fragments.OnDutyFragment;
import com.gallevo.drvr.alarm.fragments.SettingsFragment;
import com.gallevo.drvr.alarm.fragments.adapters.OnDutyAdapter;
import com.gallevo.drvr.alarm.manager.Manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OnDutyActivity extends AppCompatActivity {

    FrameLayout mFrameLayout;
    /**
     * Set by loadMap and cleared by onBackPressed and onResume; while true, back closes the
     * overlay instead of the activity.
     */
    public static boolean isMapActive = false;
    ActionBar mActionBar;
    /**
     * Static, so the selected page outlives a recreated activity; initView restores it with
     * setCurrentItem.
     */
    static int currentTab = 0;
     /**
      * True from onCreate or onResume until onPause; public and static, so it can be read without
      * an instance.
      */
     public static boolean mIsForeground;
    public static final String LOG_TAG = OnDutyActivity.class.getSimpleName();

    Manager mManager;
    public static final String CHECK_LOCATION_ACTION = "check_location";

    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Set by both the collision and the settings overlays; onBackPressed treats it the same as
     * isMapActive.
     */
    public static boolean isCollisionDetectionActive = false;

    private AlertDialog mAccidentReportFailedDialog;
    /**
     * Set when the driver taps dismiss; later report-failed broadcasts then stay silent until a
     * success broadcast or onResume clears it.
     */
    private boolean isAccidentDialogDismissed;

    /**
     * Uses the looper of a HandlerThread started in onCreate, so runnables posted here run on that
     * thread, not the main thread.
     */
    Handler mHandler;

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.d(LOG_TAG, "onResume()");
        mIsForeground = true;
        isMapActive = false;

        // The dialog is rebuilt on resume unless it is showing, replacing the one made in onCreate.
        if(!mAccidentReportFailedDialog.isShowing()){
            createAlertDialog();
        }
        // A pending detected accident: show the failed-report dialog and the collision screen.
        if(mManager.isAccidentDetected() && !isFinishing()){
            // Clears the dismissal, so later report-failed broadcasts can show the dialog again.
            isAccidentDialogDismissed = false;
            mAccidentReportFailedDialog.show();
            loadCollisionDetectionScreen();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_duty);
        mFrameLayout = (FrameLayout) findViewById(R.id.on_duty_fragment_layout);
        mManager = Manager.getInstance(getApplicationContext());

        // This thread's looper backs mHandler, which onNewIntent uses for its delayed updates.
        HandlerThread handlerThread = new HandlerThread("On Duty Activity Thread.");
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper());
        initView();
        registerReceiever();
        // Built here so onResume can always query isShowing on an existing dialog.
        createAlertDialog();

        mIsForeground = true;
    }

    private void registerReceiever() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A failure shows the dialog unless the driver dismissed it; a success hides it
                // and clears the dismissal; on_accident opens the collision overlay.
                if(intent.getAction().equals("accident_report_failed")){
                    if(!isFinishing() && !isAccidentDialogDismissed) {
                        mAccidentReportFailedDialog.show();
                    }
                }else if(intent.getAction().equals("accident_report_succeeded")) {
                    isAccidentDialogDismissed = false;
                    mAccidentReportFailedDialog.dismiss();
                }else if(intent.getAction().equals("on_accident")){
                    loadCollisionDetectionScreen();
                }
            }
        };
        mManager.registerReceiver(mBroadcastReceiver, "accident_report_succeeded");
        mManager.registerReceiver(mBroadcastReceiver, "accident_report_failed");
        mManager.registerReceiver(mBroadcastReceiver, "on_accident");
    }

    ViewPager mViewPager;
    ActionBar.Tab mOnDutyTab;
    ActionBar.Tab mDriverFeedTab;
    OnDutyAdapter onDutyAdapter;

    /**
     * Maps page index to label: setTabIcons compares against "Drive", and setActionBarTitle uses
     * the label as the title of page 1.
     */
    final Map<Integer, String> fragmentNameMap = Collections.unmodifiableMap(
            new HashMap<Integer, String>() {{
                put(0, "Drive");
                put(1, "Feed");
            }}
    );

    private void addTabs(){
        LogHelper.d(LOG_TAG, "addTabs");
        mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        if(mActionBar == null){
            LogHelper.d(LOG_TAG, "actionBar is null");
        }else{
            // One listener serves both tabs: selecting a tab hides the keyboard, moves the pager
            // to the tab's position, records it in currentTab, then refreshes the title and icons.
            ActionBar.TabListener tabListener = new ActionBar.TabListener() {
                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mFrameLayout.getWindowToken(), 0);
                    mViewPager.setCurrentItem(tab.getPosition());
                    currentTab = tab.getPosition();
                    setActionBarTitle();
                    LogHelper.d(LOG_TAG, "currentTab : " + currentTab);
                    setTabIcons();

                }

                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

                }
            };
            // Adding order fixes tab positions: Drive is 0 and Feed is 1, matching the pager pages
            // and fragmentNameMap.
            mOnDutyTab = mActionBar.newTab().setTabListener(tabListener).setIcon(R.drawable.drive_inactive);
            mDriverFeedTab = mActionBar.newTab().setTabListener(tabListener).setIcon(R.drawable.trips_inactive);

            mActionBar.addTab(mOnDutyTab);
            mActionBar.addTab(mDriverFeedTab);
            mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar)));
        }
    }

    private void setTabIcons() {
        // Only the selected tab shows its active icon; e.g. currentTab 1 maps to "Feed", so Drive
        // gets the inactive icon and Feed the active one.
        if(fragmentNameMap.get(currentTab).equals("Drive")){

            mOnDutyTab.setIcon(R.drawable.drive_active);
            mDriverFeedTab.setIcon(R.drawable.trips_inactive);
        }else{
            mOnDutyTab.setIcon(R.drawable.drive_inactive);
            mDriverFeedTab.setIcon(R.drawable.trips_active);
        }
    }

    private void initView() {
        LogHelper.d(LOG_TAG, "initView()");
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        onDutyAdapter = new OnDutyAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(onDutyAdapter);
        // Keeps one neighbouring page alive; with two pages, both fragments stay in memory.
        mViewPager.setOffscreenPageLimit(1);
        addTabs();
        // Keeps the tabs in step with swipes: selecting a page selects the matching tab, which
        // fires onTabSelected. The call is skipped while an overlay has switched the bar to
        // standard navigation, and its exceptions are caught and logged.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                if(mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS){
                    try{
                        mActionBar.setSelectedNavigationItem(position);
                        currentTab = position;
                    }catch(Exception ex){
                        LogHelper.d(LOG_TAG, "Navigation Mode Exception.");
                    }
                }
            }
        });

        // Restores the static tab, e.g. currentTab 1 reopens on Feed after the activity is
        // recreated.
        mViewPager.setCurrentItem(currentTab);
    }



    @Override
    public void onBackPressed(){

        // Back closes an open overlay first: it hides the frame, clears both flags and restores
        // tab navigation and the title. Only with no overlay open does the activity handle back
        // normally.
        if(isMapActive || isCollisionDetectionActive){
            mActionBar.setDisplayHomeAsUpEnabled(false);
            LogHelper.d(LOG_TAG, "map is active");
            DriverFeedFragment dff = (DriverFeedFragment) onDutyAdapter.getItem(1);
            mFrameLayout.setVisibility(View.GONE);
            isMapActive = false;
            mActionBar.setDisplayShowTitleEnabled(true);
            isCollisionDetectionActive = false;
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            setActionBarTitle();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Switches the bar to standard mode with a close icon, then places a MapViewFragment built
     * from bundle in the overlay frame; executePendingTransactions runs the replace right away, so
     * the fragment is attached before the frame becomes visible.
     */
    public void loadMap(Bundle bundle){
        LogHelper.d(LOG_TAG, "loadMap()");
        isMapActive = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mapViewFragment = MapViewFragment.newInstance(bundle);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setHomeAsUpIndicator(R.drawable.close);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        fragmentManager.beginTransaction().replace(R.id.on_duty_fragment_layout,
                mapViewFragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        mFrameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return false;
    }

    public void setActionBarTitle(){
        // Cleared first, so the Drive page shows no title when the Manager has no fleet id; other
        // pages take their label from fragmentNameMap.
        mActionBar.setTitle("");
        if(mViewPager.getCurrentItem() == 0){
            String fleetId = mManager.getFleetId();
            if(fleetId!=null) {
                mActionBar.setTitle(fleetId);
            }
        }else{
            mActionBar.setTitle(fragmentNameMap.get(mViewPager.getCurrentItem()));
        }
    }

    @Override
    protected void onNewIntent(final Intent intent){
        super.onNewIntent(intent);
        LogHelper.d(LOG_TAG, "onNewIntent() : " + intent.getAction());
        // An intent without an action only marks the activity as foreground; the actions below
        // each reach the Drive page's fragment.
        if(intent.getAction() == null){
            mIsForeground = true;
        }
        if(intent != null && intent.getAction() != null  && intent.getAction().equals("start_collision_detection")){
            // The runnable goes to mHandler, so updateUI(true) runs two seconds later on the
            // handler thread.
            final OnDutyFragment fragment = (OnDutyFragment) onDutyAdapter.getItem(0);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                   fragment.updateUI(true);
                }
            };
            mHandler.postDelayed(runnable, 2000L);
        }else if(intent != null && intent.getAction() != null && intent.getAction().equals("stop_collision_detection")){
            final OnDutyFragment fragment = (OnDutyFragment) onDutyAdapter.getItem(0);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    fragment.updateUI(false);
                }
            };
            mHandler.postDelayed(runnable, 2000L);
        }else if(intent != null && intent.getAction() != null && intent.getAction().equals(CHECK_LOCATION_ACTION)){
            LogHelper.d(LOG_TAG, "found the CHECK_LOCATION_ACTION");
            // The location check runs at once on the calling thread, unlike the two collision
            // actions.
            final OnDutyFragment fragment = (OnDutyFragment) onDutyAdapter.getItem(0);
            fragment.checkLocation();
        }
    }


    @Override
    protected void onPause(){
        super.onPause();
        LogHelper.d(LOG_TAG, "onPause()");
        mIsForeground = false;
    }

    /**
     * Shows the collision overlay the way loadMap shows the map, but also hides the title and
     * vibrates for 2000 ms. Any exception in these steps is caught and ignored, so a failure part
     * way ends the call without reaching the caller.
     */
    public void loadCollisionDetectionScreen(){
        try {
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            mActionBar.setHomeAsUpIndicator(R.drawable.close);
            mActionBar.setDisplayShowTitleEnabled(false);
            isCollisionDetectionActive = true;
            mActionBar.setDisplayHomeAsUpEnabled(true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            Vibrator v = (Vibrator) this.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            v.vibrate(2000);
            v.vibrate(2000);
            fragmentManager.beginTransaction().replace(R.id.on_duty_fragment_layout,
                    CollisionDetectionFragment.newInstance()).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            mFrameLayout.setVisibility(View.VISIBLE);
        }catch(Exception ex){

        }
    }

    /**
     * Reuses the collision flag, so back closes settings through the same branch of onBackPressed.
     */
    public void loadSettingsScreen(){
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setHomeAsUpIndicator(R.drawable.close);
        mActionBar.setDisplayShowTitleEnabled(false);
        isCollisionDetectionActive = true;
        mActionBar.setDisplayHomeAsUpEnabled(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        SettingsFragment settingsFragment = new SettingsFragment();
        fragmentManager.beginTransaction().replace(R.id.on_duty_fragment_layout, settingsFragment)
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        mFrameLayout.setVisibility(View.VISIBLE);
    }

    private void createAlertDialog(){
        // Non-cancelable, so it closes only through its dismiss button or a success broadcast; the
        // button also sets isAccidentDialogDismissed.
        mAccidentReportFailedDialog = new AlertDialog.Builder(OnDutyActivity.this)
                .setCancelable(false)
                .setIcon(R.drawable.welcome_lotus)
                .setMessage("Couldn't report accident. Retrying.")
                .setNeutralButton("dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isAccidentDialogDismissed = true;
                        mAccidentReportFailedDialog.dismiss();
                    }
                }).create();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy()");
        // Hides the dialog and removes the receiver registered in onCreate.
        mAccidentReportFailedDialog.dismiss();
        mManager.unregisterReceiver(mBroadcastReceiver);
    }
}
