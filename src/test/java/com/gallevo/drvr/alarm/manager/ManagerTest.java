/*
 * Exercises the Manager layer without screens: sign-in, going on and off duty, schedule alarms,
 * feed paging, trip details, accident reports and drive start and end events. Each test starts
 * from a fresh app and Manager from setUp, and most sign in driver drv-1001 first with the
 * onboard-ana-1001 token. Callback methods are turned into return values with TestApp.await, work
 * on other threads is polled with waitFor, and the results are read from Manager,
 * SharedSPreferenceManager, the Gallevo SDK state, the AlarmManager shadow and the reports the
 * Backend class records.
 */
package com.gallevo.drvr.alarm.manager;

import static com.gallevo.drvr.alarm.TestApp.await;
import static com.gallevo.drvr.alarm.TestApp.startService;
import static com.gallevo.drvr.alarm.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;

import backend.Backend;

import com.gallevo.drvr.alarm.TestApp;
import com.gallevo.drvr.alarm.R;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.gallevo.CopilotBroadcastReceiver;
import com.gallevo.drvr.alarm.manager.models.DriverFeed;
import com.gallevo.drvr.alarm.manager.models.Schedule;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoDriveType;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The manager layer's jobs through Manager, against the backend stand-in (driver drv-1001).
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    private Application app;
    private Manager manager;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        manager = Manager.getInstance(app);
    }

    @Test
    public void authenticateStoresUserFleetAndSdkKey() throws Exception {
        // A rejected token returns FAILURE and must leave no active user behind.
        assertEquals(Result.FAILURE, authenticate("no-such-token"));
        assertNull(manager.getActiveUser());

        assertEquals(Result.SUCCESS, authenticate("onboard-ana-1001"));
        assertEquals("drv-1001", manager.getActiveUser().getDriverId());
        assertEquals("BF-1001", manager.getFleetId());
        // A successful sign-in also stores the SDK key the backend returns for the fleet.
        assertEquals("test-sdk-key-fleet", SharedSPreferenceManager.getInstance(app).getGallevoSDKKey());
    }

    @Test
    public void onDutySetsUpTheSdkAndStartsTheForegroundNotification() throws Exception {
        authenticate("onboard-ana-1001");
        assertEquals(Result.SUCCESS, setOnDuty(true));
        assertTrue(Gallevo.isSDKSetup(app));

        ManagerService service = startService(app);
        // The service posts its foreground notification on another thread, so the test polls for
        // it.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        assertEquals(app.getString(R.string.collision_detection_active),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void offDutyStopsDetectionAndResetsTheShift() throws Exception {
        authenticate("onboard-ana-1001");
        setOnDuty(true);
        // A distance is set so the test can check that going off duty resets it to zero.
        manager.setTotalShiftDistance(1200);

        assertEquals(Result.SUCCESS, setOnDuty(false));
        assertEquals(GallevoDriveDetectionMode.AUTO_OFF,
                Gallevo.getGallevoState(app).gallevoConfiguration.getGallevoDriveDetectionMode());
        assertFalse(manager.isUserOnDuty());
        assertEquals(0, manager.getCurrentOnDutyTime());
        assertEquals(0, manager.getTotalShiftDistance(), 0);
    }

    @Test
    public void alarmsAreSetForTodaysWindow() throws Exception {
        authenticate("onboard-ana-1001");
        Schedule.ScheduleForDay today = manager.getScheduleForDay();
        manager.setAlarms();

        List<Long> alarmSeconds = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Compared in whole seconds, because todayAt sets seconds to zero and both sides drop
            // milliseconds by dividing by 1000.
            alarmSeconds.add(alarm.getTriggerAtMs() / 1000);
        }
        long end = todayAt(today.getEndTime());
        assertTrue(alarmSeconds.contains(end));
        // The start alarm is set only while the window has not ended.
        assertEquals(Calendar.getInstance().getTimeInMillis() / 1000 < end,
                alarmSeconds.contains(todayAt(today.getStartTime())));
    }

    @Test
    public void feedComesInPagesWithDurations() throws Exception {
        authenticate("onboard-ana-1001");
        // Resets the stored paging state so the first getDriverFeed call returns the first page.
        manager.resetDriverFeed();
        List<DriverFeed> feed = await(manager::getDriverFeed);
        List<DriverFeed> secondPage = await(manager::getDriverFeed);
        List<DriverFeed> thirdPage = await(manager::getDriverFeed);
        assertEquals(5, feed.size());
        assertEquals(2, secondPage.size());
        // Once both pages are read, the next call returns null rather than an empty list.
        assertNull(thirdPage);
        feed.addAll(secondPage);

        for (DriverFeed item : feed) {
            assertTrue(item.getTripDuration().matches("\\d\\d:\\d\\d"));
            // Entries of type 2 carry no event location and every other type does.
            assertEquals(item.getFeedType() != 2, item.getEventLocation() != null);
        }
        assertEquals(5003, feed.get(1).getTripId());
        assertEquals("00:25", feed.get(1).getTripDuration());
        // Durations are formatted as two-digit hours and minutes.
        assertEquals("08:35", feed.get(0).getTripDuration());
    }

    @Test
    public void tripDetailsComeBackForATripId() throws Exception {
        authenticate("onboard-ana-1001");
        Map<String, Object> trip = await(cb -> manager.getTrip(5002, cb));

        // The trip comes back as Gson's LinkedTreeMap, with nested maps and lists for info,
        // simple_path and events.
        assertTrue(trip instanceof LinkedTreeMap);
        assertEquals("2024-05-06T17:10:00Z", ((Map<?, ?>) trip.get("info")).get("start_time"));
        assertEquals(4, ((List<?>) trip.get("simple_path")).size());
        assertEquals("PhoneUse", ((Map<?, ?>) ((List<?>) trip.get("events")).get(1)).get("event_type"));
    }

    @Test
    public void accidentReportReachesTheBackend() throws Exception {
        authenticate("onboard-ana-1001");
        startService(app);
        // Raises a collision with no SDK accident behind it, so the report's id is read back as
        // the string "null".
        manager.triggerCollision();

        waitFor(() -> !Backend.accidentReports().isEmpty());
        assertEquals("drv-1001", Backend.accidentReports().get(0).get("user_id").getAsString());
        assertEquals("null", Backend.accidentReports().get(0).get("id").getAsString());
        // Once the report has been sent, the accident flag is cleared.
        waitFor(() -> !manager.isAccidentDetected());
    }

    @Test
    public void aDriveTooShortToReportStillEndsTheDistancePolling() throws Exception {
        CopilotBroadcastReceiver receiver = new CopilotBroadcastReceiver();
        // Calls the receiver's callbacks directly, so the test needs no broadcast and no sign-in.
        receiver.onDriveStart(app, new DriveStartInfo());
        assertTrue(SharedSPreferenceManager.getInstance(app).isDriveActive());

        EstimatedDriveInfo shortDrive = new EstimatedDriveInfo();
        shortDrive.driveType = GallevoDriveType.DRIVE;
        // The drive ends 60 * 1000 = 60000 ms after the epoch, i.e. one minute, and the
        // active-drive flag must still be cleared.
        shortDrive.endTimeMillis = 60 * 1000;
        receiver.onDriveEnd(app, shortDrive);
        assertFalse(SharedSPreferenceManager.getInstance(app).isDriveActive());
    }

    private Result authenticate(String token) throws InterruptedException {
        return await(cb -> manager.authenticate(token, cb));
    }

    private Result setOnDuty(boolean onDuty) throws InterruptedException {
        return await(cb -> manager.setOnDuty(onDuty, cb));
    }

    /**
     * Turns "H:mm" into today's epoch seconds at that time; e.g. "17:00" gives today at 17:00:00.
     */
    private static long todayAt(String hourMinute) {
        Calendar calendar = Calendar.getInstance();
        String[] parts = hourMinute.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }
}
