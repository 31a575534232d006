/*
 * Collects the provider authority, the settings table URI, column names, and component and action
 * names that other code uses to reach the weather package.
 */
package com.vallalor.common.contract;

import android.net.Uri;

public class WeatherContact {

    public static final String TABLE_SETTINGS = "settings";

    public static final String AUTHORITY = "com.vallalor.weather";

    public static final Uri CONTENT_SETTINGS_URI = Uri
            .parse("content://" + AUTHORITY + "/" + TABLE_SETTINGS);

    /**
     * Column names for the table behind CONTENT_SETTINGS_URI.
     */
    public static class Settings {
        public static String COLUMN_ID = "_id";
        public static String COLUMN_ZMW = "zmw";
        public static String COLUMN_ON_OFF = "on_off";
        public static String COLUMN_UNITS = "units";
        public static String COLUMN_LOCATION = "location";
        public static String COLUMN_MAX = "max_size";
        public static String COLUMN_TEMP_C = "temp_c";
        public static String COLUMN_TEMP_F = "temp_f";
    }

    /**
     * Holds the same string as AUTHORITY, but changing one constant does not change the other.
     */
    public static final String WEATHER_PKG_NAME = "com.vallalor.weather";
    public static final String SETTING_SERVICE_NAME = "com.vallalor.weather.WeatherSubjectService";
    public static final String SETTING_ACTIVITY_NAME = "com.vallalor.weather.old.settingsActivity";
    public static final String SETTING_SERVICE_ACTION = "com.vallalor.weather.ACTION_SETTINGS";
    public static final String SETTING_ACTION = "com.vallalor.weather.ACTION_WEATHER_SETTINGS";
}
