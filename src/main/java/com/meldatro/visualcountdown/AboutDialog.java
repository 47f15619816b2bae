/*
 * Shows the about screen as its own activity, filled from the aboutdialog layout when it is
 * created.
 */
package com.meldatro.visualcountdown;

import android.app.Activity;
import android.os.Bundle;

public class AboutDialog extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutdialog);
	}
}
