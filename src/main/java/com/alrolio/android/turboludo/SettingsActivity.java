package com.alrolio.android.turboludo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The six on/off settings, kept in the default shared preferences under the keys that
 * MainActivity.checkPref reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
