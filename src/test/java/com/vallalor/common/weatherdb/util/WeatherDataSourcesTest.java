/*
 * Tests the weather database layer. WeatherDataDataSource keeps a single conditions row that a
 * second write updates. WeatherForecastDataSource replaces the days stored for its own location id
 * and leaves other locations' days alone. An upgrade of WeatherDBHelper from version 3 to 6 adds
 * the short link column. It also checks the defaults and persistence of the
 * WeatherSharedPreferences class in this package.
 */
package com.vallalor.common.weatherdb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vallalor.common.weatherdb.entities.DBWeatherData;
import com.vallalor.common.weatherdb.entities.DBWeatherForecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataSourcesTest {

    /**
     * Robolectric gives each test a fresh application, so the database and preferences start
     * empty, and selectEntry first returns null.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void conditionsAndForecastAreStoredAndReadBack() {
        WeatherDataDataSource conditions = new WeatherDataDataSource(context);
        assertNull(conditions.selectEntry());
        // The row is written with id 0 but reads back with id 1, so the store assigns the id.
        assertTrue(conditions.createEntry(new DBWeatherData(0, true, "21", "70", "Vienna", false, "l1")));

        DBWeatherData stored = conditions.selectEntry();
        assertEquals(1, stored.getId());
        assertEquals("Vienna", stored.getCityname());
        assertEquals("21", stored.getGradc());
        assertTrue(stored.getGrad());
        assertFalse(stored.getAutomatic());

        // A second write of the location's row updates it.
        stored.setGradc("23");
        // Writing the read-back row, with id 1, succeeds and changes its value instead of adding a
        // row.
        assertTrue(conditions.createEntry(stored));
        assertEquals("23", conditions.selectEntry().getGradc());

        // Bound to location id 1, the id the conditions row received.
        WeatherForecastDataSource forecast = new WeatherForecastDataSource(context, 1);
        List<DBWeatherForecast> days = Arrays.asList(
                new DBWeatherForecast(1, "10", "50", "20", "68", "sunny", "01d", "3", "5", "May", "Friday", "Fri"),
                new DBWeatherForecast(1, "8", "46", "15", "59", "rain", "10d", "4", "5", "May", "Saturday", "Sat"));
        assertTrue(forecast.createEntry(days));
        List<DBWeatherForecast> read = forecast.selectEntry();
        // Both days come back in the order written, the second being the rain day.
        assertEquals(2, read.size());
        assertEquals("rain", read.get(1).getConditions());
        assertEquals("Sat", read.get(1).getWeekday_short());

        // A new forecast replaces the old days.
        assertTrue(forecast.createEntry(days.subList(0, 1)));
        // A one-day write leaves one day, so each write drops the location's earlier days first.
        assertEquals(1, forecast.selectEntry().size());
    }

    @Test
    public void settingsKeepTheirValuesAndDefaults() {
        WeatherSharedPreferences preferences = new WeatherSharedPreferences(context);
        assertEquals("V.01.00", preferences.getVersionPreference());
        assertTrue(preferences.getUnitsPreference());
        assertTrue(preferences.getAutoLocationPreference());
        assertNull(preferences.getLocationPreference());

        preferences.saveUnitsPreference(WeatherSharedPreferences.UNIT_VALUE_FAHRENHEIT);
        preferences.saveLocationPreference("Graz");
        preferences.saveOnOffPreference(true);
        WeatherSharedPreferences again = new WeatherSharedPreferences(context);
        assertFalse(again.getUnitsPreference());
        assertEquals("Graz", again.getLocationPreference());
        assertTrue(again.getOnOffPreference());
    }

    @Test
    public void aNewForecastKeepsTheOtherLocationsDays() {
        // Two sources on location ids 2 and 3 share the forecast table.
        WeatherForecastDataSource graz = new WeatherForecastDataSource(context, 2);
        WeatherForecastDataSource linz = new WeatherForecastDataSource(context, 3);
        assertTrue(graz.createEntry(Arrays.asList(
                new DBWeatherForecast(2, "10", "50", "20", "68", "sunny", "01d", "3", "5", "May", "Friday", "Fri"))));
        List<DBWeatherForecast> linzDay = Arrays.asList(
                new DBWeatherForecast(3, "8", "46", "15", "59", "rain", "10d", "3", "5", "May", "Friday", "Fri"));
        assertTrue(linz.createEntry(linzDay));
        // Writing location 3's day twice still leaves one day there, and location 2's day survives
        // both writes.
        assertTrue(linz.createEntry(linzDay));

        assertEquals(1, graz.selectEntry().size());
        assertEquals(1, linz.selectEntry().size());
    }

    @Test
    public void aVersionThreeFileIsRebuiltWithTheShortLinkColumn() {
        // An in-memory database with the weather data table reduced to an id column, standing for
        // a version-3 file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + WeatherDataDBHelper.TABLE_NAME + " (id integer primary key)");

        // The upgrade from 3 to 6 must add the short link column; the query below throws if that
        // column is missing.
        WeatherDBHelper.getInstance(context).onUpgrade(db, 3, 6);
        db.query(WeatherDataDBHelper.TABLE_NAME, new String[] {WeatherDataDBHelper.KEY_SHORTLINK},
                null, null, null, null, null).close();
    }
}
