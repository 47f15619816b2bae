/*
 * Starts the app as the launcher does, with the package's launch intent, on a fresh preference
 * file at 10:00 UTC, and checks that the countdown view is shown with lit tokens and that the
 * first-run prompt shows the about text.
 */
package com.meldatro.visualcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityShowsTheGridAndTheFirstRunPrompt() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 10:00 lies inside the default 09:00 to 17:00 period, so some tokens are lit.
        SystemClock.setCurrentTimeMillis(10 * 3600 * 1000L);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.meldatro.visualcountdown");
        Countdown activity = (Countdown) Robolectric.buildActivity(Countdown.class, launch).setup().get();

        CountdownView view = activity.findViewById(R.id.countdownView);
        assertTrue(view.isShown());
        assertTrue(CountdownViewTest.tokenPixels(CountdownViewTest.draw(view)) > 0);
        // Nothing has stored a finished first run, so the prompt opens.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.aboutText),
                Shadows.shadowOf(prompt).getMessage().toString());
    }
}
