/*
 * Holds one contact's ID, name, number, labels and photo, and carries them between components as a
 * Parcelable.
 */
package com.vallalor.phonecall.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ContactRecord implements Parcelable {
    public long mId;
    public String mDisplayName;
    public String mPhoneNumber;
    public String mLable;
    public String nameString;
    public String mType;
    public Drawable mPhoto;

    public ContactRecord(String name, String number, long Id, Drawable photo) {
        mDisplayName = name;
        mPhoneNumber = number;
        mId = Id;
        mPhoto = photo;
        // String concatenation turns a null name into the text "null" here, while mDisplayName
        // stays null.
        nameString = "" + name;
    }

    /**
     * Leaves number, label, nameString and photo null.
     */
    public ContactRecord(String name, String typeLabel, long Id) {
        mDisplayName = name;
        mType = typeLabel;
        mId = Id;
    }

    protected ContactRecord(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<ContactRecord> CREATOR = new Creator<ContactRecord>() {
        @Override
        public ContactRecord createFromParcel(Parcel in) {
            return new ContactRecord(in);
        }

        @Override
        public ContactRecord[] newArray(int size) {
            return new ContactRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes: the long ID, then display name, number,
     * label, nameString and type. mPhoto is not parceled, so it is null after a round trip.
     */
    public void readFromParcel(Parcel in) {

        mId = in.readLong();
        mDisplayName = in.readString();
        mPhoneNumber = in.readString();
        mLable = in.readString();
        nameString = in.readString();
        mType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeString(mDisplayName);
        parcel.writeString(mPhoneNumber);
        parcel.writeString(mLable);
        parcel.writeString(nameString);
        parcel.writeString(mType);
    }

}
