/*
 * Checks what CountdownView paints by rendering it into a bitmap and counting pure green pixels,
 * each lit token adding four. Helpers store a period through Settings, set the clock and start
 * Countdown; tests compare the count with the share of the period passed or left, check the faded
 * next token, the done message outside the period and an overnight period, and compare a redraw
 * from the view's cache with a fresh full draw. AppJobsTest and StartTest reuse these helpers.
 */
package com.meldatro.visualcountdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The countdown grid: default token size 2, spacing 2 and margin 1, so a token takes 4 pixels. */
@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {
    private static final int H = 3600;

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void progressDirection() {
        // Tests switch the direction to time left through Settings, so it is reset to time passed
        // for whichever test runs next.
        Settings.setCountdownDirection(true);
    }

    /** Stores settings as the settings screen would, with the first run done. */
    static void store(Runnable change) {
        Context app = RuntimeEnvironment.getApplication();
        // Loading first keeps every setting the change leaves alone at its stored value, and
        // marking the first run done keeps the prompt from opening when Countdown starts.
        Settings.LoadPreferences(app);
        change.run();
        Settings.setFirstRun(false);
        Settings.SavePreferences(app);
    }

    static void storePeriod(int start, int end) {
        store(() -> {
            Settings.setTimeStart(start);
            Settings.setTimeEnd(end);
        });
    }

    static CountdownView startAt(int secondOfDay) {
        // With the zone at UTC, seconds since the epoch read as time of day, and values past 24
        // hours fall on the next day: 25 * H is 01:00.
        SystemClock.setCurrentTimeMillis(secondOfDay * 1000L);
        return Robolectric.buildActivity(Countdown.class).setup().get().findViewById(R.id.countdownView);
    }

    static Bitmap draw(CountdownView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int tokenPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == Color.GREEN) count++;
        return count;
    }

    /** Tokens the grid holds for the view's size. */
    static int maxTokens(CountdownView view) {
        // Each axis holds (extent - 4) / 4 + 1 tokens at a 4-pixel step; 100 pixels give 25.
        return ((view.getWidth() - 4) / 4 + 1) * ((view.getHeight() - 4) / 4 + 1);
    }

    @Test
    public void gridShowsTimePassedWithTheNextTokenFaded() {
        storePeriod(9 * H, 17 * H);
        CountdownView view = startAt(10 * H + 5);
        // At 10:00:05 in a 09:00 to 17:00 period 3605 of 28800 seconds have passed; with 800
        // tokens, on = 800 * 3605 / 28800 = 100 after integer division.
        int passed = H + 5, max = maxTokens(view), on = max * passed / (8 * H);
        Bitmap grid = draw(view);
        assertEquals(on * 4, tokenPixels(grid));
        int perLine = (view.getWidth() - 4) / 4 + 1;
        // Token number on, counted from 0, sits at column on % perLine and row on / perLine; one
        // pixel in from its corner its green level must equal the dropped fraction times 255,
        // about 35 in the example above, within 1 for rounding.
        int faded = Color.green(grid.getPixel(on % perLine * 4 + 1, on / perLine * 4 + 1));
        assertEquals((int) (((float) max * passed / (8 * H) - on) * 255), faded, 1);
        // The corner pixel lies outside every token and stays black.
        assertEquals(Color.BLACK, grid.getPixel(0, 0));
    }

    @Test
    public void tickRedrawsFromTheCacheToTheNewCountInEitherDirection() {
        storePeriod(9 * H, 17 * H);
        CountdownView view = startAt(10 * H);
        draw(view);
        for (int hour = 12; hour <= 14; hour += 2) { // passed 3/8 rising, then left 3/8 falling
            SystemClock.setCurrentTimeMillis(hour * H * 1000L);
            // Waiting one redraw delay lets the view's tick run and mark it dirty.
            ShadowLooper.idleMainLooper(Settings.getDelay(), TimeUnit.MILLISECONDS);
            assertTrue(view.isDirty());
            Bitmap redrawn = draw(view);
            assertEquals(maxTokens(view) * 3 / 8 * 4, tokenPixels(redrawn));
            // setFreshDraw forces a full repaint, so matching it shows the cached redraw reached
            // the same picture.
            view.setFreshDraw();
            assertTrue(redrawn.sameAs(draw(view)));
            // With time left counted, 14:00 leaves 3 of 8 hours and so gives 3/8 again in the next
            // round, which starts from a fresh full draw.
            Settings.setCountdownDirection(false);
            view.setFreshDraw();
            draw(view);
        }
    }

    @Test
    public void outsideThePeriodShowsTheDoneMessage() {
        storePeriod(9 * H, 17 * H);
        CountdownView view = startAt(10 * H);
        draw(view);
        // 18:00 is after the 17:00 end.
        SystemClock.setCurrentTimeMillis(18L * H * 1000);
        Bitmap done = draw(view);
        // Every non-black pixel must lie in a band from 20 pixels above to 5 below height / 2 -
        // 25, and more than 100 of them show the text was drawn.
        int mid = view.getHeight() / 2 - 25, text = 0;
        for (int y = 0; y < view.getHeight(); y++)
            for (int x = 0; x < view.getWidth(); x++)
                if (done.getPixel(x, y) != Color.BLACK) {
                    assertTrue(y > mid - 20 && y <= mid + 5);
                    text++;
                }
        assertTrue(text > 100);
        // The message must look the same after a fresh draw and with time left counted.
        view.setFreshDraw();
        assertTrue(done.sameAs(draw(view)));
        Settings.setCountdownDirection(false);
        view.setFreshDraw();
        assertTrue(done.sameAs(draw(view)));
    }

    @Test
    public void overnightPeriodCountsTimePassedOverMidnight() {
        storePeriod(22 * H, 6 * H);
        // 22:00 to 06:00 wraps midnight: 2 hours before it plus 6 after.
        assertEquals(8 * H, Settings.getPeriodLenght());
        // 01:00 is 3 hours into the period that began the evening before, and 23:00 below is 1
        // hour in.
        CountdownView view = startAt(H);
        assertEquals(maxTokens(view) * 3 / 8 * 4, tokenPixels(draw(view)));
        SystemClock.setCurrentTimeMillis(23L * H * 1000);
        assertEquals(maxTokens(view) / 8 * 4, tokenPixels(draw(view)));
        SystemClock.setCurrentTimeMillis(36L * H * 1000); // the clock only moves on: noon, next day
        view.setFreshDraw();
        // At noon the next day the period is over, so the first token's spot stays black.
        assertEquals(Color.BLACK, draw(view).getPixel(1, 1));
    }
}
