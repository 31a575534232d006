/*
 * Builds the JSON body for a cell-tower geolocation request from the device's telephony readings,
 * and supplies the endpoint URL with the key appended. The constructor takes a NetworkInfo
 * snapshot and copies its values into two static maps: requestBody, which nests cellTowers. It
 * then converts requestBody into a JSONObject, which getJsonPostData returns. Because those maps
 * are static, every instance shares them: each new instance overwrites the values and keys left by
 * the one before, and createJsonPostData reads whatever state was written last.
 */
package com.vallalor.common.weather.test;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBSGoogle {

    //geolocation API
    public static final String APIKEY = "YOUR_API_KEY";
    public static final String GEOLOCATIONURL = "https://www.googleapis.com/geolocation/v1/geolocate?key=";

    //Supported radio types for POST request
    public static final HashMap<String, Integer> SupportedRadioTypes = new HashMap<String, Integer>();

    static {
        SupportedRadioTypes.put("gsm", TelephonyManager.NETWORK_TYPE_GPRS);
        SupportedRadioTypes.put("cdma", TelephonyManager.NETWORK_TYPE_CDMA);
        SupportedRadioTypes.put("wcdma", TelephonyManager.NETWORK_TYPE_UMTS);
        SupportedRadioTypes.put("lte", TelephonyManager.NETWORK_TYPE_LTE);
    }

    private static HashMap<String, Integer> cellTowers;
    private static HashMap<String, Object> requestBody;

    private Context mContext;
    private JSONObject mJsonPostData;

    private NetworkInfo mNetworkInfo;

    static {
        // These defaults are placeholders. initMapData replaces every cellTowers value and either
        // fills or removes each null entry of requestBody, so no null value reaches the JSON once
        // an instance exists.
        cellTowers = new HashMap<String, Integer>();
        cellTowers.put("cellId", -1);
        cellTowers.put("locationAreaCode", -1);
        cellTowers.put("mobileNetworkCode", -1);
        cellTowers.put("mobileCountryCode", -1);

        requestBody = new HashMap<String, Object>();
        requestBody.put("homeMobileCountryCode", null);
        requestBody.put("homeMobileNetworkCode", null);
        requestBody.put("radioType", null);
        requestBody.put("carrier", null);
        // This is a String, so createJsonPostData writes it as the JSON string "false".
        requestBody.put("considerIp", "false");

        // cellTowers is stored by reference, so later puts into cellTowers show up in requestBody
        // without adding it again.
        requestBody.put("cellTowers", cellTowers);
    }

    public LBSGoogle(Context context) {
        mContext = context;

        // The order matters: initMapData reads mNetworkInfo, and createJsonPostData reads the maps
        // that initMapData fills.
        mNetworkInfo = new NetworkInfo(mContext);
        initMapData();
        mJsonPostData = createJsonPostData();
    }

    /**
     * Copies the snapshot into the static maps. NetworkInfo reports 0 or null for a value it could
     * not read, so the matching key is removed rather than sent. A later instance with a real
     * value puts the key back.
     */
    private void initMapData() {
       //homeMobileCountryCode
        if (mNetworkInfo.getSim_mcc() > 0)
            requestBody.put("homeMobileCountryCode", mNetworkInfo.getSim_mcc());
        else
            requestBody.remove("homeMobileCountryCode");

        //homeMobileNetworkCode
        if (mNetworkInfo.getSim_mnc() > 0)
            requestBody.put("homeMobileNetworkCode", mNetworkInfo.getSim_mnc());
        else
            requestBody.remove("homeMobileNetworkCode");

        //radioType
        int radiotype = mNetworkInfo.getNetworkType();
        boolean bfound = false;

        // This is a reverse lookup by value. For example, a network type equal to NETWORK_TYPE_LTE
        // matches the "lte" entry and the loop stops. The Integer value unboxes for ==, so the
        // comparison is by number.
        for (Map.Entry<String, Integer> entry : LBSGoogle.SupportedRadioTypes.entrySet()) {
            if (entry.getValue() == radiotype) {
                requestBody.put("radioType", entry.getKey());
                bfound = true;
                break;
            }
        }
        if (false == bfound) {
            requestBody.remove("radioType");
        }

        //carrier
        if (mNetworkInfo.getNpn() != null) {
            requestBody.put("carrier", mNetworkInfo.getNpn());
        }
        else {
            requestBody.remove("carrier");
        }

        //cell towers
        cellTowers.put("cellId", mNetworkInfo.getCellId());

        // The cell values, cellId included, are always written, even when NetworkInfo left them at
        // 0 because it had no GSM cell location.
        cellTowers.put("locationAreaCode", mNetworkInfo.getLocationAreaCode());

        cellTowers.put("mobileNetworkCode", mNetworkInfo.getNetwork_mnc());
        cellTowers.put("mobileCountryCode", mNetworkInfo.getNetwork_mcc());
    }

    /**
     * Converts requestBody to JSON according to each value's type: String and Integer values are
     * copied as they are. A JSONException is printed and that key is left out, so the result can
     * lack fields rather than fail. HashMap iteration order is unspecified, which a JSON object
     * does not depend on.
     */
    public JSONObject createJsonPostData() {
        JSONObject jsonPostdata = new JSONObject();

        for (Map.Entry<String, Object> entry : requestBody.entrySet()) {
            Object o = entry.getValue();

            if (o instanceof String) {
                try {
                    jsonPostdata.put(entry.getKey(),o);
                    // continue skips the later type checks once the value is written.
                    continue;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (o instanceof Integer) {
                try {
                    jsonPostdata.put(entry.getKey(),o);
                    continue;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A nested map becomes an array holding one object, e.g. cellTowers turns into
            // [{"cellId":…, "locationAreaCode":…, …}].
            if (o instanceof HashMap) {

                JSONArray arraydata = new JSONArray();

                JSONObject arrayfield = new JSONObject();
                HashMap<String, Integer> ct = (HashMap) o;
                for (Map.Entry<String, Integer> ctentry : ct.entrySet()) {
                    try {
                        arrayfield.put(ctentry.getKey(),ctentry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                arraydata.put(arrayfield);

                try {
                    jsonPostdata.put(entry.getKey(),arraydata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return jsonPostdata;
    }

    /**
     * Returns the object built in the constructor. Unlike a fresh createJsonPostData call, it does
     * not reflect later instances' changes to the shared maps.
     */
    public JSONObject getJsonPostData() {
        return mJsonPostData;
    }

    /**
     * The key becomes the value of the query parameter that ends GEOLOCATIONURL.
     */
    public String getGeolocationUrl() {
        return GEOLOCATIONURL + APIKEY;
    }

}
