/*
 * Reads and writes the single weatherdata row whose id equals aktLocation, which the constructor
 * sets to 1. Each public method fetches the shared WeatherDBHelper instance through openDB; if
 * opening throws SQLiteException, openDB returns null and the method does nothing and returns
 * false or null. createEntry inserts the row when it is missing and otherwise hands over to
 * updateEntry, and both selectEntry variants map the found row through cursorToEntry.
 */
package com.vallalor.common.weatherdb.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.vallalor.common.weatherdb.entities.DBWeatherData;

public class WeatherDataDataSource
{
    public static final String TAG = "WeatherService";

    private Context context;
    // Database fields
    private WeatherDBHelper dbHelper;
    /**
     * Projection order for every query here; cursorToEntry indexes into it by ConditionsDBColumns
     * ordinal, so the two must be reordered together.
     */
    private String[] allColumns = {WeatherDataDBHelper.KEY_ID,
            WeatherDataDBHelper.KEY_GRAD,
            WeatherDataDBHelper.KEY_GRADC,
            WeatherDataDBHelper.KEY_GRADF,
            WeatherDataDBHelper.KEY_CITYNAME,
            WeatherDataDBHelper.KEY_AUTOMATIC,
            WeatherDataDBHelper.KEY_SHORTLINK};
    /**
     * Key of the one row that createEntry and both selectEntry methods work on; no code here
     * changes it after the constructor sets 1.
     */
    private int aktLocation;

    public WeatherDataDataSource(Context context)
    {
        this.context = context;
        this.aktLocation = 1;
    }

    /**
     * write chooses getWritableDatabase or getReadableDatabase; a SQLiteException is printed and
     * turned into a null return, which each caller checks.
     */
    private SQLiteDatabase openDB(boolean write)
    {
        SQLiteDatabase result = null;

        dbHelper = WeatherDBHelper.getInstance(context);

        try
        {
            if (true == write)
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
     * Deletes by the object's own id, not by aktLocation.
     */
    public void deleteEntry(DBWeatherData weatherdata)
    {
        SQLiteDatabase database = openDB(true);
        if (database != null)
        {
            long id = weatherdata.getId();
            database.delete(WeatherDataDBHelper.TABLE_NAME, WeatherDataDBHelper.KEY_ID
                    + " = " + id, null);
        }
    }

    /**
     * Returns true only when a new row is inserted or the delegated update changes at least one
     * row. Example: on an empty table the first call finds no row 1, inserts with id 1 and returns
     * true; a later call finds row 1 and goes to updateEntry.
     */
    public boolean createEntry(DBWeatherData weatherdata)
    {
        boolean res = false;

        SQLiteDatabase database = openDB(true);
        if (database != null)
        {
            Cursor checkdata = database.query(WeatherDataDBHelper.TABLE_NAME, allColumns, WeatherDataDBHelper.KEY_ID
                    + " = " + aktLocation, null, null, null, null);

            checkdata.moveToFirst();

            if (checkdata.getCount() == 0)
            {

                ContentValues values = new ContentValues();

                // The flag is stored as 1 or 0; cursorToEntry reads any nonzero value back as
                // true.
                int grad = 0;
                if (weatherdata.getGrad() == true)
                {
                    grad = 1;
                }

                values.put(WeatherDataDBHelper.KEY_ID, aktLocation);
                values.put(WeatherDataDBHelper.KEY_GRAD, grad);
                values.put(WeatherDataDBHelper.KEY_GRADC, weatherdata.getGradc());
                values.put(WeatherDataDBHelper.KEY_GRADF, weatherdata.getGradf());
                values.put(WeatherDataDBHelper.KEY_CITYNAME, weatherdata.getCityname());
                values.put(WeatherDataDBHelper.KEY_AUTOMATIC, weatherdata.getAutomatic());
                values.put(WeatherDataDBHelper.KEY_SHORTLINK, weatherdata.getShortLink());

                long insertId = database.insert(WeatherDataDBHelper.TABLE_NAME, null, values);
                if (insertId != -1)
                {
                    res = true;
                } else
                {
                    res = false;
                }


            } else
            {
                // updateEntry matches on weatherdata.getId() rather than aktLocation, so the
                // object must carry id 1 for the existing row to change; any other id updates
                // nothing and yields false.
                res = updateEntry(weatherdata);
            }
            checkdata.close();
        }

        return res;
    }

    /**
     * Writes every column except id into the row with the object's id; database.update returns the
     * number of changed rows, and only a count above zero gives true.
     */
    public boolean updateEntry(DBWeatherData weatherdata)
    {
        boolean res = false;

        SQLiteDatabase database = openDB(true);
        if (database != null)
        {
            long id = weatherdata.getId();

            ContentValues values = new ContentValues();

            values.put(WeatherDataDBHelper.KEY_GRAD, weatherdata.getGrad());
            values.put(WeatherDataDBHelper.KEY_GRADC, weatherdata.getGradc());
            values.put(WeatherDataDBHelper.KEY_GRADF, weatherdata.getGradf());
            values.put(WeatherDataDBHelper.KEY_CITYNAME, weatherdata.getCityname());
            values.put(WeatherDataDBHelper.KEY_AUTOMATIC, weatherdata.getAutomatic());
            values.put(WeatherDataDBHelper.KEY_SHORTLINK, weatherdata.getShortLink());

            int rc = database.update(WeatherDataDBHelper.TABLE_NAME, values, WeatherDataDBHelper.KEY_ID
                    + " = " + id, null);

            if (rc > 0)
            {
                res = true;
            } else
            {
                res = false;
            }
        }

        return res;
    }

    /**
     * Returns null when the database cannot be opened or no row has id aktLocation. The cursor is
     * closed in both outcomes: by cursorToEntry on a hit, in the else branch otherwise.
     */
    public DBWeatherData selectEntry()
    {
        DBWeatherData result = null;

        SQLiteDatabase database = openDB(false);
        if (database == null)
        {
            return result;
        }
        Cursor cursor = database.query(WeatherDataDBHelper.TABLE_NAME, allColumns, WeatherDataDBHelper.KEY_ID
                + " = " + aktLocation, null, null, null, null);

        if ((true == cursor.moveToFirst()) && (cursor.getCount() > 0))
        {
            result = cursorToEntry(cursor);
        } else
        {
            cursor.close();
        }

        return result;
    }

    /**
     * Same lookup on a handle the caller supplies, skipping openDB, so the caller must pass an
     * open database and keeps ownership of it.
     */
    public DBWeatherData selectEntry(SQLiteDatabase database)
    {
        DBWeatherData result = null;

        Cursor cursor = database.query(WeatherDataDBHelper.TABLE_NAME, allColumns, WeatherDataDBHelper.KEY_ID
                + " = " + aktLocation, null, null, null, null);
        if ((true == cursor.moveToFirst()) && (cursor.getCount() > 0))
        {
            result = cursorToEntry(cursor);
        } else
        {
            cursor.close();
        }

        return result;
    }

    /**
     * Reads the cursor's current row and then closes the cursor, so callers must not touch it
     * afterwards; Units and AutoLocation map 0 to false and any other value to true.
     */
    private DBWeatherData cursorToEntry(Cursor cursor)
    {
        DBWeatherData data = null;
        data = new DBWeatherData();

        data.setId(cursor.getLong(ConditionsDBColumns.Id.ordinal()));
        if(cursor.getInt(ConditionsDBColumns.Units.ordinal()) == 0)
        {
            data.setGrad(false);
        }
        else{
            data.setGrad(true);
        }
        data.setGradc(cursor.getString(ConditionsDBColumns.TempCelsius.ordinal()));
        data.setGradf(cursor.getString(ConditionsDBColumns.TempFahrenheit.ordinal()));
        data.setCityname(cursor.getString(ConditionsDBColumns.Location.ordinal()));
        data.setAutomatic(cursor.getInt(ConditionsDBColumns.AutoLocation.ordinal()) == 0 ? false : true);
        data.setShortLink(cursor.getString(ConditionsDBColumns.ShortLink.ordinal()));

        cursor.close();
        return data;
    }

    /**
     * Ordinals 0 to 6 name the positions in allColumns: Id is id, Units grad, TempCelsius gradc,
     * TempFahrenheit gradf, Location cityname, AutoLocation automatic, ShortLink l.
     */
    public enum ConditionsDBColumns
    {
        Id,
        Units,
        TempCelsius,
        TempFahrenheit,
        Location,
        AutoLocation,
        ShortLink
    }

}
