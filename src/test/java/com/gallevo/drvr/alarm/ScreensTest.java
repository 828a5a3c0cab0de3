package com.gallevo.drvr.alarm;

import static com.gallevo.drvr.alarm.StartApp.describe;
import static com.gallevo.drvr.alarm.TestApp.await;
import static com.gallevo.drvr.alarm.TestApp.b64;
import static com.gallevo.drvr.alarm.TestApp.idle;
import static com.gallevo.drvr.alarm.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ListView;


import com.gallevo.drvr.alarm.fragments.MapViewFragment;
import com.gallevo.drvr.alarm.manager.Manager;
import com.gallevo.drvr.alarm.manager.callback.Result;
import com.gallevo.drvr.alarm.manager.models.OnBoardingInformation;

import java.io.Serializable;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each screen opens with its resources and shows its texts (driver drv-1001 of the backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    private Manager manager;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start();
        manager = Manager.getInstance(app);
    }

    @Test
    public void splashThenSignUpNeededWithoutLink() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a link or stored data, MainActivity shows a prompt for a sign-up link and a
        // toast.
        assertTrue(describe(main).contains("Sign-up link needed"));
        assertEquals("Unable to initiate sign up.", ShadowToast.getTextOfLatestToast());

        // Stored sign-up data whose token the backend refuses: the splash, then its prompt.
        OnBoardingInformation info = new OnBoardingInformation();
        info.setFirstName("Ana");
        info.setCompanyName("Bayshore Freight");
        info.setAuthToken("no-such-token");
        manager.setOnBoardingInformation(info);
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(describe(splash).contains("Loading…"));
        // The refusal surfaces as the no-network text once the reply has come back, hence the
        // wait.
        waitFor(() -> describe(splash).contains("No network connection."));
    }

    @Test
    public void invitedDriverIsGreetedThenWelcomed() throws Exception {
        // Name, company and on-boarding token, each Base64-encoded and joined by colons.
        Uri link = Uri.parse("drvr://open?token=" + b64("Ana") + ":" + b64("Bayshore Freight") + ":"
                + b64("onboard-ana-1001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link))
                .setup().get();
        // describe indents the second line of a multi-line text by two spaces.
        assertTrue(describe(main).contains("Hi Ana,\n  Bayshore Freight has invited you to sign up."));

        // The welcome fragment is opened directly rather than through the continue button.
        main.loadWelcomeFragment();
        idle();
        assertTrue(describe(main).contains("Automatic scheduling"));
        // WelcomeActivity built on its own shows the same tips.
        assertTrue(describe(Robolectric.buildActivity(WelcomeActivity.class).setup().get())
                .contains("Automatic scheduling"));
    }

    @Test
    public void onDutyTabsAndOverlays() throws Exception {
        Result signedIn = await(cb -> manager.authenticate("onboard-ana-1001", cb));
        assertEquals(Result.SUCCESS, signedIn);
        OnDutyActivity onDuty = Robolectric.buildActivity(OnDutyActivity.class).setup().get();
        ActionBar bar = onDuty.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("BF-1001", bar.getTitle());
        assertTrue(describe(onDuty).contains(app.getString(R.string.turn_on)));

        bar.selectTab(bar.getTabAt(1));
        ListView feed = onDuty.findViewById(R.id.tripListView);
        // The adapter is only present once the feed loads, so null is awaited too.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        assertEquals("Feed", bar.getTitle());

        // Trip 5002 is fetched through Manager and passed as serializable map arguments with
        // MAP_TYPE 2, which gives the trip map's title.
        Map<String, Object> trip = await(cb -> manager.getTrip(5002, cb));
        Bundle args = new Bundle();
        args.putInt(MapViewFragment.MAP_TYPE, 2);
        args.putSerializable(MapViewFragment.MAP_ARGS, (Serializable) trip);
        onDuty.loadMap(args);
        idle();
        assertTrue(bar.getTitle().toString().startsWith("Trip on "));
        // Back returns to the tabs before the next screen is loaded.
        onDuty.onBackPressed();

        onDuty.loadSettingsScreen();
        idle();
        assertTrue(describe(onDuty).contains("Ana Lopez"));
        onDuty.onBackPressed();

        onDuty.loadCollisionDetectionScreen();
        idle();
        assertTrue(describe(onDuty).contains("Move to safety"));
        // CollisionDetectionActivity built on its own shows the same collision text.
        assertTrue(describe(Robolectric.buildActivity(CollisionDetectionActivity.class).setup().get())
                .contains("Move to safety"));
    }
}
