/*
 * Mutable holder for one row of the weatherforecast table: a row id, the city_id that ties it to a
 * location, minimum and maximum temperatures in two units, and the date and weekday parts, all as
 * strings. WeatherForecastDataSource fills instances from a cursor in selectEntry and copies every
 * field but id into ContentValues on insert, while updateEntry also uses id to pick the row.
 */
package com.vallalor.common.weatherdb.entities;

@Deprecated
public class DBWeatherForecast
{
    /**
     * Row key; stays 0 unless setId is called, since the full constructor never sets it and
     * createEntry lets SQLite assign it.
     */
    private long id;
    /**
     * Stored in the cityid column, which selectEntry and the delete in createEntry filter on;
     * createEntry writes this value, not the data source's own location, into each row.
     */
    private long city_id;
    private String gradcmin;
    private String gradfmin;
    private String gradcmax;
    private String gradfmax;
    private String conditions;
    private String icon;
    private String day;
    private String month;
    private String monthname_short;
    private String weekday;
    private String weekday_short;

    public DBWeatherForecast()
    {
    }

    /**
     * Builds a row ready for insert; with id left at 0 it matches no row that createEntry
     * inserted, since SQLite assigns those ids from 1 upward, so updateEntry and deleteEntry
     * cannot reach a stored row with it.
     */
    public DBWeatherForecast(long cityId,
                             String gradcmin,
                             String gradfmin,
                             String gradcmax,
                             String gradfmax,
                             String conditions,
                             String icon,
                             String day,
                             String month,
                             String monthname_short,
                             String weekday,
                             String weekday_short)
    {
        this.city_id = cityId;
        this.gradcmin = gradcmin;
        this.gradfmin = gradfmin;
        this.gradcmax = gradcmax;
        this.gradfmax = gradfmax;
        this.conditions = conditions;
        this.icon = icon;
        this.day = day;
        this.month = month;
        this.monthname_short = monthname_short;
        this.weekday = weekday;
        this.weekday_short = weekday_short;
    }

    public long getId()
    {
        return id;
    }

    /**
     * cursorToEntry sets this from the id column, so objects returned by selectEntry carry the key
     * that updateEntry needs.
     */
    public void setId(long id)
    {
        this.id = id;
    }

    public long getCity_id()
    {
        return city_id;
    }

    public void setCity_id(long cityId)
    {
        this.city_id = cityId;
    }

    public String getGradcmin()
    {
        return gradcmin;
    }

    public void setGradcmin(String gradc)
    {
        this.gradcmin = gradc;
    }

    public String getGradfmin()
    {
        return gradfmin;
    }

    public void setGradfmin(String gradf)
    {
        this.gradfmin = gradf;
    }

    public String getGradcmax()
    {
        return gradcmax;
    }

    public void setGradcmax(String gradcmax)
    {
        this.gradcmax = gradcmax;
    }

    public String getGradfmax()
    {
        return gradfmax;
    }

    public void setGradfmax(String gradfmax)
    {
        this.gradfmax = gradfmax;
    }

    public String getConditions()
    {
        return conditions;
    }

    public void setConditions(String conditions)
    {
        this.conditions = conditions;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getDay()
    {
        return day;
    }

    public void setDay(String day)
    {
        this.day = day;
    }

    public String getMonth()
    {
        return month;
    }

    public void setMonth(String month)
    {
        this.month = month;
    }

    public String getMonthname_short()
    {
        return monthname_short;
    }

    public void setMonthname_short(String monthName)
    {
        this.monthname_short = monthName;
    }

    public String getWeekday()
    {
        return weekday;
    }

    public void setWeekday(String weekday)
    {
        this.weekday = weekday;
    }

    public String getWeekday_short()
    {
        return weekday_short;
    }

    public void setWeekday_short(String weekday_short)
    {
        this.weekday_short = weekday_short;
    }
}
