/*
 * Models one contact detail row (phone, email, birthday or name part) against the ContactsContract
 * Data table. The int type chooses the data column, mimetype and extra column pairs that the
 * insert builder, content values and duplicate queries use, so the switches must cover the same
 * types. setValue records the first prior value and marks the bean dirty. updateDuplicateBeans and
 * deleteDuplicates then find rows by contact, mimetype and that original value, or the normalised
 * number for phones. Sorting orders beans by type, then creation, primary and read-only flags, and
 * ranks stronger phone numbers ahead of weaker ones.
 */
package com.vallalor.common.contacts.extended;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import com.android.contacts.common.model.RawContact;
import com.vallalor.common.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

//This is data bean which contains detail information for the contact example- emails,phones,birthday
public class ContactDetailBean implements Comparable<ContactDetailBean> {
	private static final String TAG = ContactDetailBean.class.getSimpleName();

	/**
	 * Values for type; any type missing from a switch below gets a null column or mimetype and
	 * empty extra arrays.
	 */
	public static final int MOBILE_TYPE = 1;
	public static final int HOME_TYPE = 2;
	public static final int EMAIL_TYPE = 3;
	public static final int BIRTHDAY_TYPE = 4;

	public static final int GIVEN_NAME_TYPE = 6;
	public static final int MIDDLE_NAME_TYPE = 7;
	public static final int FAMILY_NAME_TYPE = 8;

	public static final int ACCOUNT = 9;

	protected String value;
	/**
	 * For MOBILE and HOME this holds the normalised number; when it is non-null, duplicate queries
	 * match on it instead of on the original value.
	 */
	protected String secondaryValue;
	protected int type;
	private boolean isReadOnly;
	private boolean toSave;
	private boolean isSuperPrimary;
	/**
	 * A non-null id makes isCreated true, and update targets exactly this Data._ID.
	 */
	private String dataId;//used for update contact
	private boolean needToDelete;
	private RawContact mRawContact;

	/**
	 * Set by the first setValue and cleared only after updateDuplicateBeans changes at least one
	 * row.
	 */
	protected boolean isDirty = false;
	protected String originalValue = null;

	public ContactDetailBean(String value, int type) {
		this.value = value;
		this.type = type;
	}

	public ContactDetailBean(String value, int type, String dataId, boolean isReadOnly, boolean isSuperPrimary) {
		this.value = value;
		this.type = type;
		this.dataId = dataId;
		this.isReadOnly = isReadOnly;
		this.isSuperPrimary = isSuperPrimary;
	}

	public boolean isSuperPrimary() {
		return isSuperPrimary;
	}

	public void setSuperPrimary(boolean isSuperPrimary) {
		this.isSuperPrimary = isSuperPrimary;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public boolean isNeedToDelete() {
		return needToDelete;
	}

	public void setNeedToDelete(boolean needToDelete) {
		this.needToDelete = needToDelete;
	}



	public static ContactDetailBean createMobileBean(String value) {
		return new ContactDetailBean(value, MOBILE_TYPE);
	}
	public static ContactDetailBean createHomeBean(String value) {
		return new ContactDetailBean(value, HOME_TYPE);
	}

	public static ContactDetailBean createEmailBean(String value) {
		return new ContactDetailBean(value, EMAIL_TYPE);
	}

	public static ContactDetailBean createBirthdayBean(String value) {
		return new ContactBirthdayBean(value);
	}

	public static ContactDetailBean createDetailBean(String value, int type) {
		// Birthday gets the subclass so its date conversion and Event type extras apply; every
		// other type uses this class directly.
		return BIRTHDAY_TYPE == type ? createBirthdayBean(value) : new ContactDetailBean(value, type);
	}

	public String getValue() {
		return value;
	}

	/**
	 * The first call copies the loaded value into originalValue before overwriting, so the old row
	 * can still be located.
	 */
	public void setValue(String value) {
		if (!isDirty) {
			originalValue = this.value;
			isDirty = true;
		}
		this.value = value;
	}

	public String getOriginalValue() {
		// Before any edit this returns the current value, so the duplicate selection still has
		// something to match.
		return isDirty() ? originalValue : value;
	}

	public void setOriginalValue(String value) {
		// Does not set isDirty, so getOriginalValue ignores this value until an edit happens.
		originalValue = value;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public String getSecondaryValue() {
		return secondaryValue;
	}

	public void setSecondaryValue(String secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	public int getType() {
		return type;
	}

	public boolean isCreated(){
		return dataId!=null;
	}

	public boolean isToSave() {
		return toSave;
	}

	public void setToSave(boolean toSave) {
		this.toSave = toSave;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}
	public boolean isWriteable(){
		return !isReadOnly();
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * MOBILE and HOME share the number column and are told apart only by the TYPE extra; unknown
	 * types yield null.
	 */
	public String getDataKind() {
		String dataKind = null;
		switch (type) {
			case MOBILE_TYPE:
				dataKind = ContactsContract.CommonDataKinds.Phone.NUMBER;
				break;
			case HOME_TYPE:
				dataKind = ContactsContract.CommonDataKinds.Phone.NUMBER;
				break;
			case EMAIL_TYPE:
				dataKind = ContactsContract.CommonDataKinds.Email.ADDRESS;
				break;
			case BIRTHDAY_TYPE:
				dataKind = ContactsContract.CommonDataKinds.Event.START_DATE;
				break;
			case GIVEN_NAME_TYPE:
				dataKind = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
				break;
			case MIDDLE_NAME_TYPE:
				dataKind = ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME;
				break;
			case FAMILY_NAME_TYPE:
				dataKind = ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME;
				break;
		}
		return dataKind;
	}

	/**
	 * Only the two phone types have a normalised column; every other type gets null.
	 */
	public String getSecondaryDataKind() {
		String dataKind = null;
		switch (type) {
			case MOBILE_TYPE:
				dataKind = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
				break;
			case HOME_TYPE:
				dataKind = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER;
				break;
		}
		return dataKind;
	}


	public String getMimetype() {
		String mimeType = null;
		switch (type) {
			case MOBILE_TYPE:
				mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
				break;
			case HOME_TYPE:
				mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
				break;
			case EMAIL_TYPE:
				mimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
				break;
			case BIRTHDAY_TYPE:
				mimeType = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
				break;
			case GIVEN_NAME_TYPE:
			case MIDDLE_NAME_TYPE:
			case FAMILY_NAME_TYPE:
				mimeType = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
				break;
		}
		return mimeType;
	}

	/**
	 * Writes the value plus its extra columns to every row matching the duplicate selection, which
	 * may be several. Dirty state is reset only if a row changed, so a failed attempt can retry
	 * with the same original value.
	 */
	public boolean updateDuplicateBeans(ContentResolver contentResolver, String contactId) {
		boolean updated = false;
		if (isCreated() && isDirty) {
			Log.d(TAG, "updateDuplicateBeans:" + getValue());
			ContentValues values = getContentValue();
			Log.d(TAG, "selection:" + updateDuplicateBeansSelection());
			Log.d(TAG, "selection Args:" + Arrays.toString(updateDuplicateBeansSelectionArgs(contactId)));
			int noOfRowsAffected = contentResolver.update(ContactsContract.Data.CONTENT_URI, values, updateDuplicateBeansSelection(),
					updateDuplicateBeansSelectionArgs(contactId));

			if (noOfRowsAffected > 0) {
				isDirty = false;
				originalValue = null;
			}
			updated = noOfRowsAffected > 0;

		}
		return updated;
	}

	/**
	 * Changes just the single data column of the row with this dataId and leaves isDirty and
	 * originalValue as they are.
	 */
	public boolean update(ContentResolver resolver) {
		boolean updated = false;
		if (isCreated() && isDirty) {
			Log.d(TAG, "update:" + getValue());
			ContentValues values = new ContentValues();
            values.put(getDataKind(), getValue());

			int noOfRowsAffected = resolver.update(ContactsContract.Data.CONTENT_URI, values, Data._ID + "=?", new String[] { String.valueOf(getDataId()) });

			updated = noOfRowsAffected > 0;
		}
		return updated;
	}

	protected boolean hasNormalizedNumber() {
		return (getType() == MOBILE_TYPE || getType() == HOME_TYPE) && getSecondaryValue() != null;
	}

	protected String updateDuplicateBeansSelection() {
		String valueSelector = getDataKind() + "=?";
		if (hasNormalizedNumber()) {
			valueSelector = getSecondaryDataKind() + "=?";
		}
		return Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?"
				+ (valueToBeUsedInDuplicateSelection() != null ? " AND " + valueSelector : "");
	}

	protected String valueToBeUsedInDuplicateSelection() {
		return hasNormalizedNumber() ? getSecondaryValue() : getOriginalValue();
	}

	protected String[] updateDuplicateBeansSelectionArgs(String contactId) {
		// The argument count must equal the placeholder count, so this uses the same null test as
		// updateDuplicateBeansSelection.
		return valueToBeUsedInDuplicateSelection() == null ? new String[] { contactId, getMimetype() } : new String[] { contactId, getMimetype(),
				valueToBeUsedInDuplicateSelection() };
	}

	public boolean alreadyExists(ContentResolver resolver, long contactId) {
		// Matches the current value exactly in the data column, never the normalised number.
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { Data.CONTACT_ID, Data.MIMETYPE, getDataKind() },
				Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + getDataKind() + "=?", new String[] { String.valueOf(contactId),
						getMimetype(), getValue() }, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Used only by the insert builder; getContentValue writes getValue, so the subclass conversion
	 * does not reach updates.
	 */
	protected String getValueToWrite() {
		return getValue();
	}

	/**
	 * Index-paired with getExtraValues; both arrays must have the same length, since the loops
	 * index values by key position.
	 */
	protected String[] getExtraKeys() {
		String[] extraKeys = new String[0];
		switch (getType()) {
			case ContactDetailBean.MOBILE_TYPE:
			case ContactDetailBean.HOME_TYPE:
            case ContactDetailBean.EMAIL_TYPE:
				extraKeys = new String[] { ContactsContract.CommonDataKinds.Phone.TYPE };
				break;
		}
		return extraKeys;
	}

	protected String[] getExtraValues() {
		Log.d(TAG, "getExtraValues type:" + getType());
		String[] extraValues = new String[0];
		switch (getType()) {
			case ContactDetailBean.MOBILE_TYPE:
				extraValues = new String[] { "" + Phone.TYPE_MOBILE };
				break;
			case ContactDetailBean.HOME_TYPE:
				extraValues = new String[] { "" + Phone.TYPE_HOME };
				break;
            case ContactDetailBean.EMAIL_TYPE:
                extraValues = new String[] { "" + ContactsContract.CommonDataKinds.Email.TYPE_MOBILE };
                break;
		}
		return extraValues;

	}

	/**
	 * Used by updateDuplicateBeans; it carries the same extra pairs as the insert builder, so
	 * updates reset the TYPE column too.
	 */
	protected ContentValues getContentValue() {
		ContentValues values = new ContentValues();

		values.put(getDataKind(), getValue());

		String[] extraValues = getExtraValues();
		String[] extraSelection = getExtraKeys();

		for (int i = 0; i < extraSelection.length; i++) {
			values.put(extraSelection[i], extraValues[i]);
		}

		return values;
	}

	/**
	 * Builds a Data insert with the mimetype, the written value and the extras; the raw contact
	 * reference is not set here, so the caller must add it before building the operation.
	 */
	public ContentProviderOperation.Builder saveBuilderWithoutRawContactId() {

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withValue(Data.MIMETYPE, getMimetype());
		builder.withValue(getDataKind(), getValueToWrite());
		String[] extraValues = getExtraValues();
		String[] extraSelection = getExtraKeys();

		for (int i = 0; i < extraSelection.length; i++) {
			builder.withValue(extraSelection[i], extraValues[i]);
		}
		return builder;
	}

	public boolean isName() {
		boolean rv;
		switch (type) {
			case GIVEN_NAME_TYPE:
			case MIDDLE_NAME_TYPE:
			case FAMILY_NAME_TYPE:
				rv = true;
				break;
			default:
				rv = false;
		}
		return rv;
	}

	public boolean isNumber(){
		boolean rv;
		switch (type) {
			case MOBILE_TYPE:
			case HOME_TYPE:
				rv = true;
				break;
			default:
				rv = false;
		}
		return rv;
	}
	public boolean isValidNumber(){
		return isNumber() && PhoneNumberUtils.isGlobalPhoneNumber(getValue());
	}


	public boolean deleteDuplicates(ContentResolver contentResolver, String contactId) {
		boolean success = true;
		Log.d(TAG, "selection:" + updateDuplicateBeansSelection());
		Log.d(TAG, "selection Args:" + Arrays.toString(updateDuplicateBeansSelectionArgs(contactId)));
		int noOfRowsAffected;
		// Name parts are columns in a shared StructuredName row, so they are blanked rather than
		// deleted. setValue("") records the old name first so the selection still finds it, and an
		// uncreated name bean reports failure.
		if (isName()) {
			setValue("");
			noOfRowsAffected = updateDuplicateBeans(contentResolver, contactId) ? 1 : 0;
		} else {
			noOfRowsAffected = contentResolver.delete(ContactsContract.Data.CONTENT_URI, updateDuplicateBeansSelection(),
					updateDuplicateBeansSelectionArgs(contactId));
		}
		if (noOfRowsAffected <= 0) {
			success = false;
		}
		return success;
	}

	/**
	 * "+44 20 7946" and "0044..." count as having a country code after spaces and separators are
	 * removed; null gives false.
	 */
	private static boolean numberHasCountryCode(String number) {
		boolean rv = false;
		if (number != null) {
			number = number.replace(" ", "");
			number = PhoneNumberUtils.stripSeparators(number);
			rv = number.startsWith("+") || number.startsWith("00");
		}
		return rv;
	}
	@Override
	public int compareTo(ContactDetailBean another) {
		int out = Integer.compare(getType(), another.getType());
		if(out==0){
			out = Boolean.compare(isCreated(), another.isCreated());
		}
		if(out==0){
			out = Boolean.compare(isSuperPrimary(), another.isSuperPrimary());
		}
		if(out==0){
			out = Boolean.compare(isReadOnly(), another.isReadOnly());
		}
		if(out==0 && isNumber()){
			Log.d(TAG, "phone number comparision");
			out = Boolean.compare(isValidNumber(), another.isValidNumber())==0?
            		Boolean.compare(numberHasCountryCode(getValue()),numberHasCountryCode(another.getValue())):Boolean.compare(isValidNumber(), another.isValidNumber());
			if(out==0){
				//tie break, the longer number is preferred
				out = Integer.compare(getValue().length(), another.getValue().length());
			}
			out*=-1;
		}else if(out==0 && getValue()!=null) {
			out = getValue().compareTo(another.getValue());
		}
		Log.d(TAG, this + " compareTo: " + another + " out:" + out);
		return out;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Because classes must match, a birthday bean never equals a plain bean with the same type
		// and value.
		if (getClass() != obj.getClass()) return false;
		ContactDetailBean other = (ContactDetailBean) obj;
		if (type != other.type) return false;
		if (value == null) {
			if (other.value != null) return false;
		} else if (!value.equals(other.value)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "type:"+getType() +" value:"+getValue()+" rawContact:("+ getRawContact() +")";
	}

	/**
	 * Linear scan that returns on the first bean of the given type; an empty list gives false.
	 */
	public static boolean hasContactType(ArrayList<ContactDetailBean> list,int contactType){
		for (ContactDetailBean bean : list) {
			if(bean.getType()==contactType){
				return true;
			}
		}
		return false;
	}

	public RawContact getRawContact() {
		return mRawContact;
	}

	public void setRawContact(RawContact rawContacts) {
		this.mRawContact = rawContacts;
	}



}
