/*
 * Takes a one-time snapshot of SIM, serving-network, cell and device data from TelephonyManager in
 * the constructor and exposes it through getters; nothing refreshes it later. Every field keeps
 * its default of 0 or null unless the network operator string is longer than three characters, and
 * LBSGoogle treats those defaults as values that were not read.
 */
package com.vallalor.common.weather.test;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

public class NetworkInfo {

    private Context mContext;

    //SIM info
    private String sim_plmn;
    private int sim_mcc;
    private int sim_mnc;
    private String spn;

    //Network info
    private String network_plmn;
    private int network_mcc;
    private int network_mnc;
    private String npn;

    private int cellId;
    private int locationAreaCode;

    private String deviceIMEI;

    private int networkType;

    /**
     * getCellLocation and getDeviceId are permission-guarded platform calls, so a missing
     * permission surfaces here as a SecurityException thrown from the constructor.
     */
    public NetworkInfo (Context context) {
        this.mContext = context;

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        Object location = telephonyManager.getCellLocation();
        // Only a GSM-style location carries a cid and lac. Any other location type, or none,
        // leaves cellId and locationAreaCode at 0.
        GsmCellLocation cellLocation = location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        String networkOperator = telephonyManager.getNetworkOperator();

        // An operator string is a PLMN, three MCC digits followed by the MNC, so it needs at least
        // four characters to be split.
        if (networkOperator != null && networkOperator.length() > 3) {

            //SIM info
            sim_plmn = telephonyManager.getSimOperator();
            // A short or missing SIM operator leaves sim_mcc and sim_mnc at 0, while the network
            // fields below are still filled.
            if (sim_plmn != null && sim_plmn.length() > 3) {
                // For example, "310260" gives an MCC of 310 and an MNC of 260. Leading zeros drop,
                // so "23401" gives an MNC of 1. Non-digit text makes parseInt throw a
                // NumberFormatException out of the constructor.
                sim_mcc = Integer.parseInt(sim_plmn.substring(0, 3));
                sim_mnc = Integer.parseInt(sim_plmn.substring(3));
            }
            spn = telephonyManager.getSimOperatorName();

            //Network info
            network_plmn = telephonyManager.getNetworkOperator();
            network_mcc = Integer.parseInt(network_plmn.substring(0, 3));
            network_mnc = Integer.parseInt(network_plmn.substring(3));
            npn = telephonyManager.getNetworkOperatorName();

            //cellid, locationAreaCode
            if (cellLocation != null) {
                cellId =  cellLocation.getCid();
                locationAreaCode = cellLocation.getLac();
            }

            //networkType
            networkType = telephonyManager.getNetworkType();

            //DeviceID
            deviceIMEI = telephonyManager.getDeviceId();
        }

    }

    public String getSim_plmn() {
        return sim_plmn;
    }

    public int getSim_mcc() {
        return sim_mcc;
    }

    public int getSim_mnc() {
        return sim_mnc;
    }

    public String getSpn() {
        return spn;
    }

    public String getNetwork_plmn() {
        return network_plmn;
    }

    public int getNetwork_mcc() {
        return network_mcc;
    }

    public int getNetwork_mnc() {
        return network_mnc;
    }

    public String getNpn() {
        return npn;
    }

    public int getCellId() {
        return cellId;
    }

    /**
     * toHexString shows a negative value in two's complement, so -1 becomes "ffffffff".
     */
    public String getCellIdHex () {
        return Integer.toHexString(cellId);
    }

    public int getLocationAreaCode() {
        return locationAreaCode;
    }

    public String getLocationAreaCodeHex () {
        return Integer.toHexString(locationAreaCode);
    }

    public int getNetworkType () {
        return networkType;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }
}
