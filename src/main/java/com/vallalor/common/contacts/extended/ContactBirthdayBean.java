/*
 * Represents one contact event date, a birthday unless the full constructor gives another type. It
 * keeps the raw date text as the value and parses it through the shared date utilities, which read
 * the older format when the constructor flag is set. It renders the date in ISO, UI or regional
 * form. On insert the parent's builder writes the ISO rendering, with the event type added as an
 * extra column that getExtraKeys and getExtraValues supply as index-paired arrays.
 */
package com.vallalor.common.contacts.extended;

import android.content.Context;
import android.provider.ContactsContract;

import com.vallalor.common.util.DateUtilFunctions;

import java.util.Date;

public class ContactBirthdayBean extends ContactDetailBean {
	private static final String TAG = ContactBirthdayBean.class.getSimpleName();
	static final String ISO_DATE_FORMAT = "yyyy-MM-dd";
	static final String UI_DEFAULT_FORMAT = "dd-MMM-yyyy";
	static final String[] DATE_FORMATS = DateUtilFunctions.DATE_FORMATS;

	/**
	 * Only the full constructor can change this; getExtraValues writes it as decimal text into the
	 * Event TYPE column.
	 */
	private int mEventType = ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;

	/**
	 * Passed to the two-argument parse so dates stored in the older format are still read
	 * correctly.
	 */
	private boolean mIsPossiblyUsingOldVallalorFormat = false;

	public ContactBirthdayBean(String value) {
		super(value, ContactDetailBean.BIRTHDAY_TYPE);
	}

	public ContactBirthdayBean(String value, String dataId, boolean isReadonly, boolean isSuperPrimary ,int eventType, boolean possiblyUsingOldFormat) {
		super(value, ContactDetailBean.BIRTHDAY_TYPE, dataId,isReadonly, isSuperPrimary);
		mEventType = eventType;
		mIsPossiblyUsingOldVallalorFormat = possiblyUsingOldFormat;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		// Only the first edit captures originalValue, so repeated edits keep the value as loaded,
		// which duplicate matching relies on.
		if (!isDirty) {
			originalValue = this.value;
			isDirty = true;
		}
		this.value = value;
	}

	@Override
	public String getOriginalValue() {
		return isDirty() ? originalValue : value;
	}

	/**
	 * Reparses the current value on every call; nothing is cached.
	 */
	public Date getDate() {
		return getDate(getValue(), mIsPossiblyUsingOldVallalorFormat);
	}

	public String getDateInFormattedString(String dateFormat) {
		return getDateInFormattedString(getDate(), dateFormat);
	}

	public String getDateUIFormat() {
		return getDateInFormattedString(UI_DEFAULT_FORMAT);
	}

	public String getDateInISOFormat() {
		return getDateInFormattedString(ISO_DATE_FORMAT);
	}

	public String getDateInRegionalFormat(Context context) {
		return DateUtilFunctions.getDateInRegionalFormat(context, getDate());
	}

	@Override
	protected String getValueToWrite() {
		String writeValue = getDateInISOFormat();

		return writeValue != null ? writeValue : getValue();
	}

	@Override
	protected String[] getExtraKeys() {
		return new String[] { ContactsContract.CommonDataKinds.Event.TYPE };
	}

	@Override
	protected String[] getExtraValues() {
		return new String[] { "" + mEventType };
	}

	public static Date getDate(String dateString) {
		return DateUtilFunctions.getDate(dateString);
	}

	public static Date getDate(String dateString, boolean legacy) {
		return DateUtilFunctions.getDate(dateString, legacy);
	}

	private static String getDateInFormattedString(Date date, String dateFormat) {
		return DateUtilFunctions.getDateInFormattedString(date, dateFormat);
	}
}
