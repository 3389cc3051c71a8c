/*
 * Opens SettingsActivity with a plain Intent, finds its PreferenceFragment by tag, then changes
 * the map type and the miles checkbox. AppUtils must read each change at once. After the first
 * activity is destroyed, a newly opened one must show the same choices, so they have to be
 * persisted rather than held in the destroyed objects.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen as the main screen's settings item starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() runs create, start and resume, so the fragment is attached by the time the caller
     * looks it up.
     */
    private ActivityController<SettingsActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private PreferenceFragment fragment(SettingsActivity a) {
        // Relies on SettingsActivity adding its fragment under this tag; any other tag gives null
        // and a NullPointerException at the caller's next call.
        return (PreferenceFragment) a.getFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT_TAG");
    }

    @Test
    public void chosenMapTypeAndMilesReachAppUtilsAndSurviveReopening() {
        ActivityController<SettingsActivity> c = open();
        // Pausing and resuming before editing checks that the preferences still take changes after
        // the activity comes back.
        c.pause().resume();
        SettingsActivity a = c.get();
        ListPreference type = (ListPreference) fragment(a).findPreference("map_type_preference");
        // Value "2" is the entry whose summary reads Satellite and which AppUtils maps to
        // MAP_TYPE_SATELLITE.
        type.setValue("2");
        assertEquals("Satellite", type.getSummary().toString());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, AppUtils.getMapType(a));
        // The test locale is en-US, so miles are ticked until chosen otherwise.
        CheckBoxPreference miles = (CheckBoxPreference) fragment(a).findPreference("my_checkbox_preference");
        miles.setChecked(false);
        // With miles unchecked the multiplier is exactly 1, so the allowed delta is zero.
        assertEquals(1F, AppUtils.getDistanceMultiplier(a), 0F);
        // Destroying the first activity before reopening means the second one sees only what was
        // saved.
        c.pause().stop().destroy();

        SettingsActivity again = open().get();
        type = (ListPreference) fragment(again).findPreference("map_type_preference");
        assertEquals("Satellite", type.getSummary().toString());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, AppUtils.getMapType(again));
        assertFalse(((CheckBoxPreference) fragment(again).findPreference("my_checkbox_preference")).isChecked());
    }
}
