/*
 * Loads the preference screen from XML and sets the map type list's summary to its chosen entry.
 * Any failure during that lookup is ignored, and the summary stays as declared.
 */
package com.eldarex;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

public final class SettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_switch);

		try {
			SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG");
			ListPreference pref = (ListPreference) fragment.findPreference("map_type_preference");
			pref.setSummary(pref.getEntry());
		} catch (Exception ex) {
		}
	}
}
