/*
 * Loads the preference screen from its XML resource, and offers a static check of the storage
 * state that needs no activity instance.
 */
package com.zalrovo.phrasestranslate;

import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;

/**
 * Shows res/xml/preferences.xml: the speech provider and whether fetched sounds are stored.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate, which sets up the preference manager this call uses.
		addPreferencesFromResource(R.xml.preferences);
	}

	// true when external storage is mounted, so sound files can be stored there
	public static boolean isSdPresent() {
		// Compared with equals against the one constant, so any other state, such as read-only
		// mounting, gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
