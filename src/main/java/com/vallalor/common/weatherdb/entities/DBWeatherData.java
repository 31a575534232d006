/*
 * Mutable holder for one row of the weatherdata table: a numeric id, a unit flag, Celsius and
 * Fahrenheit values kept as strings, a city name, an auto-location flag and short-link text.
 * WeatherDataDataSource builds it from a cursor and reads it back through the getters when it
 * inserts or updates the row.
 */
package com.vallalor.common.weatherdb.entities;

@Deprecated
public class DBWeatherData
{

    private long mID;
    private boolean mIsCelsius;
    private String mCelsiusValue;
    private String mFahrenheitValue;
    private String mCityname;
    private boolean mIsAutoLocation;
    private String mShortlink;

    public DBWeatherData()
    {
    }

    /**
     * Arguments map in order onto the fields, for example grad to mIsCelsius and link to
     * mShortlink. The id set here is not stored by createEntry, which always writes aktLocation as
     * the key.
     */
    @SuppressWarnings("SameParameterValue")
    public DBWeatherData(long id,
                         boolean grad,
                         String gradc,
                         String gradf,
                         String cityname,
                         boolean automatic,
                         String link)
    {
        mID = id;
        mIsCelsius = grad;
        mCelsiusValue = gradc;
        mFahrenheitValue = gradf;
        mCityname = cityname;
        mIsAutoLocation = automatic;
        mShortlink = link;
    }

    public long getId()
    {
        return mID;
    }

    public void setId(long id)
    {
        mID = id;
    }

    public boolean getGrad()
    {
        return mIsCelsius;
    }

    public void setGrad(boolean grad)
    {
        mIsCelsius = grad;
    }

    public String getGradc()
    {
        return mCelsiusValue;
    }

    public void setGradc(String gradc)
    {
        mCelsiusValue = gradc;
    }

    public String getGradf()
    {
        return mFahrenheitValue;
    }

    public void setGradf(String gradf)
    {
        mFahrenheitValue = gradf;
    }

    public String getCityname()
    {
        return mCityname;
    }

    public void setCityname(String cityname)
    {
        mCityname = cityname;
    }

    public boolean getAutomatic()
    {
        return mIsAutoLocation;
    }

    public void setAutomatic(boolean automatic)
    {
        mIsAutoLocation = automatic;
    }

    public String getShortLink()
    {
        return mShortlink;
    }

    public void setShortLink(String shortLink)
    {
        mShortlink = shortLink;
    }
}
