/*
 * Names the weatherforecast table and its columns and builds the CREATE statement that
 * WeatherDBHelper runs in onCreate, including after it drops the table on upgrade. Each row is one
 * forecast entry tied to a location through cityid, which carries no foreign key.
 */
package com.vallalor.common.weatherdb.util;

public class WeatherForecastDBHelper
{
    public static final String TABLE_NAME = "weatherforecast";

    public static final String KEY_ID = "id";
    /**
     * Both the select and the delete in WeatherForecastDataSource filter on this column.
     */
    public static final String KEY_CITY_ID = "cityid";
    public static final String KEY_GRADCMIN = "gradcmin";
    public static final String KEY_GRADFMIN = "gradfmin";
    public static final String KEY_GRADCMAX = "gradcmax";
    public static final String KEY_GRADFMAX = "gradfmax";
    public static final String KEY_CONDITIONS = "conditions";
    public static final String KEY_ICON = "icon";
    public static final String KEY_DAY = "day";
    public static final String KEY_MONTH = "month";
    public static final String KEY_MONTHNAME_SHORT = "monthname_short";
    public static final String KEY_WEEKDAY = "weekday";
    public static final String KEY_WEEKDAY_SHORT = "weekday_short";


    /**
     * id is an integer primary key, so SQLite assigns it when createEntry omits it; every other
     * column is not null, so a null field makes that row's insert return -1.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE if not exists " + TABLE_NAME
            + "(" + KEY_ID + " integer primary key,"
            + KEY_CITY_ID + " integer not null,"
            + KEY_GRADCMIN + " text not null,"
            + KEY_GRADFMIN + " text not null,"
            + KEY_GRADCMAX + " text not null,"
            + KEY_GRADFMAX + " text not null,"
            + KEY_CONDITIONS + " text not null,"
            + KEY_ICON + " text not null,"
            + KEY_DAY + " text not null,"
            + KEY_MONTH + " text not null,"
            + KEY_MONTHNAME_SHORT + " text not null,"
            + KEY_WEEKDAY + " text not null,"
            + KEY_WEEKDAY_SHORT + " text not null)";
}
