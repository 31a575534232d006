/*
 * Mutable record of one call-log entry: caller name and number, contact links, call type, date,
 * SIM slot and list-display flags, plus other entries grouped under it through mDuplicateBeans.
 * Fields are set one by one through setters, so any field left unset keeps its Java default or the
 * initial value given below.
 */
package com.vallalor.model;

import android.net.Uri;

import java.util.ArrayList;

public class CallLogBean {

	/**
	 * Values for type. A bean built with either constructor has type 0, which matches none of them
	 * until setType is called.
	 */
	public static final int TYPE_INCOMING = 1;
	public static final int TYPE_OUTGOING = 2;
	public static final int TYPE_MISSED = 3;

	private int id;
	private String name;
	private String number;
	private boolean isNew;
	private boolean isSelect;
	private boolean isContact;
	private boolean mShowDetail;
	private int type;
	private int count;
	private boolean mDelete;
	private boolean isSaved;
	public int mId;
	private long date;
	private ArrayList<String> mPhoneList;
	/**
	 * Public, and getDuplicateBeans returns this same list, so callers that change the returned
	 * list change this bean's grouping. count is kept separately and is never updated from this
	 * list.
	 */
	public ArrayList<CallLogBean> mDuplicateBeans = new ArrayList<CallLogBean>();
	/**
	 * Starts at -1 rather than 0, so an unset slot differs from slot 0.
	 */
	private int slotId = -1;
	private long contact_id;
	private long nonraw_contact_id;
	private boolean isChageColor;
	private boolean hasMissCall;
	private boolean contactFromSim;
	private int protocal;
	public int downloadSize;
	public int downloadState;
	public int size;

	private Uri mIconUri;
	/**
	 * Likewise -1 until setPhotoId stores a photo id.
	 */
	private long mPhotoId = -1;

	public CallLogBean() {
	}

	/**
	 * Fills only the name, number and contact fields. The rest keep their defaults, for example
	 * slotId -1, date 0 and a null phone list.
	 */
	public CallLogBean(String name, String number, boolean isContact, long contact_id) {
		this.name = name;
		this.number = number;
		this.isContact = isContact;
		this.contact_id = contact_id;
	}

	public int getProtocal() {
		return protocal;
	}

	public void setProtocal(int protocal) {
		this.protocal = protocal;
	}

	public Uri getmIconUri() {
		return mIconUri;
	}

	public void setmIconUri(Uri mIconUri) {
		this.mIconUri = mIconUri;
	}

	public void setPhotoId(long photoID) {
		mPhotoId = photoID;
	}

	public long getPhotoId() {
		return mPhotoId;
	}

	public boolean isContactFromSim() {
		return contactFromSim;
	}

	public void setContactFromSim(boolean contactFromSim) {
		this.contactFromSim = contactFromSim;
	}

	public boolean isHasMissCall() {
		return hasMissCall;
	}

	public void setHasMissCall(boolean hasMissCall) {
		this.hasMissCall = hasMissCall;
	}

	public boolean isChageColor() {
		return isChageColor;
	}

	public void setChageColor(boolean isChageColor) {
		this.isChageColor = isChageColor;
	}

	public long getContact_id() {
		return contact_id;
	}

	public void setContact_id(long contact_id) {
		this.contact_id = contact_id;
	}

	public long getNonRawContactId() {
		return nonraw_contact_id;
	}

	public void setNonRawContactId(long raw_contact_id) {
		this.nonraw_contact_id = raw_contact_id;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isContact() {
		return isContact;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public void setContact(boolean isContact) {
		this.isContact = isContact;
	}

	/**
	 * Null until setmPhoneList is called. The setter stores the caller's list itself, so later
	 * changes to that list show here.
	 */
	public ArrayList<String> getmPhoneList() {
		return mPhoneList;
	}

	public void setmPhoneList(ArrayList<String> mPhoneList) {
		this.mPhoneList = mPhoneList;
	}

	public boolean ismShowDetail() {
		return mShowDetail;
	}

	public void setmShowDetail(boolean mShowDetail) {
		this.mShowDetail = mShowDetail;
	}

	public boolean ismDelete() {
		return mDelete;
	}

	public void setmDelete(boolean mDelete) {
		this.mDelete = mDelete;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSlotId() {
		return slotId;
	}

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	/**
	 * Appends without checking for repeats or for this bean itself, so adding the same bean twice
	 * lists it twice.
	 */
	public void addDuplicateBean(CallLogBean bean) {
		mDuplicateBeans.add(bean);
	}

	public ArrayList<CallLogBean> getDuplicateBeans() {
		return mDuplicateBeans;
	}
}
