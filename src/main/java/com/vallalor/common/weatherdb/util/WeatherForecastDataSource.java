/*
 * Stores and reads the forecast rows of one location, whose cityid is passed to the constructor as
 * aktLocation. createEntry replaces that location's rows: it asks selectEntry whether any exist,
 * deletes them by cityid and then inserts each list item. updateEntry rewrites rows matched by
 * their own id, selectEntry maps every row of the location through cursorToEntry, and deleteEntry
 * removes one row by id. Every public method opens the database through openDB on the shared
 * WeatherDBHelper instance and does nothing when that returns null.
 */
package com.vallalor.common.weatherdb.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.vallalor.common.weatherdb.entities.DBWeatherForecast;

import java.util.LinkedList;
import java.util.List;

public class WeatherForecastDataSource
{

    public static final String TAG = "WeatherService";

    private Context context;
    // Database fields
    private WeatherDBHelper dbHelper;
    /**
     * Projection order for selectEntry; cursorToEntry reads by ForecastDBColumns ordinal, so both
     * lists must keep the same order.
     */
    private String[] allColumns = {WeatherForecastDBHelper.KEY_ID,
            WeatherForecastDBHelper.KEY_CITY_ID,
            WeatherForecastDBHelper.KEY_GRADCMIN,
            WeatherForecastDBHelper.KEY_GRADFMIN,
            WeatherForecastDBHelper.KEY_GRADCMAX,
            WeatherForecastDBHelper.KEY_GRADFMAX,
            WeatherForecastDBHelper.KEY_CONDITIONS,
            WeatherForecastDBHelper.KEY_ICON,
            WeatherForecastDBHelper.KEY_DAY,
            WeatherForecastDBHelper.KEY_MONTH,
            WeatherForecastDBHelper.KEY_MONTHNAME_SHORT,
            WeatherForecastDBHelper.KEY_WEEKDAY,
            WeatherForecastDBHelper.KEY_WEEKDAY_SHORT};
    /**
     * Fixed per instance; selectEntry and the delete in createEntry use it as the cityid filter.
     */
    private int aktLocation;

    public WeatherForecastDataSource(Context context, int locationId)
    {
        this.context = context;
        this.aktLocation = locationId;
    }

    /**
     * A SQLiteException while opening is printed and becomes a null return, which each public
     * caller checks.
     */
    private SQLiteDatabase openDB(boolean write)
    {
        SQLiteDatabase result = null;

        dbHelper = WeatherDBHelper.getInstance(context);

        try
        {
            if (write)
            {
                result = dbHelper.getWritableDatabase();
            } else
            {
                result = dbHelper.getReadableDatabase();
            }
        } catch (SQLiteException ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Matches on the object's id, which is the primary key, so at most one row is removed.
     */
    public void deleteEntry(DBWeatherForecast weatherforecast)
    {
        SQLiteDatabase database = openDB(true);
        if (database != null)
        {
            long id = weatherforecast.getId();
            database.delete(WeatherForecastDBHelper.TABLE_NAME, WeatherForecastDBHelper.KEY_ID
                    + " = " + id, null);
        }
    }

    /**
     * Returns true when at least one insert succeeds, and false for an empty list, a null database
     * or when every insert fails. Example: three items whose second insert returns -1 give true,
     * and the first and third rows stay stored.
     */
    public boolean createEntry(List<DBWeatherForecast> weatherforecast)
    {
        boolean res = false;

        SQLiteDatabase database = openDB(true);
        if (database != null)
        {
            // selectEntry opens its own readable handle and returns null rather than an empty list
            // when the location has no rows.
            List<DBWeatherForecast> existentry = selectEntry();

            // The delete runs only when rows exist for aktLocation, and it removes only that
            // location's rows. For example, with rows stored for cityid 1 and 2, a call for
            // location 1 removes the cityid 1 rows before inserting the new rows.
            if (existentry != null)
            {
                database.delete(WeatherForecastDBHelper.TABLE_NAME, WeatherForecastDBHelper.KEY_CITY_ID
                        + " = " + aktLocation, null);
            }

            // No transaction wraps the loop, so each insert is committed on its own and a failure
            // leaves the earlier rows in place.
            for (int i = 0; i < weatherforecast.size(); i++)
            {

                ContentValues values = new ContentValues();

                // Each row takes the item's own city_id, not aktLocation; an item with another
                // city_id lands under that location, so this instance's selectEntry will not
                // return it and its next createEntry will not delete it.
                values.put(WeatherForecastDBHelper.KEY_CITY_ID, weatherforecast.get(i).getCity_id());
                values.put(WeatherForecastDBHelper.KEY_GRADCMIN, weatherforecast.get(i).getGradcmin());
                values.put(WeatherForecastDBHelper.KEY_GRADFMIN, weatherforecast.get(i).getGradfmin());
                values.put(WeatherForecastDBHelper.KEY_GRADCMAX, weatherforecast.get(i).getGradcmax());
                values.put(WeatherForecastDBHelper.KEY_GRADFMAX, weatherforecast.get(i).getGradfmax());
                values.put(WeatherForecastDBHelper.KEY_CONDITIONS, weatherforecast.get(i).getConditions());
                values.put(WeatherForecastDBHelper.KEY_ICON, weatherforecast.get(i).getIcon());
                values.put(WeatherForecastDBHelper.KEY_DAY, weatherforecast.get(i).getDay());
                values.put(WeatherForecastDBHelper.KEY_MONTH, weatherforecast.get(i).getMonth());
                values.put(WeatherForecastDBHelper.KEY_MONTHNAME_SHORT, weatherforecast.get(i).getMonthname_short());
                values.put(WeatherForecastDBHelper.KEY_WEEKDAY, weatherforecast.get(i).getWeekday());
                values.put(WeatherForecastDBHelper.KEY_WEEKDAY_SHORT, weatherforecast.get(i).getWeekday_short());

                // insert returns -1 on error, for example when a null field hits a not null
                // column.
                long insertId = database.insert(WeatherForecastDBHelper.TABLE_NAME, null, values);
                if (insertId != -1)
                {
                    res |= true;
                } else
                {
                    res |= false;
                }
            }
        }

        return res;
    }

    /**
     * Each entry is matched by getId(); the result is true when any single update changes a row.
     * Entries built with the full constructor keep id 0, which no inserted row has, because SQLite
     * assigns those ids from 1 upward.
     */
    public boolean updateEntry(List<DBWeatherForecast> weatherforecast)
    {
        boolean res = false;

        SQLiteDatabase database = openDB(true);
        if (database != null)
        {
            for (DBWeatherForecast entry : weatherforecast)
            {
                long id = entry.getId();

                ContentValues values = new ContentValues();

                values.put(WeatherForecastDBHelper.KEY_CITY_ID, entry.getCity_id());
                values.put(WeatherForecastDBHelper.KEY_GRADCMIN, entry.getGradcmin());
                values.put(WeatherForecastDBHelper.KEY_GRADFMIN, entry.getGradfmin());
                values.put(WeatherForecastDBHelper.KEY_GRADCMAX, entry.getGradcmax());
                values.put(WeatherForecastDBHelper.KEY_GRADFMAX, entry.getGradfmax());
                values.put(WeatherForecastDBHelper.KEY_CONDITIONS, entry.getConditions());
                values.put(WeatherForecastDBHelper.KEY_ICON, entry.getIcon());
                values.put(WeatherForecastDBHelper.KEY_DAY, entry.getDay());
                values.put(WeatherForecastDBHelper.KEY_MONTH, entry.getMonth());
                values.put(WeatherForecastDBHelper.KEY_MONTHNAME_SHORT, entry.getMonthname_short());
                values.put(WeatherForecastDBHelper.KEY_WEEKDAY, entry.getWeekday());
                values.put(WeatherForecastDBHelper.KEY_WEEKDAY_SHORT, entry.getWeekday_short());


                int rc = database.update(WeatherForecastDBHelper.TABLE_NAME, values, WeatherForecastDBHelper.KEY_ID
                        + " = " + id, null);

                if (rc > 0)
                {
                    res |= true;
                } else
                {
                    res |= false;
                }
            }
        }

        return res;
    }

    /**
     * Returns null both when the database cannot be opened and when the location has no rows,
     * never an empty list; no ORDER BY is passed, so row order is left to SQLite.
     */
    public List<DBWeatherForecast> selectEntry()
    {
        List<DBWeatherForecast> result = null;

        SQLiteDatabase database = openDB(false);

        if (database != null)
        {
            List<DBWeatherForecast> daylist = new LinkedList<>();

            Cursor cursor = database.query(WeatherForecastDBHelper.TABLE_NAME, allColumns, WeatherForecastDBHelper.KEY_CITY_ID
                    + " = " + aktLocation, null, null, null, null);

            // moveToFirst is false on an empty result, so the list is assigned only once at least
            // one row has been read.
            if ((true == cursor.moveToFirst()) && (cursor.getCount() > 0))
            {
                while (!cursor.isAfterLast())
                {
                    daylist.add(cursorToEntry(cursor));
                    cursor.moveToNext();
                }
                result = daylist;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Unlike the weatherdata variant this leaves the cursor open, since selectEntry keeps moving
     * it and closes it after the loop; a null cursor yields an object with every field at its
     * default.
     */
    private DBWeatherForecast cursorToEntry(Cursor cursor)
    {
        DBWeatherForecast data = new DBWeatherForecast();

        if (cursor != null)
        {
            data.setId(cursor.getLong(ForecastDBColumns.Id.ordinal()));
            data.setCity_id(cursor.getLong(ForecastDBColumns.Location.ordinal()));
            data.setGradcmin(cursor.getString(ForecastDBColumns.TempCelsiusMin.ordinal()));
            data.setGradfmin(cursor.getString(ForecastDBColumns.TempFahrenheitMin.ordinal()));
            data.setGradcmax(cursor.getString(ForecastDBColumns.TempCelsiusMax.ordinal()));
            data.setGradfmax(cursor.getString(ForecastDBColumns.TempFahrenheitMax.ordinal()));
            data.setConditions(cursor.getString(ForecastDBColumns.Conditions.ordinal()));
            data.setIcon(cursor.getString(ForecastDBColumns.Icon.ordinal()));
            data.setDay(cursor.getString(ForecastDBColumns.Day.ordinal()));
            data.setMonth(cursor.getString(ForecastDBColumns.Month.ordinal()));
            data.setMonthname_short(cursor.getString(ForecastDBColumns.MonthnameShort.ordinal()));
            data.setWeekday(cursor.getString(ForecastDBColumns.Weekday.ordinal()));
            data.setWeekday_short(cursor.getString(ForecastDBColumns.WeekdayShort.ordinal()));
        }

        return data;
    }

    /**
     * Ordinals 0 to 12 follow allColumns, for example Location is 1 for cityid and WeekdayShort is
     * 12 for weekday_short.
     */
    public enum ForecastDBColumns
    {
        Id,
        Location,
        TempCelsiusMin,
        TempFahrenheitMin,
        TempCelsiusMax,
        TempFahrenheitMax,
        Conditions,
        Icon,
        Day,
        Month,
        MonthnameShort,
        Weekday,
        WeekdayShort
    }
}
