/*
 * Checks the defaults of a fresh WeatherSharedPreferences in this package: version V.01.01, auto
 * location off, a 180 refresh interval, and -1 for no selected location. It also checks that the
 * saved units, location id and interval are read back by a second instance over the same context.
 */
package com.vallalor.common.weather.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherSharedPreferencesTest {

    @Test
    public void settingsKeepTheirValuesAndDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherSharedPreferences preferences = new WeatherSharedPreferences(context);
        assertEquals("V.01.01", preferences.getVersionPreference());
        assertFalse(preferences.getAutoLocationPreference());
        assertEquals(180, preferences.getRefreshIntervalPreference());
        assertEquals(-1, preferences.getSelectedLocationId());

        // values()[1] picks the second unit constant by position, and the new instance below means
        // the values must come from storage rather than from fields.
        preferences.saveTemperatureUnitsPreference(WeatherSharedPreferences.TemperatureUnits.values()[1]);
        preferences.saveSelectedLocationPreference(42);
        preferences.saveRefreshIntervalPreference(60);
        WeatherSharedPreferences again = new WeatherSharedPreferences(context);
        assertEquals(WeatherSharedPreferences.TemperatureUnits.values()[1], again.getTemperatureUnitsPreference());
        assertEquals(42, again.getSelectedLocationId());
        assertEquals(60, again.getRefreshIntervalPreference());
    }
}
