/*
 * Holds the identifiers, carrier details and data-roaming value of one SIM subscription, and can
 * be passed between Android components as a Parcelable. Fields are set by the public constructor
 * or the Parcel constructor, and getters only read them. writeToParcel and the private Parcel
 * constructor must use the same field order, because Parcel data carries no field names.
 */
package com.vallalor.common.dualsim;

import android.os.Parcel;
import android.os.Parcelable;

public class SimInfo implements Parcelable {
    private int subId;
    private int slotId;
    private String iccId;
    private String displayName;
    private String carrierName;
    private String number;
    private String mcc;
    private String mnc;
    /**
     * Stored as a raw int and returned unchanged by getDataRoaming; no meaning is given to its
     * values here.
     */
    private int dataRoaming;

    /**
     * Leaves every int field at 0 and every String at null.
     */
    public SimInfo() {
        super();
    }

    public SimInfo(int subId, int slotId, String iccId, String displayName,
                   String carrierName, String number,
                   String mcc, String mnc, int dataRoaming) {
        this.subId = subId;
        this.slotId = slotId;
        this.iccId = iccId;
        this.displayName = displayName;
        this.carrierName = carrierName;
        this.number = number;
        this.mcc = mcc;
        this.mnc = mnc;
        this.dataRoaming = dataRoaming;
    }

    public int getSubId() {
        return subId;
    }

    public int getSlotId() {
        return slotId;
    }

    public String getIccId() {
        return iccId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getNumber() {
        return number;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public int getDataRoaming() {
        return dataRoaming;
    }

    @Override
    public String toString() {
        return "SimInfo{" +
                "subId=" + subId +
                ", slotId=" + slotId +
                ", iccId='" + iccId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", carrierName='" + carrierName + '\'' +
                ", number='" + number + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", dataRoaming=" + dataRoaming +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes subId, slotId, the six strings, then dataRoaming. The Parcel constructor reads
        // this same sequence, so a new field must go in at the same position in both places.
        dest.writeInt(subId);
        dest.writeInt(slotId);
        dest.writeString(iccId);
        dest.writeString(displayName);
        dest.writeString(carrierName);
        dest.writeString(number);
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeInt(dataRoaming);
    }

    /**
     * Android finds this field by name when it unparcels, so it must stay public, static and named
     * CREATOR even though nothing here refers to it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SimInfo> CREATOR = new Parcelable.Creator<SimInfo>() {
        @Override
        public SimInfo createFromParcel(Parcel in) {
            return new SimInfo(in);
        }

        @Override
        public SimInfo[] newArray(int size) {
            return new SimInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote. A mismatch would put values into the wrong
     * fields or read strings as ints.
     */
    private SimInfo(Parcel in) {
        this.subId = in.readInt();
        this.slotId = in.readInt();
        this.iccId = in.readString();
        this.displayName = in.readString();
        this.carrierName = in.readString();
        this.number = in.readString();
        this.mcc = in.readString();
        this.mnc = in.readString();
        this.dataRoaming = in.readInt();
    }
}
