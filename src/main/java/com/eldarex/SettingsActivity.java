/*
 * Shows the settings screen by placing SettingsFragment under a fixed tag, and keeps derived
 * preferences in step with the user's choices. On creation it starts listening for preference
 * changes and sets the miles checkbox from the current distance multiplier. Changes to the map
 * type list and to that checkbox are rewritten as the int and float keys that AppUtils reads. The
 * listener is removed in onDestroy.
 */
package com.eldarex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

public class SettingsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment(), "SETTINGS_FRAGMENT_TAG").commit();

		SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is registered before the checkbox commit, so when that commit changes the
		// value, the listener stores the matching distanceType straight away.
		sharePrefs.registerOnSharedPreferenceChangeListener(this);
		float distanceType = AppUtils.getDistanceMultiplier(this);

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("my_checkbox_preference", distanceType == 1.609344F);
		editor.commit();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key != null && key.equals("map_type_preference")) {
			// AppUtils.getMapType reads the chosen GoogleMap type as the int "mapType".
			prefs.edit().putInt("mapType", Integer.parseInt(prefs.getString(key, "1"))).apply();
			try {
				SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG");
				ListPreference pref = (ListPreference) fragment.findPreference("map_type_preference");
				pref.setSummary(pref.getEntry());
			} catch (Exception ex) {
			}
		} else if ("my_checkbox_preference".equals(key)) {
			// AppUtils.getDistanceMultiplier reads "distanceType": 1.609344 with miles, else 1.
			prefs.edit().putFloat("distanceType", prefs.getBoolean(key, false) ? 1.609344F : 1F).apply();
		}
	}
}
