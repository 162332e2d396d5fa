/*
 * Edits the stored phone number and the sound and vibration switches kept in MivibexApplication.
 * onResume loads the stored values into the views. Checkbox changes are saved at once, while the
 * phone number is saved when the field loses focus or an editor action fires.
 */
package com.mivibex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class SetttingActivity extends Activity {

	EditText phoneNoInput;
	private CheckBox soundCheckBox = null;
	private CheckBox vibratorCheckBox = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settting);
		
		phoneNoInput = (EditText)findViewById(R.id.phoneNo);
		
		phoneNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Saving on focus loss also catches edits the user leaves without pressing the
				// keyboard action key.
				if (phoneNoInput.hasFocus() == false) {
					updatePhoneNo();
					
				}
			}
		});
		
		phoneNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				updatePhoneNo(); 
				return false;
			}
		});
		
		soundCheckBox = (CheckBox)findViewById(R.id.check_sound);
		vibratorCheckBox = (CheckBox)findViewById(R.id.check_virator);
		
		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				MivibexApplication app = MivibexApplication.getInstance();
				app.savePlaySound(isChecked);
			}
		});
		
		vibratorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				MivibexApplication app = MivibexApplication.getInstance();
				app.savePlayVibrator(isChecked);
			}
		});
	}
	
	@Override
	protected void onResume() {		
		super.onResume();	
		
		MivibexApplication app = MivibexApplication.getInstance();
		String phoneNO = app.getPhoneNo();
		phoneNoInput.setText(phoneNO);
		
		// The listeners are already set, so a box whose state changes here fires its listener and
		// saves the value it just loaded.
		soundCheckBox.setChecked(app.isPlaySound());
		vibratorCheckBox.setChecked(app.isPlayVibrator());
	}
	
	public void updateServerIP() {
		
	}
	
	/**
	 * Writes only when the text differs from the stored number, so repeated focus and action
	 * events do not save it again.
	 */
	public void updatePhoneNo() {
		MivibexApplication app = MivibexApplication.getInstance();
		String savedPhone = app.getPhoneNo();
		String inputPhone = phoneNoInput.getText().toString();
		if (savedPhone.equals(inputPhone) == false) {
			app.savePhoneNo(inputPhone);
		}
	}
	
}
