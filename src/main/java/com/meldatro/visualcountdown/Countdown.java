package com.meldatro.visualcountdown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;

public class Countdown extends Activity {
    private Handler mHandler = new Handler();
    private CountdownView countdownView;
    private PowerManager.WakeLock wakeLock;
    
    private Intent settingsDialog;
    private Intent aboutDialog;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // generate the view
        this.countdownView = (CountdownView) findViewById(R.id.countdownView);
        // prepare dialogs
        this.settingsDialog = new Intent(this,SettingsDialog.class);
        this.aboutDialog = new Intent(this,AboutDialog.class);
        // read settings from preferences
        Settings.LoadPreferences(this);
        // show about / prompt to settings
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.aboutText)
    	       .setCancelable(false)
    	       .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    Settings.setFirstRun(false);
                    Settings.SavePreferences(Countdown.this);
            		// Request code 1 is shared with the menu launches; no result handling is shown
            		// here.
            		startActivityForResult(settingsDialog, 1);
               }
           })
    	       .setNegativeButton("Dissmis", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    Settings.setFirstRun(false);
                    Settings.SavePreferences(Countdown.this);
                    dialog.cancel();
               }
           });
    	AlertDialog alert = builder.create();
       // The prompt is shown only while the first-run flag is set. Either button clears the flag,
       // and the dialog cannot be cancelled by other means.
       if(Settings.isFirstRun()) alert.show();
    }
    /*
     *  activity comes to the foreground: redraw and apply screen mode
     */
    @Override
    protected void onResume() {
    	super.onResume();
		// The screen mode or colours may have changed while paused, so the next onDraw repaints
		// everything instead of patching from the cached position.
		countdownView.setFreshDraw();
		// start periodic redraw
		mHandler.postDelayed(mUpdateTimeTask, Settings.getDelay());
		
    	// screen always on?
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// Mode 0, or any value other than 1 or 2, takes no wake lock and leaves the screen free to
    	// turn off.
    	switch(Settings.getScreenAlwaysOn()){
    	case 1:	// screen always on
    		// A new lock is created on every resume; onPause releases the held one, so each resume
    		// and pause pair holds at most one lock.
    		this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        	wakeLock.acquire();
    		break;
		case 2:	//screen and cpu always ON
			this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag2");
			wakeLock.acquire();
			break;    	
    	}
    }

    /*
     *  activity leaves the foreground: release the wake lock
     */ 
	protected void onPause() {
		super.onPause();
		// stop periodic redraw; onResume starts it again
		mHandler.removeCallbacks(mUpdateTimeTask);
    	// wakeLock stays null until a mode that takes a lock has been used, and isHeld guards
    	// against releasing twice.
    	if(wakeLock != null && wakeLock.isHeld()){
    		wakeLock.release();
    	}
	}

    /*
     * Generate app context menu
     */
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contextmenu, menu);

        return true;
    }

    /*
     * Handle menu item selection
     */
    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
    	switch (item.getItemId()) {
        	case R.id.settings:
        		startActivityForResult(this.settingsDialog, 1);
        		break;
        	case R.id.about:
        		startActivityForResult(this.aboutDialog, 1);
        		break;
    	}
    	// Returns true for every item, including unknown ids, so they count as handled.
    	return true;
    }

    /*
     *  Periodic redraw runnable
     */
    private Runnable mUpdateTimeTask = new Runnable() {
    	// Re-posts itself after each redraw, so one post in onResume keeps the view refreshing
    	// until onPause removes it. The delay is read on every tick, so a changed delay setting
    	// applies from the next tick.
    	public void run() {
    		countdownView.invalidate();
    		mHandler.postDelayed(this, Settings.getDelay());
    	}
    };
    
}
