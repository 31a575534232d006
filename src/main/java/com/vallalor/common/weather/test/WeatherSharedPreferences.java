/*
 * Reads and writes the weather service's user settings. Every preference value goes to
 * Settings.System through the ContentResolver, with a default supplied on each read. The private
 * SharedPreferences file holds only the schema version, which the constructor checks, and it is
 * the only store that removePreference touches. Booleans are stored as 1 or 0, and enums as their
 * ordinal.
 */
package com.vallalor.common.weather.test;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.vallalor.common.util.Log;

public class WeatherSharedPreferences {

    /**
     * Stored by ordinal, so reordering or inserting constants changes what already-saved numbers
     * mean; the same holds for DistanceUnits and AutolocationEngines.
     */
    public enum TemperatureUnits {
        Celsius,
        Fahrenheit
    }
    private static final TemperatureUnits DEFAULT_TEMPERATUREUNITS = TemperatureUnits.Celsius;

    public  enum DistanceUnits {
        kilometers,
        miles
    }
    private static final DistanceUnits DEFAULT_DISTANCEUNITS = DistanceUnits.kilometers;

    public  enum AutolocationEngines {
        Combain,
        AndroidAPI,
        GoogleAPI
    }
    private static final AutolocationEngines DEFAULT_AUTOLOCATIONENGINE = AutolocationEngines.Combain;

    private static final String TAG = "WeatherSharedPreferences";

    /**
     * Name of the private preferences file. Changing it opens a new empty file, whose missing
     * version makes initPreferencesVersion reset it.
     */
    private static final String WEATHERPREFERENCES = "WeatherPrefereneces";

    public static final String KEY_WEATHER_ONOFF = "WeatherService_pref_onoff_key";
    private static final boolean DEFAULT_ONOFF = false;

    public static final String KEY_WEATHER_PREFSVERSION = "WeatherService_pref_version_key";
    /**
     * Compared for exact equality in initPreferencesVersion, so any different string, older or
     * newer, clears the file.
     */
    private static final String VERSION = "V.01.01";

    public static final String KEY_WEATHER_TEMPERATUREUNITS = "WeatherService_pref_units_key";
    public static final String KEY_WEATHER_DISTANCEUNITS = "WeatherService_pref_distanceunits_key";
    public static final String KEY_WEATHER_AUTOLOCATION = "WeatherService_pref_autolocation_key";
    public static final String KEY_WEATHER_LOCATION = "WeatherService_pref_location_key";
    public static final String KEY_WEATHER_SELECTED_LOCATIONID = "WeatherService_pref_selected_locationid";

    /**
     * Returned when no location id has been saved.
     */
    private static final long DEFAULT_SELECTED_LOCATIONID = -1;

    public static final String KEY_WEATHER_MAXLOCATIONSINLIST = "WeatherService_pref_maxlocationsinlist";
    private static final int DEFAULT_MAXLOCATIONSINLIST = 4;

    public static final String KEY_CONDITIONSINLIST = "WeatherService_pref_conditionsinlist";
    private static final boolean DEFAULT_CONDITIONSINLIST = false;

    public static final String KEY_REFRESHINTERVAL = "WeatherService_pref_refreshinterval";
    private static final int DEFAULT_REFRESHINTEVAL = 180;

    public static final String KEY_AUTOLOCATIONENGINE = "WeatherService_pref_autolocationengine";

    private Context mContext;
    private SharedPreferences mPreferences;
    private ContentResolver mContentResolver;

    public WeatherSharedPreferences(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mPreferences = mContext.getSharedPreferences(WEATHERPREFERENCES, Context.MODE_PRIVATE);
        // Each change to this file logs its full contents.
        mPreferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                Log.d(TAG, preferences.getAll().toString());
            }
        });

        initPreferencesVersion();
    }

    /**
     * Resets the private file when its stored version is absent, as on first run, or differs from
     * VERSION. clear() is applied before the put in the same commit, so the file ends up holding
     * only the version key. Values in Settings.System are not touched by this reset.
     */
    private void initPreferencesVersion() {
        boolean bInit = false;
        String version = getVersionPreference();

        if (version == null)
            bInit = true;
        else {
            if (version.compareTo(VERSION) != 0)
                bInit = true;
        }

        if (true == bInit) {
            SharedPreferences.Editor edit = mPreferences.edit().clear();
            edit.putString(KEY_WEATHER_PREFSVERSION, VERSION);
            // commit writes synchronously, so the version is stored before the constructor
            // returns.
            edit.commit();
        }
    }


// Write ------------------------------------------------------------------------------------------

    public boolean saveOnOffPreference(boolean value) {
        // Each save returns the result of the Settings.System put. Writing system settings
        // requires the app to hold the permission to modify them.
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_ONOFF, value?1:0);
    }

    public boolean saveTemperatureUnitsPreference(TemperatureUnits value) {
        // For example, Fahrenheit is stored as 1.
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_TEMPERATUREUNITS, value.ordinal());
    }

    public boolean saveDistanceUnitsPreference(DistanceUnits value) {
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_DISTANCEUNITS, value.ordinal());
    }

    public boolean saveAutoLocationPreference(boolean value) {
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_AUTOLOCATION, value?1:0);
    }

    public boolean saveLocationNamePreference(String value) {
        return Settings.System.putString(mContentResolver, KEY_WEATHER_LOCATION, value);
    }

    public boolean saveSelectedLocationPreference(long id) {
        return Settings.System.putLong(mContentResolver, KEY_WEATHER_SELECTED_LOCATIONID, id);
    }

    public boolean saveMaxLocationsInListPrefeerence(int value) {
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_MAXLOCATIONSINLIST, value);
    }

    public boolean saveConditionsInListPreference(boolean value) {
        return Settings.System.putInt(mContentResolver, KEY_CONDITIONSINLIST, value?1:0);
    }

    public boolean saveRefreshIntervalPreference(int value) {
        return Settings.System.putInt(mContentResolver, KEY_REFRESHINTERVAL, value);
    }

    public boolean saveAutolocationEnginePreference(AutolocationEngines engine) {
        return Settings.System.putInt(mContentResolver, KEY_AUTOLOCATIONENGINE, engine.ordinal());
    }

// Read -------------------------------------------------------------------------------------------

    public String getVersionPreference() {
        // Returns null when no version has been written yet, which initPreferencesVersion treats
        // as needing a reset.
        return mPreferences.getString(KEY_WEATHER_PREFSVERSION, null);
    }

    public boolean getOnOffPreference() {
        // Only a stored 1 reads as true; any other number reads as false.
        return (Settings.System.getInt(mContentResolver, KEY_WEATHER_ONOFF, DEFAULT_ONOFF?1:0) == 1);

    }

    public TemperatureUnits getTemperatureUnitsPreference() {
        int units = Settings.System.getInt(mContentResolver, KEY_WEATHER_TEMPERATUREUNITS, DEFAULT_TEMPERATUREUNITS.ordinal());
        // The stored number indexes values() directly, so 1 gives Fahrenheit, and a number outside
        // 0..1 throws ArrayIndexOutOfBoundsException.
        return TemperatureUnits.values()[units];
    }

    public DistanceUnits getDistanceUnitsPreference() {
        int units = Settings.System.getInt(mContentResolver, KEY_WEATHER_DISTANCEUNITS, DEFAULT_DISTANCEUNITS.ordinal());
        return DistanceUnits.values()[units];
    }

    public boolean getAutoLocationPreference() {
        // The default here is 0, so auto-location reads as off until it has been saved.
        return (Settings.System.getInt(mContentResolver, KEY_WEATHER_AUTOLOCATION, 0) == 1);
    }

    public String getLocationNamePreference() {
        // Settings.System.getString takes no default and returns null when the key was never
        // written.
        return Settings.System.getString(mContentResolver, KEY_WEATHER_LOCATION);
    }

    public long getSelectedLocationId() {
        return Settings.System.getLong(mContentResolver, KEY_WEATHER_SELECTED_LOCATIONID, DEFAULT_SELECTED_LOCATIONID);
    }

    public int getMaxLocationsInListPreference() {
        return Settings.System.getInt(mContentResolver, KEY_WEATHER_MAXLOCATIONSINLIST, DEFAULT_MAXLOCATIONSINLIST);
    }

    public boolean getConditionsInListPreference() {
        return (Settings.System.getInt(mContentResolver, KEY_CONDITIONSINLIST, DEFAULT_CONDITIONSINLIST?1:0) == 1);
    }

    public int getRefreshIntervalPreference() {
        // 180 is returned until an interval has been saved.
        return Settings.System.getInt(mContentResolver, KEY_REFRESHINTERVAL, DEFAULT_REFRESHINTEVAL);
    }

    public AutolocationEngines getAutolocationEnginePreference() {
        int engine = Settings.System.getInt(mContentResolver, KEY_AUTOLOCATIONENGINE, DEFAULT_AUTOLOCATIONENGINE.ordinal());
        // The default is Combain, ordinal 0. A stored number of 3 or more throws, as with the
        // other enum reads.
        return AutolocationEngines.values()[engine];
    }

// Remove -----------------------------------------------------------------------------------------

    public boolean removePreference(String key) {
        // Removes a key from the private SharedPreferences file only and returns commit's success
        // flag. Values saved through Settings.System under the KEY_ constants are not affected.
        SharedPreferences.Editor editor;

        editor = mPreferences.edit();
        editor.remove(key);

        return editor.commit();
    }

}
