/*
 * Names the weatherdata table and its columns and builds the CREATE statement that WeatherDBHelper
 * runs from onCreate.
 */
package com.vallalor.common.weatherdb.util;

public class WeatherDataDBHelper
{
    public static final String TABLE_NAME = "weatherdata";

    public static final String KEY_ID = "id";
    public static final String KEY_GRAD = "grad";
    public static final String KEY_GRADC = "gradc";
    public static final String KEY_GRADF = "gradf";
    public static final String KEY_CITYNAME = "cityname";
    public static final String KEY_AUTOMATIC = "automatic";
    /**
     * The column name is the single letter l; onUpgrade from version 5 adds this column by ALTER
     * TABLE.
     */
    public static final String KEY_SHORTLINK = "l";


    /**
     * Every text column is not null, so a null string from DBWeatherData makes the insert return
     * -1.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE if not exists " + TABLE_NAME
            + "(" + KEY_ID + " integer primary key,"
            + KEY_GRAD + " integer,"
            + KEY_GRADC + " text not null,"
            + KEY_GRADF + " text not null,"
            + KEY_CITYNAME + " text not null,"
            + KEY_AUTOMATIC + " integer,"
            + KEY_SHORTLINK + " text not null)";

}
