/*
 * Runs each user job end to end under Robolectric: screens are built with Robolectric controllers,
 * driven by clicks, touches, broadcasts and alarms, and checked against the views, the Manager
 * singleton, the Gallevo SDK state and the reports the Backend class records. Each test gets a
 * fresh app and Manager from setUp, and most first sign a driver in through signedIn or
 * authenticate. Work done on manager or SDK threads is awaited by polling with waitFor, and
 * main-looper work is flushed with idle. The private helpers build schedules, read alarm actions,
 * fetch the map and follow started activities.
 */
package com.gallevo.drvr.alarm;

import static com.gallevo.drvr.alarm.StartApp.describe;
import static com.gallevo.drvr.alarm.TestApp.b64;
import static com.gallevo.drvr.alarm.TestApp.idle;
import static com.gallevo.drvr.alarm.TestApp.startService;
import static com.gallevo.drvr.alarm.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.gallevo.drvr.alarm.fragments.SettingsFragment;
import com.gallevo.drvr.alarm.manager.AppBroadcastManager;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.NotificationManager;
import com.gallevo.drvr.alarm.manager.SharedSPreferenceManager;
import com.gallevo.drvr.alarm.manager.WakeUpReceiver;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.gallevo.CopilotBroadcastReceiver;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;
import com.gallevo.drvr.alarm.manager.models.OnBoardingInformation;
import com.gallevo.drvr.alarm.manager.models.Schedule;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.LocationPoint;
import com.gallevo.sdk.core.ThreadDispatcher;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's jobs, each from the screen it starts on, against the backend stand-in and the SDK.
 * (A new user without a link and the no-network prompt: ScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private Application app;
    private Manager manager;

    /**
     * Runs before every test, so each test starts from TestApp.start() and the Manager instance
     * bound to that app.
     */
    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        manager = Manager.getInstance(app);
    }

    @Test
    public void invitedDriverSignsUpThroughTheTipsToTheDriveTab() throws Exception {
        // The deep-link token is three base64 parts joined by colons: first name, company and
        // on-boarding token; the continue click below is expected to sign in driver drv-1002 with
        // it.
        Uri link = Uri.parse("drvr://open?token=" + b64("Ben") + ":" + b64("Bayshore Freight") + ":"
                + b64("onboard-ben-1002"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link))
                .setup().get();
        main.findViewById(R.id.on_board_continue_button).performClick();
        waitFor(() -> main.findViewById(R.id.welcome_view_pager) != null);
        assertEquals("drv-1002", manager.getActiveUser().getDriverId());

        // The tips: the circle of the page shown is the selected one.
        ViewPager tips = main.findViewById(R.id.welcome_view_pager);
        View[] circles = {main.findViewById(R.id.welcome_scheduling_circle),
                main.findViewById(R.id.welcome_metrics_circle), main.findViewById(R.id.welcome_override_circle)};
        // Page 0 is the start state; pages 1 and 2 are each checked so that exactly one circle,
        // the one at the shown index, carries the selected drawable.
        for (int page = 1; page < 3; page++) {
            tips.setCurrentItem(page);
            // Flushes the main looper so the pager's page-change callback has updated the circle
            // backgrounds before they are read.
            idle();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page ? R.drawable.collision_selected_fragment_circle
                        : R.drawable.collision_unselected_fragment_circle,
                        shadowOf(circles[i].getBackground()).getCreatedFromResId());
            }
        }
        main.findViewById(R.id.welcome_get_started_button).performClick();
        assertTrue(main.isFinishing());
        // MainActivity finishes and records a start of OnDutyActivity; next builds that screen
        // from the recorded intent.
        OnDutyActivity onDuty = next(OnDutyActivity.class).get();
        assertTrue(describe(onDuty).contains("BF-1001"));
        assertTrue(describe(onDuty).contains(app.getString(R.string.turn_on)));
    }

    @Test
    public void returningDriverIsSignedInAndTakenToTheDriveTab() throws Exception {
        OnBoardingInformation info = new OnBoardingInformation();
        info.setFirstName("Ana");
        info.setCompanyName("Bayshore Freight");
        info.setAuthToken("onboard-ana-1001");
        manager.setOnBoardingInformation(info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> manager.getActiveUser() != null);
        // Read while the splash is still up, before the 2 s delay below lets MainActivity finish.
        assertEquals("Loading…", ((TextView) main.findViewById(R.id.loader_message)).getText().toString());

        // The splash stays 2 s once the sign-in's reply came (on a manager thread).
        waitFor(main::isFinishing);
        assertEquals("BF-1001", next(OnDutyActivity.class).get().getSupportActionBar().getTitle());
    }

    @Test
    public void onOffButtonSwitchesDutyAndShowsTimerMilesAndSchedule() throws Exception {
        // Kept as a controller because the last part of this test pauses, stops and destroys the
        // screen.
        ActivityController<OnDutyActivity> controller = signedIn("onboard-ana-1001");
        OnDutyActivity onDuty = controller.get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TextView button = onDuty.findViewById(R.id.collision_detection_on_off_button);
        TextView timer = onDuty.findViewById(R.id.timer_text_view);
        TextView miles = onDuty.findViewById(R.id.miles_driven_text_view);
        // Expects the default window as two 12-hour times, e.g. "9:00 AM -- 5:00 PM".
        assertTrue(((TextView) onDuty.findViewById(R.id.collision_detection_schedule_text_view)).getText()
                .toString().matches("\\d+:\\d\\d [AP]M -- \\d+:\\d\\d [AP]M"));
        // A day with only its end set.
        SharedSPreferenceManager.getInstance(app).setSchedule(everyDay(Map.of("start", "null", "end", "17:00")));
        AppBroadcastManager.getInstance(app).sendLocalBroadcast("schedule_changed");
        idle();
        // A start of the string "null" gives an empty left side, so only " -- 5:00 PM" is shown.
        assertEquals(" -- 5:00 PM", text(onDuty, R.id.collision_detection_schedule_text_view));

        button.performClick();
        waitFor(() -> button.getText().toString().equals(app.getString(R.string.turn_off)));
        assertTrue(manager.isUserOnDuty());
        assertTrue(Gallevo.isSDKSetup(app));
        manager.setTotalShiftDistance(4023);
        // 4023 set as the shift distance is expected to read 2.5 mi; 4023 / 1609.34 is about
        // 2.4998, which rounds to 2.5.
        waitFor(() -> miles.getText().toString().equals("2.5 mi"));
        // The shift has only just begun, so the timer must still be under ten seconds.
        assertTrue(timer.getText().toString().matches("00:00:0\\d"));

        button.performClick();
        waitFor(() -> button.getText().toString().equals(app.getString(R.string.turn_on)));
        assertFalse(manager.isUserOnDuty());
        // The service, started for each switch, leaves detection off, inside the day's window too.
        SharedSPreferenceManager.getInstance(app).setSchedule(everyDay(Map.of("start", "0:00", "end", "23:59")));
        // Started after the schedule change, so the test can check that a window covering the
        // whole day still leaves detection AUTO_OFF once off duty.
        startService(app);
        // The SDK does its work on the ThreadDispatcher looper, so that looper is flushed before
        // the detection mode is read.
        shadowOf(ThreadDispatcher.getLooper()).idle();
        assertEquals(GallevoDriveDetectionMode.AUTO_OFF,
                Gallevo.getGallevoState(app).gallevoConfiguration.getGallevoDriveDetectionMode());

        // The screen closed while going on duty: it no longer listens, and the late reply is dropped.
        button.performClick();
        // Destroying the screen right after the click lets the reply of the on-duty request arrive
        // with no screen to update.
        controller.pause().stop().destroy();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, so this
        // waits until the destroyed screen has dropped all three of its listeners.
        waitFor(() -> !broadcasts.sendBroadcast(new Intent("schedule_changed"))
                && !broadcasts.sendBroadcast(new Intent("trip_processed"))
                && !broadcasts.sendBroadcast(new Intent("accident_report_succeeded")));
        // Sleeping and flushing after the reply gives any late callback aimed at the screen time
        // to run; the test fails if one throws.
        waitFor(manager::isUserOnDuty);
        Thread.sleep(100);
        idle();
    }

    @Test
    public void scheduledAlarmsAreSetAgainAfterARebootAndSwitchDuty() throws Exception {
        authenticate("onboard-ana-1001");
        manager.setLocationPermissionGranted(true);
        manager.setAlarms();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The alarm actions before the reboot, in order, kept to compare with what boot sets
        // again.
        List<String> scheduled = actions(alarms);
        // A shift kept across a reboot, which drops every alarm; the SDK not set up again yet.
        SharedSPreferenceManager.getInstance(app).setOnDuty(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // Cancelling every scheduled alarm mimics the device losing them across the reboot.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(scheduled, actions(alarms));
        Intent stop = null;
        // If more than one stop alarm is set, the last one found is used.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getAction().equals("stop_collision_detection")) {
                stop = intent;
            }
        }
        // Only the stored on-duty flag survives; the screen must still show turn_off from that
        // flag alone.
        assertFalse(Gallevo.isSDKSetup(app));
        ActivityController<OnDutyActivity> controller = Robolectric.buildActivity(OnDutyActivity.class).setup();
        TextView button = controller.get().findViewById(R.id.collision_detection_on_off_button);
        assertEquals(app.getString(R.string.turn_off), button.getText().toString());

        alarm(controller, stop);
        waitFor(() -> button.getText().toString().equals(app.getString(R.string.turn_on)));
        assertFalse(manager.isUserOnDuty());
        // Copying the stop intent keeps its target and extras, so only the action differs for the
        // start alarm.
        alarm(controller, new Intent(stop).setAction("start_collision_detection"));
        waitFor(() -> button.getText().toString().equals(app.getString(R.string.turn_off)));
        assertTrue(manager.isUserOnDuty());
        assertTrue(Gallevo.isSDKSetup(app));
        // Already on duty: the alarm changes nothing and lets the device sleep again.
        app.sendBroadcast(new Intent(stop).setAction("start_collision_detection"));
        idle();
        // The broadcast takes a wake lock, and the receiver must release it even when it has
        // nothing to do.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void feedListsTripsAndDutyEntriesAndOpensTheirMaps() throws Exception {
        OnDutyActivity onDuty = signedIn("onboard-ana-1001").get();
        ActionBar bar = onDuty.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        ListView feed = onDuty.findViewById(R.id.tripListView);
        waitFor(() -> feed.getAdapter().getCount() > 1);
        StringBuilder types = new StringBuilder();
        // Stops before the footer views, whose adapter items are not DriverFeed entries.
        for (int i = 0; i < feed.getAdapter().getCount() - feed.getFooterViewsCount(); i++) {
            types.append(((DriverFeed) feed.getAdapter().getItem(i)).getFeedType());
        }
        // One digit per entry, in list order; type 2 entries are the ones with no event location,
        // as ManagerTest checks.
        assertEquals("12012", types.toString());

        // An off-duty entry: the place on the map, its card.
        feed.performItemClick(null, 0, 0);
        idle();
        assertTrue(bar.getTitle().toString().startsWith("Off Duty on May 0"));
        GoogleMap offDuty = map(onDuty);
        assertEquals(1, offDuty.getPolylines().get(0).getPoints().size());
        for (Marker marker : offDuty.getMarkers()) {
            // Every marker of this entry must sit at the same single place as the one-point
            // polyline.
            assertEquals(-121.9950, marker.getPosition().longitude, 1e-9);
        }
        onDuty.findViewById(R.id.next_event_scroll_button).performClick();
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Trip End"));
        // Back leaves the map so the list can be clicked again.
        onDuty.onBackPressed();

        // Trip 5002: path, start, two events, end; the event card and the type filter.
        feed.performItemClick(null, 4, 0);
        // isMapActive is a static flag that the map screen sets once shown; the item click alone
        // does not wait for it.
        waitFor(() -> OnDutyActivity.isMapActive);
        idle();
        assertTrue(bar.getTitle().toString().startsWith("Trip on "));
        GoogleMap trip = map(onDuty);
        assertEquals(4, trip.getPolylines().get(0).getPoints().size());
        assertEquals(4, trip.getMarkers().size());
        // Marker 0 is the trip start, so marker 1 is the first event of the trip.
        assertTrue(trip.clickMarker(trip.getMarkers().get(1)));
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Aggressive Acceleration"));
        onDuty.findViewById(R.id.next_event_scroll_button).performClick();
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Phone Use"));
        onDuty.findViewById(R.id.previous_event_scroll_button).performClick();
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Aggressive Acceleration"));
        // Tapping the phone-use filter makes next skip to the Phone Use event.
        onDuty.findViewById(R.id.map_phone_use_text_view).performClick();
        onDuty.findViewById(R.id.next_event_scroll_button).performClick();
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Phone Use"));
        onDuty.findViewById(R.id.map_hard_brake_text_view).performClick();
        // With the hard-brake filter on and no such event, a toast built from a custom view says
        // so.
        assertEquals("There are no hard brake events!", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.no_event_text_view)).getText().toString());
    }

    @Test
    public void aTripWithoutEventsStepsBetweenItsStartAndEnd() throws Exception {
        OnDutyActivity onDuty = signedIn("onboard-ben-1002").get();
        ActionBar bar = onDuty.getSupportActionBar();
        bar.selectTab(bar.getTabAt(1));
        ListView feed = onDuty.findViewById(R.id.tripListView);
        waitFor(() -> feed.getAdapter().getCount() > 1);
        feed.performItemClick(null, 0, 0);
        waitFor(() -> OnDutyActivity.isMapActive);
        // Start and end only, so the stepping below moves between just those two markers.
        assertEquals(2, map(onDuty).getMarkers().size());

        onDuty.findViewById(R.id.next_event_scroll_button).performClick();
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Trip End"));
        // Next from Trip End wraps round to Trip Start, and previous from Trip Start wraps back to
        // Trip End.
        onDuty.findViewById(R.id.next_event_scroll_button).performClick();
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Trip Start"));
        onDuty.findViewById(R.id.previous_event_scroll_button).performClick();
        waitFor(() -> text(onDuty, R.id.event_title_text_view).equals("Trip End"));
    }

    @Test
    public void settingsShowProfileSchedulingAndVersion() throws Exception {
        OnDutyActivity onDuty = signedIn("onboard-ana-1001").get();
        shadowOf(onDuty).clickMenuItem(R.id.settings);
        idle();
        String screen = describe(onDuty);
        // The profile card's name, fleet id and e-mail, each on its own indented line in the
        // described screen.
        assertTrue(screen.contains("Ana Lopez\n  BF-1001\n  ana.lopez@bayshore-freight.example"));
        PreferenceScreen settings = ((SettingsFragment) onDuty.getSupportFragmentManager()
                .findFragmentById(R.id.on_duty_fragment_layout)).getPreferenceScreen();
        // The version group is the last preference of the screen; its first child is titled with
        // the version name and code.
        PreferenceGroup version = (PreferenceGroup) settings.getPreference(settings.getPreferenceCount() - 1);
        assertEquals("VERSION", version.getTitle());
        assertEquals("1.0 (1)", version.getPreference(0).getTitle());

        // Scheduling off, then on again: the day's alarms are set.
        CompoundButton scheduling = onDuty.findViewById(R.id.custom_switch);
        assertTrue(scheduling.isChecked());
        scheduling.performClick();
        assertFalse(manager.isSchedulingEnabled());
        scheduling.performClick();
        assertTrue(manager.isSchedulingEnabled());
        // Turning scheduling back on sets the alarms on another thread, so the test polls the
        // AlarmManager shadow.
        waitFor(() -> !shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void tapsOnTheDriveTabReportAnAccidentWithRetries() throws Exception {
        OnDutyActivity onDuty = signedIn("onboard-ana-1001").get();
        startService(app);
        // An API key the backend rejects makes the first accident report fail, so the retry dialog
        // shows.
        SharedSPreferenceManager.getInstance(app).setApiKey("revoked-key");
        View container = onDuty.findViewById(R.id.on_duty_fragment_container);
        // Ten ACTION_DOWN touches at point (10, 10) in the drive tab container are what start the
        // accident flow here.
        for (int i = 0; i < 10; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        waitFor(() -> describe(onDuty).contains("Move to safety"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Couldn't report accident. Retrying.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Restoring a valid key lets the next retry reach the backend; the dialog then closes and
        // the accident flag is cleared.
        SharedSPreferenceManager.getInstance(app).setApiKey("fleet-api-key-drv-1001");
        waitFor(() -> !Backend.accidentReports().isEmpty());
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(manager.isAccidentDetected());
    }

    @Test
    public void anAccidentTheSdkDetectsOpensTheCollisionScreensAndIsReported() throws Exception {
        OnDutyActivity onDuty = signedIn("onboard-ana-1001").get();
        startService(app);
        AccidentInfo accident = new AccidentInfo();
        accident.accidentId = "acc-77";
        accident.location = new LocationPoint(37.35, -121.96);
        accident.confidence = GallevoAccidentConfidence.HIGH;
        // Sent to CopilotBroadcastReceiver by class, as the SDK would, with the AccidentInfo under
        // the "data" extra.
        app.sendBroadcast(new Intent("com.gallevo.sdk.accident").setClass(app, CopilotBroadcastReceiver.class)
                .putExtra("data", accident));
        waitFor(() -> describe(onDuty).contains("Move to safety"));
        waitFor(() -> !Backend.accidentReports().isEmpty());
        // The report sent to the backend carries the SDK's accident id.
        assertEquals("acc-77", Backend.accidentReports().get(0).get("id").getAsString());
        waitFor(() -> !manager.isAccidentDetected());
    }

    @Test
    public void locationNotificationLeadsToThePermissionRequest() throws Exception {
        ActivityController<OnDutyActivity> controller = signedIn("onboard-ana-1001");
        // Recreated first so that the intent and permission result below go to the screen built
        // after the rotation.
        controller.recreate(); // the phone turned
        // The start alarm without the permission given: a notification instead.
        app.sendBroadcast(new Intent(app, WakeUpReceiver.class).setAction("start_collision_detection"));
        idle();
        Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification(4590);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Opening the notification hands its content intent to the screen, which then asks for
        // ACCESS_FINE_LOCATION.
        controller.newIntent(opened);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting the permission and handing the result back lets the screen finish going on
        // duty.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> manager.isUserOnDuty());
    }

    private void authenticate(String token) throws InterruptedException {
        // Fails the test unless the value manager.authenticate hands its callback, as
        // TestApp.await returns it, is SUCCESS.
        assertEquals(Result.SUCCESS, TestApp.<Result>await(cb -> manager.authenticate(token, cb)));
    }

    /** The driver of this on-boarding token signed in, on the screen MainActivity leads to. */
    private ActivityController<OnDutyActivity> signedIn(String token) throws InterruptedException {
        authenticate(token);
        // Builds OnDutyActivity straight away, without going through MainActivity, after the
        // sign-in.
        return Robolectric.buildActivity(OnDutyActivity.class).setup();
    }

    /** The alarm's broadcast, then the intent it sends the screen in front. */
    private void alarm(ActivityController<OnDutyActivity> controller, Intent intent) throws Exception {
        app.sendBroadcast(intent);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        // Advances the main looper 2 s so the screen's delayed work after the new intent runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The same day entry is used for all seven day keys, so the result does not depend on today's
     * weekday.
     */
    private static Schedule everyDay(Map<String, Object> day) {
        return new Schedule(Map.of("monday", day, "tuesday", day, "wednesday", day, "thursday", day,
                "friday", day, "saturday", day, "sunday", day));
    }

    /** The actions of the alarms set, in order. */
    private static List<String> actions(AlarmManager alarms) {
        List<String> actions = new ArrayList<>();
        // Keeps the order the AlarmManager shadow lists the alarms in, so two calls can be
        // compared with assertEquals.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return actions;
    }

    private static String text(OnDutyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(OnDutyActivity onDuty) throws InterruptedException {
        // A thread-safe list, because waitFor polls it while the map callback adds to it.
        List<GoogleMap> maps = new CopyOnWriteArrayList<>();
        ((MapView) onDuty.findViewById(R.id.map_view)).getMapAsync(maps::add);
        waitFor(() -> !maps.isEmpty());
        return maps.get(0);
    }

    private <T extends android.app.Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checks that the recorded start is for the expected activity class before building that
        // screen from its intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
