/*
 * Drives the app's activities under Robolectric: the countdown screen's options menu, the about
 * screen, the first-run prompt, wake-lock handling across pause and resume, and the settings
 * screen's controls with Save and Cancel. Each test builds activities, acts through menu items,
 * buttons or widgets, and then checks widget state or the SharedPreferences file that Settings
 * loads from and saves to. Settings values are written with the store helper from
 * CountdownViewTest. The clock is set through SystemClock in UTC, so a millisecond count maps
 * straight to a time of day.
 */
package com.meldatro.visualcountdown;

import static com.meldatro.visualcountdown.CountdownViewTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Seconds in one hour; Settings takes times of day as seconds since midnight, so 8 * H + 30 *
     * 60 is 08:30.
     */
    private static final int H = 3600;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void utc() {
        // Pinning UTC makes SystemClock.setCurrentTimeMillis(seconds * 1000) land on that same
        // clock time, so 14 * H + 7 * 60 + 30 reads as 14:07 in a time picker; otherwise the host
        // time zone would shift every expected hour.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private SharedPreferences stored() {
        // Reads the file directly, so assertions see what was persisted rather than the values
        // Settings holds in memory.
        return app.getSharedPreferences("VISUAL_COUNTDOWN_SETTINGS", Context.MODE_PRIVATE);
    }

    /** Picks an item of the activity's options menu and returns the screen it started. */
    private static Intent pick(Activity activity, int item) {
        // performPanelIdentifierAction reports whether the menu handled the item, so an unhandled
        // id fails here instead of producing a null intent below.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
        // Robolectric records each started activity; this returns and removes the next one, so
        // consecutive picks each get their own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private SettingsDialog openSettings() {
        Countdown countdown = Robolectric.buildActivity(Countdown.class).setup().get();
        // The settings screen is built from the intent the menu produced, so it starts just as the
        // menu launches it.
        return Robolectric.buildActivity(SettingsDialog.class, pick(countdown, R.id.settings)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void time(TimePicker picker, int hour, int minute) {
        // The casts unbox the Integer results so the numeric assertEquals overload compares
        // values.
        assertEquals(hour, (int) picker.getCurrentHour());
        assertEquals(minute, (int) picker.getCurrentMinute());
    }

    @Test
    public void optionsMenuOpensSettingsAndAbout() {
        Countdown countdown = Robolectric.buildActivity(Countdown.class).setup().get();
        assertEquals(SettingsDialog.class.getName(), pick(countdown, R.id.settings).getComponent().getClassName());
        assertEquals(AboutDialog.class.getName(), pick(countdown, R.id.about).getComponent().getClassName());
    }

    @Test
    public void aboutScreenShowsIconAndAboutText() {
        Countdown countdown = Robolectric.buildActivity(Countdown.class).setup().get();
        AboutDialog about = Robolectric.buildActivity(AboutDialog.class, pick(countdown, R.id.about)).setup().get();
        // A drawable with positive intrinsic width shows the image was actually loaded.
        assertTrue(((ImageView) about.findViewById(R.id.ImageView01)).getDrawable().getIntrinsicWidth() > 0);
        assertEquals(about.getString(R.string.aboutText), text(about, R.id.TextView02));
    }

    @Test
    public void screenModeAndRedrawHoldOnlyWhileInFront() {
        // Expected lock level per stored screen mode: 1 takes a dim lock, 2 a full lock, and mode
        // 0 takes none, so index 0 is never compared.
        int[] levels = {0, PowerManager.SCREEN_DIM_WAKE_LOCK, PowerManager.FULL_WAKE_LOCK};
        for (int mode = 0; mode < 3; mode++) {
            // The lambda needs an effectively final copy of the loop counter.
            final int stored = mode;
            store(() -> Settings.setScreenAlwaysOn(stored));
            // Clearing locks from earlier rounds makes getLatestWakeLock report only what this
            // Countdown acquired, so mode 0 gives null.
            ShadowPowerManager.clearWakeLocks();
            ActivityController<Countdown> countdown = Robolectric.buildActivity(Countdown.class).setup();
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            if (mode == 0) {
                assertNull(lock);
                continue;
            }
            assertTrue(lock.isHeld());
            // WakeLock has no getter for its level, so the private mFlags field is read by
            // reflection.
            assertEquals(levels[mode], (int) ReflectionHelpers.getField(lock, "mFlags"));
            countdown.pause();
            assertFalse(lock.isHeld());
            CountdownView view = countdown.get().findViewById(R.id.countdownView);
            // Drawing clears the dirty flag; waiting one redraw delay while paused must leave it
            // clear, and the same wait after resume must set it again, so the periodic redraw runs
            // only while the activity is in front.
            CountdownViewTest.draw(view);
            ShadowLooper.idleMainLooper(Settings.getDelay(), TimeUnit.MILLISECONDS);
            assertFalse(view.isDirty());
            countdown.resume();
            ShadowLooper.idleMainLooper(Settings.getDelay(), TimeUnit.MILLISECONDS);
            assertTrue(view.isDirty());
        }
    }

    @Test
    public void eitherPromptButtonKeepsThePromptAwayAtTheNextStart() {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // An empty preference file counts as a first run, so setup shows the prompt.
            stored().edit().clear().commit();
            ActivityController<Countdown> countdown = Robolectric.buildActivity(Countdown.class).setup();
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            // The prompt cannot be cancelled with back, leaving its buttons as the only way out.
            assertFalse(shadowOf(prompt).isCancelable());
            prompt.getButton(button).performClick();
            // Runs the dismissal and any work the click posted to the main looper.
            ShadowLooper.idleMainLooper();
            assertFalse(prompt.isShowing());
            Intent next = shadowOf(countdown.get()).getNextStartedActivity();
            // Only the positive button must open the settings screen; after the negative one
            // nothing started, or something other than settings.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, next != null
                    && next.getComponent().getClassName().equals(SettingsDialog.class.getName()));

            // Neither a recreated activity nor a brand-new one may show another dialog, which
            // holds only if the click persisted the first run as done.
            int shown = ShadowDialog.getShownDialogs().size();
            countdown.recreate();
            Robolectric.buildActivity(Countdown.class).setup();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void settingsScreenEditsItsControlsAndCancelStoresNothing() {
        store(() -> {
            Settings.setSize(5);
            Settings.setSpacing(3);
            Settings.setMargin(4);
            Settings.setTimeStart(8 * H + 30 * 60);
            Settings.setTimeEnd(16 * H + 45 * 60);
            Settings.setScreenAlwaysOn(2);
        });
        // 14:07:30 UTC; the Now button below must take 14:07 and drop the seconds.
        SystemClock.setCurrentTimeMillis((14 * H + 7 * 60 + 30) * 1000L);
        SettingsDialog settings = openSettings();
        // The size seek bar holds size minus one: stored size 5 reads as progress 4, and progress
        // 9 below previews as 10.
        assertEquals(4, settings.tokenSizeSeekBar.getProgress());
        assertEquals("5", text(settings, R.id.SettingsTokenSizePreview));
        assertEquals("3", text(settings, R.id.SettingsTokenSpacingPreview));
        assertEquals("4", text(settings, R.id.SettingsMarginPreview));
        time(settings.timeStartTimePicker, 8, 30);
        time(settings.timeEndTimePicker, 16, 45);
        assertTrue(settings.timeStartTimePicker.is24HourView());
        assertEquals(2, settings.screenAlwaysOnSpinner.getSelectedItemPosition());

        ((SeekBar) settings.findViewById(R.id.SettingsTokenSizeSeekBar)).setProgress(9);
        assertEquals("10", text(settings, R.id.SettingsTokenSizePreview));
        settings.findViewById(R.id.SettingsNowButton).performClick();
        time(settings.timeStartTimePicker, 14, 7);

        // Defaults resets every control (previews 2, 2 and 1, period 09:00 to 17:00, screen mode
        // 1) but writes nothing, so Settings still reports the stored size 5.
        settings.findViewById(R.id.SettingsDefaultsButton).performClick();
        assertEquals("2", text(settings, R.id.SettingsTokenSizePreview));
        assertEquals("2", text(settings, R.id.SettingsTokenSpacingPreview));
        assertEquals("1", text(settings, R.id.SettingsMarginPreview));
        time(settings.timeStartTimePicker, 9, 0);
        time(settings.timeEndTimePicker, 17, 0);
        assertEquals(1, settings.screenAlwaysOnSpinner.getSelectedItemPosition());
        assertEquals(5, Settings.getSize());

        // Cancel finishes the screen and leaves the file as store wrote it, despite the size and
        // screen mode changed on the controls.
        settings.findViewById(R.id.SettingsCancelButton).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(5, stored().getInt("TOKEN_SIZE", -1));
        assertEquals(2, stored().getInt("SCREEN_ALWAYS_ON", -1));
    }

    @Test
    public void savedSettingsDriveTheGridAndScreenModeAtTheNextStart() {
        // 20:00 UTC, before the 22:00 start set below.
        SystemClock.setCurrentTimeMillis(20L * H * 1000);
        SettingsDialog settings = openSettings();
        // Progress 3 means token size 4, as the saved TOKEN_SIZE of 4 confirms below.
        settings.tokenSizeSeekBar.setProgress(3);
        settings.tokenSpacingSeekBar.setProgress(1);
        settings.marginSeekBar.setProgress(0);
        settings.timeStartTimePicker.setCurrentHour(22);
        // Start hour 22 and end hour 6 form an overnight period of 8 hours.
        settings.timeEndTimePicker.setCurrentHour(6);
        ((Spinner) settings.findViewById(R.id.settingsScreenModesSpinner)).setSelection(2);
        settings.findViewById(R.id.SettingsSaveButton).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(4, stored().getInt("TOKEN_SIZE", -1));

        // Clearing earlier locks makes the latest lock the one the new Countdown takes.
        ShadowPowerManager.clearWakeLocks();
        CountdownView view = CountdownViewTest.startAt(25 * H); // 01:00, three hours into the period
        assertEquals(8 * H, Settings.getPeriodLenght());
        // Each axis fits (extent - 4) / 5 + 1 tokens at a 5-pixel step, 3/8 of them are lit, and
        // each lit 4x4 token gives 16 green pixels; a 100x200 view would give 20 * 40 * 3 / 8 =
        // 300 tokens, so 4800 pixels.
        int tokens = ((view.getWidth() - 4) / 5 + 1) * ((view.getHeight() - 4) / 5 + 1) * 3 / 8;
        assertEquals(tokens * 16, CountdownViewTest.tokenPixels(CountdownViewTest.draw(view)));
        // The saved screen mode 2 makes the next start take a full wake lock.
        assertEquals(PowerManager.FULL_WAKE_LOCK, (int) ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
    }

    @Test
    public void loadFallsBackToDefaultsAndReadsTheFirstRunCode() {
        // TOKEN_SIZE -3 is rejected and margin and start are absent, so load keeps their defaults;
        // the stored end of 20:00 with the default 09:00 start gives an 11-hour period.
        stored().edit().putInt("TOKEN_SIZE", -3).putInt("TIME_END_KEY", 20 * H).putInt("IS_FIRST_RUN", 0).commit();
        Settings.LoadPreferences(app);
        assertEquals(Settings.DEFAULT_TOKEN_SIZE, Settings.getSize());
        assertEquals(Settings.DEFAULT_MARGIN, Settings.getMargin());
        assertEquals(Settings.DEFAULT_TIME_START, Settings.getTimeStart());
        assertEquals(11 * H, Settings.getPeriodLenght());
        // A stored IS_FIRST_RUN of 0 reads as a first run, and 2 as not.
        assertTrue(Settings.isFirstRun());
        stored().edit().putInt("IS_FIRST_RUN", 2).commit();
        Settings.LoadPreferences(app);
        assertFalse(Settings.isFirstRun());
    }
}
