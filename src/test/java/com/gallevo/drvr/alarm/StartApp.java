/*
 * Launches the app once to see what a start shows. It resolves the launcher or link intent to its
 * activity and runs the main looper for a while so the splash can move on. It then prints the
 * screen as text and draws it into a PNG. describe and its recursive helper texts are also used by
 * the other tests to read screens; they walk the decor view depth-first and keep only views that
 * are shown and on screen.
 */
package com.gallevo.drvr.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app in its host: starts the backend stand-in, launches the activity the launcher intent (or
 * the invite link in -Dlink) resolves to, runs the looper, prints what the screen shows and saves
 * it to target/screen.png. Run alone (its sandbox draws natively): mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // An empty -Dlink, the default, means the launcher intent is used.
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Restricting the intent to this package keeps resolveActivity to the app's own
        // activities.
        intent.setPackage(app.getPackageName());
        String activityName = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                Class.forName(activityName).asSubclass(Activity.class), intent).setup().get();
        // The splash and what follows; replies of the backend come on other threads.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.print(describe(activity));

        View decor = activity.getWindow().getDecorView();
        // ARGB_8888 at the decor's laid-out size; the quality of 100 passed to compress is ignored
        // for lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** The action bar title, then the texts of the views on screen, one a line. */
    static String describe(Activity activity) {
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(", title: ")
                .append(bar != null && bar.isShowing() ? bar.getTitle() : "").append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden or off-screen view ends the walk for its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Continuation lines get the same two-space indent as the first line.
            out.append("  ").append(((TextView) view).getText().toString().replace("\n", "\n  ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
