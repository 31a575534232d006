/*
 * Keeps the weather service settings. Only the version marker lives in a private SharedPreferences
 * file; on/off, units, auto-location and custom location are read and written as Settings.System
 * entries through the context's ContentResolver. Construction registers a listener that logs the
 * whole preference map on each change, then runs the version check, which wipes the private file
 * whenever its stored version differs from VERSION. The save methods return the Settings call's
 * success flag, and the boolean getters turn stored ints back into booleans, treating only 1 as
 * true.
 */
package com.vallalor.common.weatherdb.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings;

import com.vallalor.common.util.Log;

public class WeatherSharedPreferences {
    private static final String TAG = "WeatherSharedPreferences";

    /**
     * The stored version marker is compared with this value, so changing it makes the next
     * construction clear the private preferences file.
     */
    private static final String VERSION = "V.01.00";
    //Shared Preferences
    private static final String WEATHERPREFERENCES = "WeatherPrefereneces";
    //Version Preferences
    public static final String KEY_VERSION = "WeatherService_pref_version_key";
    //Switch On/Off Preferences
    public static final String KEY_WEATHER_ONOFF = "WeatherService_pref_onoff_key";
    private static final boolean DEFAULT_ONOFF = false;

    //units
    public static final boolean UNIT_VALUE_CELSIUS = true;
    public static final boolean UNIT_VALUE_FAHRENHEIT = false;
    public static final String KEY_WEATHER_UNITS = "WeatherService_pref_units_key";
    /**
     * Celsius is true, so getUnitsPreference returning true means Celsius, and with no stored
     * entry it returns true.
     */
    private static final boolean DEFAULT_UNITS = UNIT_VALUE_CELSIUS;

    //Auto Location
    public static final String KEY_WEATHER_AUTOLOCATION = "WeatherService_pref_autolocation_key";
    private static final boolean DEFAULT_AUTOLOCATION = true;

    //Custom Location
    public static final String KEY_WEATHER_LOCATION = "WeatherService_pref_location_key";
    private static final String DEFAULT_LOCATION = null;


    private Context mContext;
    private ContentResolver mContentResolver;
    private SharedPreferences mPreferences;

    public WeatherSharedPreferences(Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mPreferences = mContext.getSharedPreferences(WEATHERPREFERENCES, Context.MODE_PRIVATE);
        mPreferences.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                Log.d(TAG, preferences.getAll().toString());
            }
        });
        // Runs after mPreferences is assigned, because the check reads that file and may rewrite
        // it.
        initPreferencesVersion();
    }

    private void initPreferencesVersion() {
        String version = getVersionPreference();
        boolean bInit = false;
        if (version == null) {
            bInit = true;
        } else {
            // Any difference triggers the reset, not only an older version, so a stored value that
            // is higher than VERSION is wiped too.
            if (version.compareTo(VERSION) != 0) {
                bInit = true;
            }
        }
        //if version in database is not current version
        //clear preferences and store the current version
        if (true == bInit) {
            Editor editor = mPreferences.edit();
            // The editor applies clear() before its puts within the same commit, so the new
            // version key survives the wipe.
            editor.clear();
            editor.putString(KEY_VERSION, VERSION);
            editor.commit();
        }
    }

    public boolean saveOnOffPreference(boolean value) {
        // Booleans are stored as 1 or 0, and the matching getters read back only 1 as true.
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_ONOFF, value ? (1) : (0));
    }

    public boolean saveUnitsPreference(boolean value) {
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_UNITS, value ? (1) : (0));
    }

    public boolean saveAutoLocationPreference(boolean value) {
        return Settings.System.putInt(mContentResolver, KEY_WEATHER_AUTOLOCATION, value ? (1) : (0));
    }

    public boolean saveLocationPreference(String value) {
        return Settings.System.putString(mContentResolver, KEY_WEATHER_LOCATION, value);
    }

    public String getVersionPreference() {
        return mPreferences.getString(KEY_VERSION, null);
    }

    public boolean getOnOffPreference() {
        // A missing entry defaults to 0, so the switch reads as off until a value has been saved.
        int onoff = Settings.System.getInt(mContentResolver, KEY_WEATHER_ONOFF, 0);
        return (onoff == 1) ? (true) : (false);
    }

    public boolean getUnitsPreference() {
        int units = Settings.System.getInt(mContentResolver, KEY_WEATHER_UNITS, (DEFAULT_UNITS ? (1) : (0)));
        return (units == 1) ? (true) : (false);
    }

    public boolean getAutoLocationPreference() {
        int autoLocation = Settings.System.getInt(mContentResolver, KEY_WEATHER_AUTOLOCATION, (DEFAULT_AUTOLOCATION ? (1) : (0)));
        return (autoLocation == 1) ? (true) : (false);
    }

    public String getLocationPreference() {
        return Settings.System.getString(mContentResolver, KEY_WEATHER_LOCATION);
    }

    /**
     * Removes the key only from the private preferences file; the Settings.System entries written
     * by the save methods are not touched here.
     */
    public boolean removePreference(String key) {
        Editor editor = mPreferences.edit();
        editor.remove(key);
        return editor.commit();
    }
}
