// Stand-in for MediaTek's framework class com.mediatek.common.mom.PermissionRecord (mobile manager
// service), which only MediaTek firmware has: a package's setting for one permission, handed to
// the manager app inside a Bundle.
package com.mediatek.common.mom;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionRecord implements Parcelable {
    public String mPackageName;
    public String mPermissionName;
    private int mStatus;

    public PermissionRecord(String packageName, String permissionName, int status) {
        mPackageName = packageName;
        mPermissionName = permissionName;
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return "PermissionRecord {" + mPackageName + ", " + mPermissionName + ", " + mStatus + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mPermissionName);
        dest.writeInt(mStatus);
    }

    public static final Creator<PermissionRecord> CREATOR = new Creator<PermissionRecord>() {
        @Override
        public PermissionRecord createFromParcel(Parcel in) {
            return new PermissionRecord(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public PermissionRecord[] newArray(int size) {
            return new PermissionRecord[size];
        }
    };
}
