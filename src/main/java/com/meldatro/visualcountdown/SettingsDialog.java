/*
 * Lets the user edit token size, spacing, margin, start and end times and screen mode, holding the
 * changes in widgets until Save is pressed. Each resume refills the widgets from Settings, so
 * edits that were not saved give way to the stored values. Moving a seek bar only refreshes the
 * number labels. Save copies every widget into Settings as seconds after midnight, persists them
 * with SavePreferences and closes the activity; Defaults and Now change the widgets only.
 */
package com.meldatro.visualcountdown;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Serves as the listener for the three seek bars and the four buttons, and onClick tells the
 * buttons apart by which view was clicked.
 */
public class SettingsDialog extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	SeekBar tokenSizeSeekBar;
	TextView tokenSizePreview;
	SeekBar tokenSpacingSeekBar;
	TextView tokenSpacingPreview;
	SeekBar marginSeekBar;
	TextView marginPreview;
	TimePicker timeStartTimePicker;
	TimePicker timeEndTimePicker;
	Button saveButton;
	Button cancelButton;
	Button defaultsButton;
	Button nowButton;
	Spinner screenAlwaysOnSpinner;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsdialog);

		tokenSizeSeekBar = (SeekBar) findViewById(R.id.SettingsTokenSizeSeekBar);
		tokenSizePreview = (TextView) findViewById(R.id.SettingsTokenSizePreview);
		tokenSpacingSeekBar = (SeekBar) findViewById(R.id.SettingsTokenSpacingSeekBar);
		tokenSpacingPreview = (TextView) findViewById(R.id.SettingsTokenSpacingPreview);
		marginSeekBar = (SeekBar) findViewById(R.id.SettingsMarginSeekBar);
		marginPreview = (TextView) findViewById(R.id.SettingsMarginPreview);
		timeStartTimePicker = (TimePicker) findViewById(R.id.SettingsTimeStartTimePicker);
		timeEndTimePicker = (TimePicker) findViewById(R.id.SettingsTimeEndTimePicker);
		saveButton = (Button) findViewById(R.id.SettingsSaveButton);
		cancelButton = (Button) findViewById(R.id.SettingsCancelButton);
		defaultsButton = (Button) findViewById(R.id.SettingsDefaultsButton);
		nowButton = (Button) findViewById(R.id.SettingsNowButton);
		screenAlwaysOnSpinner = (Spinner) findViewById(R.id.settingsScreenModesSpinner);

		tokenSizeSeekBar.setOnSeekBarChangeListener(this);
		tokenSpacingSeekBar.setOnSeekBarChangeListener(this);
		marginSeekBar.setOnSeekBarChangeListener(this);

		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		defaultsButton.setOnClickListener(this);
		nowButton.setOnClickListener(this);

        // The 24-hour view keeps picker hours in the 0-23 form that is read from Settings and
        // written back to it.
        timeEndTimePicker.setIs24HourView(true);
        timeStartTimePicker.setIs24HourView(true);		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Controls are set before the labels are rebuilt, because the labels are read from the
		// seek bar positions.
		SetValuesFromConfiguration();
		UpdateLabelsFromControls();
	}
	
	private void UpdateLabelsFromControls() {
		// Size shows progress + 1 because the size bar counts from 0 for size 1; spacing and
		// margin show the position as it is.
		tokenSizePreview.setText("" + (tokenSizeSeekBar.getProgress() + 1));
		tokenSpacingPreview.setText("" + tokenSpacingSeekBar.getProgress());
		marginPreview.setText("" + marginSeekBar.getProgress());
	}

	
	private void SetValuesFromConfiguration() {
    	tokenSizeSeekBar.setProgress( Settings.getSize() - 1 ); // sliders are 0 indexed
    	tokenSpacingSeekBar.setProgress( Settings.getSpacing() );
    	marginSeekBar.setProgress( Settings.getMargin() );
    	// Seconds are split into hours and minutes. 63000 gives 63000 / 3600 = 17 and (63000 / 60)
    	// % 60 = 30, which is 17:30; any leftover seconds are dropped.
    	timeStartTimePicker.setCurrentHour( Settings.getTimeStart() / ( 60 * 60 ) );
    	timeStartTimePicker.setCurrentMinute( ( Settings.getTimeStart() / 60 ) % 60 );
    	timeEndTimePicker.setCurrentHour( Settings.getTimeEnd() / ( 60 * 60 ) );
    	timeEndTimePicker.setCurrentMinute( ( Settings.getTimeEnd() / 60 ) % 60 );
    	// The stored int is used as the spinner position, and Save stores the position back the
    	// same way.
    	screenAlwaysOnSpinner.setSelection( Settings.getScreenAlwaysOn() );
	 }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Any change, whether by the user or by setProgress, rebuilds all three labels.
		UpdateLabelsFromControls();
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	@Override
	public void onClick(View v) {

		if(v.equals(saveButton))
		{
			Settings.setSize( tokenSizeSeekBar.getProgress() + 1 );
			Settings.setMargin( marginSeekBar.getProgress() );
			Settings.setSpacing( tokenSpacingSeekBar.getProgress() );
			// Hours and minutes become seconds again: 17:30 gives 17 * 3600 + 30 * 60 = 63000. An
			// end earlier than the start is kept, and Settings treats it as an overnight range.
			Settings.setTimeStart( timeStartTimePicker.getCurrentHour() * ( 60 * 60 ) + timeStartTimePicker.getCurrentMinute() * 60 );
			Settings.setTimeEnd( timeEndTimePicker.getCurrentHour() * ( 60 * 60 ) + timeEndTimePicker.getCurrentMinute() * 60);
			Settings.setScreenAlwaysOn( screenAlwaysOnSpinner.getSelectedItemPosition() );
			
			// The values must be in Settings before this call, because SavePreferences reads them
			// through the getters.
			Settings.SavePreferences( this );
			
			finish();
		}
		else if(v.equals(cancelButton))
		{
			finish();
		}
		else if(v.equals(defaultsButton))
		{
			// Defaults reset only the widgets; nothing reaches Settings or storage unless Save is
			// pressed afterwards.
			tokenSizeSeekBar.setProgress( Settings.DEFAULT_TOKEN_SIZE - 1 ); // sliders are 0 indexed
	    	tokenSpacingSeekBar.setProgress( Settings.DEFAULT_TOKEN_SPACING );
	    	marginSeekBar.setProgress( Settings.DEFAULT_MARGIN );
	    	// 9:00 and 17:00 give the same seconds as Settings.DEFAULT_TIME_START and
	    	// DEFAULT_TIME_END.
	    	timeStartTimePicker.setCurrentHour( 9 ); // TODO: make me a constant
	    	timeStartTimePicker.setCurrentMinute( 0 ); // TODO: make me a constant
	    	timeEndTimePicker.setCurrentHour( 17 ); // TODO: make me a constant
	    	timeEndTimePicker.setCurrentMinute( 0 ); // TODO: make me a constant
	    	screenAlwaysOnSpinner.setSelection( Settings.DEFAULT_SCREEN_ALWAYS_ON );

	    	UpdateLabelsFromControls();
		}
		else if(v.equals( nowButton ) )
		{
			// Only the start picker moves to the current local hour and minute; the end time and
			// the seek bars stay as they are.
			Time time = new Time();
			time.setToNow();
			timeStartTimePicker.setCurrentHour( time.hour );
			timeStartTimePicker.setCurrentMinute( time.minute );
		}
	}

}
