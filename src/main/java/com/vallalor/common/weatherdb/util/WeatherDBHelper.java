package com.vallalor.common.weatherdb.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.vallalor.common.util.Log;

/**
 * Owns the one database file that holds both weather tables.
 */
public class WeatherDBHelper extends SQLiteOpenHelper
{
    public static final String TAG = "WeatherDBHelper";

    private static WeatherDBHelper helperInstance = null;
    /**
     * Raising this makes onUpgrade run with the old number. Each branch below handles one old
     * version or range of old versions.
     */
    private static final int VERSION_ID = 6;

    private WeatherDBHelper(Context context,
                            String databaseName,
                            SQLiteDatabase.CursorFactory factory,
                            int version)
    {
        super(context, databaseName, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(WeatherDataDBHelper.DATABASE_CREATE);
        Log.d(TAG, WeatherDataDBHelper.DATABASE_CREATE);
        db.execSQL(WeatherForecastDBHelper.DATABASE_CREATE);
        Log.d(TAG, WeatherForecastDBHelper.DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        // Version 4 and older files are dropped and rebuilt, which loses their rows. The rebuilt
        // weatherdata table already has the l column.
        if(oldVersion <= 4){
            Log.d(TAG, "oldVersion: " + oldVersion + " newVersion: " + newVersion);
            String sql = "DROP TABLE IF EXISTS " + WeatherDataDBHelper.TABLE_NAME + ";";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS " + WeatherForecastDBHelper.TABLE_NAME + ";";
            db.execSQL(sql);
            onCreate(db);
        }

        // Version 5 keeps its rows and only gains the l column. Existing rows get 0 in it.
        if(oldVersion == 5){
            String sql = "ALTER TABLE " + WeatherDataDBHelper.TABLE_NAME + " ADD COLUMN " + WeatherDataDBHelper.KEY_SHORTLINK + " TEXT DEFAULT 0";
            db.execSQL(sql);
        }

        // With VERSION_ID at 6 this branch runs only once the version is raised.
        if (oldVersion > 5)
        {
            Log.d(TAG, "oldVersion: " + oldVersion + " newVersion: " + newVersion);
            String sql = "DROP TABLE IF EXISTS " + WeatherDataDBHelper.TABLE_NAME + ";";
            db.execSQL(sql);
            sql = "DROP TABLE IF EXISTS " + WeatherForecastDBHelper.TABLE_NAME + ";";
            db.execSQL(sql);
            onCreate(db);
        }
    }

    /**
     * The first caller's context is kept, and contexts passed later are ignored.
     */
    public static synchronized WeatherDBHelper getInstance(Context context)
    {
        if (null == helperInstance)
        {
            helperInstance = new WeatherDBHelper(context, Environment.getExternalStorageDirectory() + "/WeatherService/WeatherService.db", null, VERSION_ID);
        }

        return helperInstance;
    }

}
