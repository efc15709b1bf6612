/*
 * Shows a QA settings panel with one checkbox that toggles whether a QA ad manifest is used. On
 * creation it inflates its layout, reads the stored boolean from the app's default shared
 * preferences and checks the box to match. A tap on the container or on the checkbox flips the
 * in-memory flag. onQAPrefUseAdManifestChanged then tells the optional listener and commits the
 * new value.
 */
package com.garrobex.mobile.core.qa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garrobex.mobile.core.R;

/**
 * QA preferences view. 
 */
//////////////////////////////////////////////////////////////////////////////////////
// Public Classes
//////////////////////////////////////////////////////////////////////////////////////

public class QAPreferencesLayout extends LinearLayout  {
	LinearLayout mPrefsLayout;
	SharedPreferences mSharedPrefs;
	
	/**
	 * In-memory copy of the stored flag; both click paths toggle it, and it must stay in step with
	 * the checkbox's checked state.
	 */
	boolean mUseQAAdManifest;

	//////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////////////////////
	public QAPreferencesLayout(Context ctx) {
		super(ctx);	
		init(ctx);
	}

	public QAPreferencesLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}
	
	private void init(Context ctx) {
		// init
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.qa_preferences_layout, this);

		// Uses the application context, so the same default preferences file is read whatever
		// context the view was built with.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

		//getting values from preferences
		mUseQAAdManifest = mSharedPrefs.getBoolean(QAPreferencesConstants.QA_PREFERENCES_USE_QAADMANIFEST, QAPreferencesConstants.QA_PREFERENCES_USE_QAADMANIFEST_DEF_VALUE);

		//ad manifest
		mPrefsLayout = (LinearLayout) findViewById(R.id.qaPrefsContainer);
		// A tap on the container does not change the checkbox by itself, so the box is set to the
		// new flag value here.
		mPrefsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox AdManifestCheckboxView = (CheckBox) mPrefsLayout.findViewById(R.id.adManifestcheckBox);
				mUseQAAdManifest = !mUseQAAdManifest;
				AdManifestCheckboxView.setChecked(mUseQAAdManifest);
				onQAPrefUseAdManifestChanged();
			}
		});
		
		CheckBox AdManifestCheckboxView = (CheckBox)mPrefsLayout.findViewById(R.id.adManifestcheckBox);
		// The CheckBox toggles its own checked state on a tap, so only the flag is flipped here.
		AdManifestCheckboxView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mUseQAAdManifest = !mUseQAAdManifest;
				onQAPrefUseAdManifestChanged();
			}
		});
		// Starts the checkbox in the state that was read from preferences.
		AdManifestCheckboxView.setChecked(mUseQAAdManifest);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public Interfaces
	//////////////////////////////////////////////////////////////////////////////////////
	
	public interface QAPreferencesListenerInterface {
		/**
		 * Receives the preference key and the new value after each toggle.
		 */
		void onPrefChanged(String prefKey, boolean prefValue);
	}
		
	//////////////////////////////////////////////////////////////////////////////////////
	// Private Members
	//////////////////////////////////////////////////////////////////////////////////////
	
	private QAPreferencesListenerInterface mOnPrefChangedListener;
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	//////////////////////////////////////////////////////////////////////////////////////
	
	public void setOnPrefChangedListener(QAPreferencesListenerInterface aPrefChangedListener) {
		// Holds one listener at a time; a new call replaces it, and null turns notifications off.
		mOnPrefChangedListener = aPrefChangedListener;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////////////////////////////////////
	
	private void onQAPrefUseAdManifestChanged() {
		// The listener is told before the value is saved.
		if (mOnPrefChangedListener != null) {
			mOnPrefChangedListener.onPrefChanged(QAPreferencesConstants.QA_PREFERENCES_USE_QAADMANIFEST, mUseQAAdManifest);
		}
		
		// saving changes to shared preferences
		if (mSharedPrefs != null) {
			SharedPreferences.Editor prefEditor = mSharedPrefs.edit();
			prefEditor.putBoolean(QAPreferencesConstants.QA_PREFERENCES_USE_QAADMANIFEST, mUseQAAdManifest);
			// commit writes to storage synchronously, on the calling thread.
			prefEditor.commit();
		}
	}
}
