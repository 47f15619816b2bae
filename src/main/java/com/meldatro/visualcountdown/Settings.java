/*
 * Holds the countdown's display and timing settings in static fields shared across the process,
 * and copies them to and from one SharedPreferences file. Times are seconds after midnight, and
 * setting either the start or the end recomputes the period length, so a range that ends earlier
 * than it starts wraps past DAY_END. LoadPreferences reads each key and passes it through the
 * matching setter, using the default when a value is missing. SavePreferences writes the current
 * values back and commits them. The getters return the built-in defaults until LoadPreferences has
 * run.
 */
package com.meldatro.visualcountdown;

import android.content.Context;
import android.content.SharedPreferences;

public final class Settings {

    public static final int DEFAULT_TOKEN_SIZE = 2;
    public static final int DEFAULT_TOKEN_SPACING = 2;
    public static final int DEFAULT_MARGIN = 1;
    public static final int DEFAULT_BACKGROUND_COLOR = android.graphics.Color.BLACK;
    public static final int DEFAULT_TOKEN_COLOR = android.graphics.Color.GREEN;
    public static final boolean DEFAULT_IS_FIRST_RUN = true;
    public static final int DEFAULT_SCREEN_ALWAYS_ON = 1;

    // CONSTANTS
    public static final int DEFAULT_TIME_START = 9 * 60 * 60; // 09:00 // TODO: parameterise me
    public static final int DEFAULT_TIME_END = 17 * 60 * 60; // 17:00 // TODO: parameterise me
    public static final int DAY_END = 24 * 60 * 60;  // 24:00 ( or rather 00:00 )

    private static String PREFERENCES_FILE_NAME = "VISUAL_COUNTDOWN_SETTINGS";
    private static String SIZE_KEY = "TOKEN_SIZE";
    private static String SPACING_KEY = "TOKEN_SPACING";
    private static String MARGIN_KEY = "MARGIN_KEY";
    private static String TIME_START_KEY = "TIME_START_KEY";
    private static String TIME_END_KEY = "TIME_END_KEY";
    private static String BACKGROUND_COLOR = "BACKGROUND_COLOR";
    private static String TOKEN_COLOR = "TOKEN_COLOR";
	private static String SCREEN_ALWAYS_ON_KEY = "SCREEN_ALWAYS_ON";
	private static String IS_FIRST_RUN = "IS_FIRST_RUN";
	
    /**
     * Stored under IS_FIRST_RUN once the first run is over. SavePreferences writes 0 while
     * firstRun is true, and LoadPreferences treats every other value as a first run, including a
     * missing key.
     */
    private static int FIRST_RUN_CODE = 2;
    /**
     * Neither LoadPreferences nor SavePreferences reads or writes delay or countdownDirection, so
     * these two keep their values only while the process lives.
     */
    private static int delay = 100;
    private static int size = DEFAULT_TOKEN_SIZE;
    private static int spacing = DEFAULT_TOKEN_SPACING;
    private static int margin = DEFAULT_MARGIN;
    private static int timeStart = DEFAULT_TIME_START;
    private static int timeEnd = DEFAULT_TIME_END;
    private static int background = DEFAULT_BACKGROUND_COLOR;
    private static int tokensColor = DEFAULT_TOKEN_COLOR;
    /**
     * Starts from the default times: 61200 - 32400 = 28800 seconds, or eight hours. After that
     * only calculatePeriodLength changes it.
     */
    private static int periodLenght = timeEnd - timeStart;
    private static int screenAlwaysOn = DEFAULT_SCREEN_ALWAYS_ON;  

    /** true = progress, false = countdown */
    private static boolean countdownDirection = true;    
    
    private static boolean firstRun = DEFAULT_IS_FIRST_RUN;

    public static boolean isFirstRun() {
		return firstRun;
	}

	public static void setFirstRun(boolean firstRun) {
		Settings.firstRun = firstRun;
	}
    
	public static int getScreenAlwaysOn() {
		return screenAlwaysOn;
	}

	public static void setScreenAlwaysOn(int screenAlwaysOn) {
		Settings.screenAlwaysOn = screenAlwaysOn;
	}
    
    public static boolean isCountdownDirectionProgress() {
		return countdownDirection;
	}

    /** true = progress, false = countdown */
	public static void setCountdownDirection(boolean countdownDirection) {
		Settings.countdownDirection = countdownDirection;
	}

    /**
     * An overnight range counts the rest of the day after the start plus the time up to the end.
     * Start 22:00 (79200) and end 06:00 (21600) give (86400 - 79200) + 21600 = 28800. Equal start
     * and end are not overnight and give 0.
     */
    private static void calculatePeriodLength() {
        if( IsOvernightPeriod() )
        {
            periodLenght = (DAY_END - timeStart) + timeEnd;
        }
        else
        {
            periodLenght = timeEnd - timeStart;
        }
    }

    /**
     * Only an end that is strictly earlier than the start counts as overnight.
     */
    public static boolean IsOvernightPeriod() {
        return timeEnd < timeStart;
    }

    public static int getPeriodLenght() {
        return periodLenght;
    }

    public static int getBackground() {
        return background;
    }

    public static void setBackground(int background) {
        Settings.background = background;
    }

    public static int getTokensColor() {
        return tokensColor;
    }

    public static void setTokensColor(int tokensColor) {
        Settings.tokensColor = tokensColor;
    }

    public static int getMargin() {
        return margin;
    }

    public static void setMargin(int margin) {
        Settings.margin = margin;
    }

    public static int getSpacing() {
        return spacing;
    }

    public static void setSpacing(int spacing) {
        Settings.spacing = spacing;
    }

    public static int getSize() {
        return size;
    }

    public static void setSize(int size) {
        Settings.size = size;
    }

    public static int getTimeStart() {
        return timeStart;
    }

    public static void setTimeStart(int timeStart) {
        Settings.timeStart = timeStart;
        // The length is recomputed on each change, so getPeriodLenght always matches the current
        // start and end.
        calculatePeriodLength();
    }

    public static int getTimeEnd() {
        return timeEnd;
    }

    public static void setTimeEnd(int timeEnd) {
        Settings.timeEnd = timeEnd;
        calculatePeriodLength();
    }


    public static int getDelay() {
        return delay;
    }

    public static void setDelay(int delay) {
        Settings.delay = delay;
    }

    public static void LoadPreferences(Context context){
        SharedPreferences preferences = context.getSharedPreferences( PREFERENCES_FILE_NAME, Context.MODE_WORLD_READABLE );

        // Each int key is read with -1 as the missing marker, so a missing key or any stored
        // negative value falls back to the default.
        int value = preferences.getInt( SIZE_KEY, -1 );
        setSize( value < 0 ? DEFAULT_TOKEN_SIZE : value );

        value = preferences.getInt( MARGIN_KEY, -1 );
        setMargin( value < 0 ? DEFAULT_MARGIN : value );

        value = preferences.getInt( SPACING_KEY, -1 );
        setSpacing( value < 0 ? DEFAULT_TOKEN_SPACING : value );

        value = preferences.getInt( TIME_START_KEY, -1 );
        // The start is set before the end, so the length is first computed from the new start and
        // the old end; the setTimeEnd call that follows leaves the correct length.
        setTimeStart( value < 0 ? DEFAULT_TIME_START : value );

        value = preferences.getInt( TIME_END_KEY, -1 );
        setTimeEnd( value < 0 ? DEFAULT_TIME_END : value );
        
        // Colors are ARGB ints, and opaque ones are negative, so only a missing key takes the
        // default.
        setTokensColor( preferences.getInt( TOKEN_COLOR, DEFAULT_TOKEN_COLOR ) );

        setBackground( preferences.getInt( BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR ) );
        
        value = preferences.getInt( SCREEN_ALWAYS_ON_KEY, -1 );
        setScreenAlwaysOn( value < 0 ? DEFAULT_SCREEN_ALWAYS_ON : value );
        
        value = preferences.getInt( IS_FIRST_RUN, -1 );
        // Only a stored FIRST_RUN_CODE ends first-run mode. A missing key (-1) or the 0 written
        // while firstRun was true keeps it on.
        setFirstRun( ( value == FIRST_RUN_CODE ) ? false : true );
    }
    

    
    public static void SavePreferences(Context context){
        SharedPreferences preferences = context.getSharedPreferences( PREFERENCES_FILE_NAME, Context.MODE_WORLD_READABLE );
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt( SIZE_KEY, getSize() );
        editor.putInt( MARGIN_KEY, getMargin() );
        editor.putInt( SPACING_KEY, getSpacing() );
        editor.putInt( TIME_START_KEY, getTimeStart() );
        editor.putInt( TIME_END_KEY, getTimeEnd() );
        editor.putInt( TOKEN_COLOR, getTokensColor() );
        editor.putInt( BACKGROUND_COLOR, getBackground() );   
        editor.putInt( SCREEN_ALWAYS_ON_KEY, getScreenAlwaysOn() );
        // Stored as an int so that LoadPreferences can decode it by comparing it with
        // FIRST_RUN_CODE.
        editor.putInt( IS_FIRST_RUN, isFirstRun() ? 0 : FIRST_RUN_CODE  );        
        // commit writes the edits synchronously before SavePreferences returns.
        editor.commit();        
    }


}
