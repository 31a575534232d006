/*
 * Reads one aggregated Android contact from the ContactsContract provider into lists of detail
 * beans, and writes changes back: photos, single details, favorite state and deletion. Each
 * instance is keyed by a contact id string, filled in or re-resolved by loadBasicDetails;
 * loadDetails then queries every Data row of that contact and sorts it into the bean lists, and
 * the loaders and writers share that id. Writes are built as ContentProviderOperation batches and
 * sent through executeOperationsInContactsDatabase, which broadcasts a change through Favorites on
 * success. Static helpers also keep emergency-number slots, numbered 0 to 4, in SharedPreferences.
 */
package com.vallalor.common.contacts.extended;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.contacts.common.model.RawContact;
import com.vallalor.common.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ContactModel {

	private static final String TAG = ContactModel.class.getSimpleName();

	private String mDisplayName;
	/**
	 * mList holds phone, email and event beans with duplicates dropped, and mNumbersList holds
	 * only its phone beans. mFullList holds every bean with its raw contact set, and
	 * mFullNumbersList holds every phone bean; loadDetails rebuilds all four on each call, so they
	 * are null until its first call.
	 */
	private ArrayList<ContactDetailBean> mList, mNumbersList, mFullList, mFullNumbersList;
	/**
	 * Raw contacts of this contact keyed by raw contact id, as set by loadRawContacts(Context);
	 * null when the contact has no raw contacts.
	 */
	private HashMap<Long, RawContact> mRawContacts;
	private ContactDetailBean mFirstName;
	private ContactDetailBean mLastName;
	private ContactDetailBean mMiddleName;
	private String mContactId;

	public static final String NAME_RAW_CONTACT_ID = ContactsContract.Contacts.NAME_RAW_CONTACT_ID;
	private String mRawContactId, mLookupKey;
	private boolean mHasPhoto, mIsReadOnly, mIsStarred;
	/**
	 * Raw contact whose structured name the provider shows as the display name; loadDetails reads
	 * first, middle and last name only from this raw contact's rows.
	 */
	private long mNameRawContactId;
	/**
	 * loadDetails sets mHideDuplicates to true before it reads any rows, so duplicate filtering is
	 * on during every load.
	 */
	private boolean mHideDuplicates = false, mShowAccountInfo = false;

	/**
	 * Cached by loadPreferredWriteableFromSyncAdapterRawContact only when a matching raw contact
	 * is found; a later search that finds none leaves the old value.
	 */
	private RawContactModel mRawContact;

	public ContactModel(long contactId) {
		mContactId = longIdToString(contactId);
	}

	public ContactModel(long contactId, long rawContactId) {
		mContactId = longIdToString(contactId);
		mRawContactId = longIdToString(rawContactId);
	}

	public ContactModel(String contactId) {
		mContactId = contactId;
	}

	public ContactModel(String contactId, String rawContactId) {
		mContactId = contactId;
		mRawContactId = rawContactId;
	}

	/**
	 * Negative ids mean "no id" and map to null, e.g. -1 gives null and 42 gives "42"; the
	 * constructors rely on this so a missing raw id stays null.
	 */
	public static String longIdToString(long id) {
		return id < 0 ? null : String.valueOf(id);
	}

	/**
	 * The lookup URI is resolved at once, so the model holds the contact id it names now; a null
	 * id results if nothing matches.
	 */
	public static ContactModel createContactModel(Context context, Uri lookupKey) {
		return new ContactModel(loadContactId(context, lookupKey));
	}

	public ArrayList<ContactDetailBean> getNumbersList() {
		return mNumbersList;
	}

	public ArrayList<ContactDetailBean> getFullNumbersList() {
		return mFullNumbersList;
	}

	public ArrayList<ContactDetailBean> getList() {
		return mList;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public ContactDetailBean getFirstName() {
		return mFirstName;
	}

	public void setFirstName(ContactDetailBean mFirstName) {
		this.mFirstName = mFirstName;
	}

	public ContactDetailBean getLastName() {
		return mLastName;
	}

	public void setLastName(ContactDetailBean mLastName) {
		this.mLastName = mLastName;
	}

	public ContactDetailBean getMiddleName() {
		return mMiddleName;
	}

	public void setMiddleName(ContactDetailBean mMiddleName) {
		this.mMiddleName = mMiddleName;
	}

	public String getRawContactId() {
		return mRawContactId;
	}

	public String getContactId() {
		return mContactId;
	}

	public HashMap<Long, RawContact> getRawContacts() {
		return mRawContacts;
	}

	public boolean isReadOnly() {
		return mIsReadOnly;
	}

	public void setIsReadOnly(boolean mIsReadOnly) {
		this.mIsReadOnly = mIsReadOnly;
	}

	public ArrayList<ContactDetailBean> getFullList() {
		return mFullList;
	}

	/**
	 * Ties go to bean2: when compareTo returns 0 the second bean wins. loadDetails passes the
	 * older bean first, so an equal newer number replaces the earlier one.
	 */
	public ContactDetailBean preferredDuplicateBean(ContactDetailBean bean1, ContactDetailBean bean2) {
		return bean1.compareTo(bean2) >= 0 ? bean2 : bean1;
	}

	public boolean isStarred() {
		return mIsStarred;
	}

	public HashMap<Long, RawContact> loadRawContacts(Context context) {
		mRawContacts = loadRawContacts(context, mContactId);
		return mRawContacts;
	}

	/**
	 * Returns null, not an empty map, when the query yields no rows. Each RawContact is built from
	 * that row's id, account type and account name copied into ContentValues.
	 */
	private static HashMap<Long, RawContact> loadRawContacts(Context context, String contactId) {

		HashMap<Long, RawContact> rawContacts = null;

		Cursor cursor = null;

		try {

			cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME }, RawContacts.CONTACT_ID + "=?", new String[] { contactId }, null);

			if (cursor == null || cursor.getCount() <= 0) {
				return rawContacts;
			}
			rawContacts = new HashMap<Long, RawContact>();

			final int rawIdIndex = cursor.getColumnIndex(RawContacts._ID);
			// The count check above guarantees at least one row, so the do-while reads the first
			// row before moving on.
			cursor.moveToFirst();
			Log.d(TAG, "Load contact id:" + contactId);
			do {
				final Long rawId = cursor.getLong(rawIdIndex);

				final ContentValues values = new ContentValues();

				DatabaseUtils.cursorRowToContentValues(cursor, values);

				final RawContact rawModel = new RawContact(values);

				rawContacts.put(rawId, rawModel);
			} while (cursor.moveToNext());

		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}

		return rawContacts;
	}

	/**
	 * Returns true only when a Contacts row was found for the resolved id; any exception is logged
	 * and also gives false.
	 */
	public boolean loadBasicDetails(Context context) {

		boolean out = false;
		Cursor cursor = null;

		try {

			// if there is no contact id and there is a raw contact id, get the
			// contact id
			if (mContactId == null) {
				// Long.valueOf throws when mRawContactId is null as well, and the catch below
				// turns that into false. If the raw contact is not found, getContactIdFromRaw
				// gives -1, so the id becomes "-1" and the query below matches nothing.
				mContactId = "" + getContactIdFromRaw(context, Long.valueOf(mRawContactId));
			}
			// if there is a lookup key
			else if (mLookupKey != null) {
				// mLookupKey is set only by a successful earlier load, so the first call queries
				// by the stored id and later calls re-resolve it through the lookup URI, which
				// follows a contact whose id changed.
				reloadContactId(context);
			}

			cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.LOOKUP_KEY, Contacts.NAME_RAW_CONTACT_ID, Contacts.DISPLAY_NAME, Contacts.STARRED }, Contacts._ID + "=?", new String[] { String.valueOf(mContactId) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {

					mLookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
					mNameRawContactId = cursor.getLong(cursor.getColumnIndex(Contacts.NAME_RAW_CONTACT_ID));
					mDisplayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					// Runs after the lookup key and id are set, since Favorites receives this
					// model and may read them.
					mIsStarred = checkIsStarred(context);
					out = true;
				}
			}

		} catch (Exception e) {
			Log.d(TAG, "exception loadSmallDetails", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return out;
	}

	@Deprecated
	public boolean checkIsFavorite(Context context) {
		return Favorites.checkIsFavorite(context, this);
	}

	public boolean checkIsStarred(Context context) {
		return Favorites.checkIsStarred(context, this);
	}

	/**
	 * Returns the old id unchanged when no lookup URI is built. Otherwise the id is overwritten by
	 * the lookup result, which is null when the lookup matches no contact.
	 */
	public String reloadContactId(Context context) {

		String id = mContactId;

		final Uri fullLookupKey = lookupUri();
		if (fullLookupKey != null) {
			id = loadContactId(context, fullLookupKey);
			mContactId = id;
		}

		return id;
	}

	/**
	 * Returns the _ID of the first row the URI yields, or null when it yields none.
	 */
	public static String loadContactId(Context context, Uri lookup) {

		String id = null;
		Cursor cursor = null;

		try {

			cursor = context.getContentResolver().query(lookup, new String[] { Contacts._ID }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
				}

			}

		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}

		return id;
	}

	public Uri lookupUri() {

		// Builds Contacts.CONTENT_LOOKUP_URI/<lookup key>/<contact id>; the provider can match on
		// either part.
		Uri fullLookupKey = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, mLookupKey);
		fullLookupKey = Uri.withAppendedPath(fullLookupKey, mContactId);
		return fullLookupKey;
	}

	/**
	 * The Phone column names alias the generic Data columns (NUMBER is DATA1, TYPE is DATA2, LABEL
	 * is DATA3, NORMALIZED_NUMBER is DATA4), so this one projection also serves email, event and
	 * name rows. DATA5 is added so the middle name can be read.
	 */
	private static final String[] contactProjection = new String[] { Contacts.DISPLAY_NAME, Contacts.PHOTO_ID, CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL, Contacts.Data.MIMETYPE, CommonDataKinds.Phone.DATA5, CommonDataKinds.Phone._ID, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.NORMALIZED_NUMBER,
			CommonDataKinds.Phone.IS_SUPER_PRIMARY, CommonDataKinds.Phone.RAW_CONTACT_ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE };

	public void loadDetails(Context context) {
		mList = new ArrayList<ContactDetailBean>();
		mNumbersList = new ArrayList<ContactDetailBean>();
		mFullList = new ArrayList<ContactDetailBean>();
		mFullNumbersList = new ArrayList<ContactDetailBean>();

		Cursor cursor = null;
		Log.d(TAG, "loadDetails id:" + mContactId);
		try {

			// Resolves the id and loads mNameRawContactId before the Data query, which needs both.
			loadBasicDetails(context);

			cursor = context.getContentResolver().query(Data.CONTENT_URI, contactProjection, Data.CONTACT_ID + "=?", new String[] { String.valueOf(mContactId) }, null);
			if (cursor != null && cursor.getCount() > 0) {

				final HashMap<Long, RawContact> rawContactsMap = loadRawContacts(context);

				final int mimeTypeIndex = cursor.getColumnIndex(Contacts.Data.MIMETYPE);

				final int dataIdIndex = cursor.getColumnIndex(Data._ID);

				final int isSuperPrimaryIndex = cursor.getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY);

				final int rawContactIdIndex = cursor.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID);

				final int account_name = cursor.getColumnIndex(RawContacts.ACCOUNT_NAME);
				final int account_type = cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE);

				final HashMap<String, ContactDetailBean> numberHash = new HashMap<String, ContactDetailBean>();

				mHasPhoto = false;
				// Duplicate filtering for phones, emails and events depends on this flag.
				mHideDuplicates = true;

				for (int i = 0; i < cursor.getCount(); i++) {

					cursor.moveToPosition(i);

					final String mimeType = cursor.getString(mimeTypeIndex);

					final String dataId = cursor.getString(dataIdIndex);

					final boolean isSuperPrimary = cursor.getInt(isSuperPrimaryIndex) == 1;

					final long rawId = cursor.getLong(rawContactIdIndex);

					final boolean isReadOnly = false;

					final String accountType = cursor.getString(account_type);

					final String accountName = cursor.getString(account_name);

					Log.d(TAG, "-----------------------------");
					Log.d(TAG, "mimeType:" + mimeType.replace("vnd.android.cursor.item/", ""));
					Log.d(TAG, "data1:" + cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.DATA1)));
					Log.d(TAG, "data2:" + cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.DATA2)));
					Log.d(TAG, "accountName:" + accountName + " isSuperPrimary:" + cursor.getInt(isSuperPrimaryIndex));

					ContactDetailBean newBean = null;

					if (mimeType.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

						final int DataTypeIndex = cursor.getColumnIndex(Phone.DATA2);
						final int phoneNumberIndex = cursor.getColumnIndex(Phone.DATA1);
						final int normalizedNumberIndex = cursor.getColumnIndex(Phone.DATA4);

						// Home numbers get type 2 and every other phone type gets 1.
						final int type = (cursor.getInt(DataTypeIndex) == Phone.TYPE_HOME ? 2 : 1);

						final String key = cursor.getString(phoneNumberIndex);
						final String normalizedNumber = cursor.getString(normalizedNumberIndex);

						// Duplicate key: the normalized number when the provider has one, else the
						// number as entered. For example, "555 0100" and "555-0100" that both
						// normalize to "+15550100" share a key, while two un-normalized spellings
						// do not.
						final String numberForTable = normalizedNumber == null ? key : normalizedNumber;

						newBean = new ContactDetailBean(key, type, dataId, isReadOnly, isSuperPrimary);
						newBean.setSecondaryValue(normalizedNumber);

						final ContactDetailBean duplicateNumberBean = numberHash.get(numberForTable);

						ContactDetailBean preferedBean = newBean;

						// On a duplicate the earlier bean is taken out of both visible lists and
						// the preferred of the two is appended, so the number keeps one entry, now
						// at the end of the list.
						if ((duplicateNumberBean != null) && mHideDuplicates) {
							mList.remove(duplicateNumberBean);
							mNumbersList.remove(duplicateNumberBean);

							preferedBean = preferredDuplicateBean(duplicateNumberBean, newBean);
						}

						numberHash.put(numberForTable, preferedBean);

						mList.add(preferedBean);

						mNumbersList.add(preferedBean);

						// The full lists keep every phone row, including those dropped from the
						// visible lists above.
						mFullNumbersList.add(newBean);
						Log.d(TAG, "phone number:" + key + " normalizedNumber:" + normalizedNumber);
					} else if (mimeType.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {

						final int emailIndex = cursor.getColumnIndex(CommonDataKinds.Email.DATA1);

						final String emailaddress = cursor.getString(emailIndex);

						newBean = new ContactDetailBean(emailaddress, 3, dataId, isReadOnly, isSuperPrimary);

						// The duplicate test uses ContactDetailBean equality against everything
						// already in mList, including phone beans.
						if (!(mList.contains(newBean) && mHideDuplicates)) {
							mList.add(newBean);
						}
					} else if (mimeType.equals(CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {

						int birthdayType = CommonDataKinds.Event.TYPE_BIRTHDAY;

						final boolean isNull = cursor.isNull(cursor.getColumnIndex(CommonDataKinds.Event.TYPE));

						if (!isNull) {
							birthdayType = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Event.TYPE));
						}

						// A row with no TYPE is treated as a birthday. Only birthdays and
						// anniversaries become beans; other event types are skipped.
						if (isNull || (birthdayType == CommonDataKinds.Event.TYPE_BIRTHDAY) || (birthdayType == CommonDataKinds.Event.TYPE_ANNIVERSARY)) {

							final int typeIndex = cursor.getColumnIndex(CommonDataKinds.Event.TYPE);

							final int startDateIndex = cursor.getColumnIndex(CommonDataKinds.Event.START_DATE);

							final String date = cursor.getString(startDateIndex);

							final String type = cursor.getString(typeIndex);

							Log.d(TAG, "birthday " + date + " type:" + type);

							newBean = new ContactBirthdayBean(date, dataId, isReadOnly, isSuperPrimary, birthdayType, isNull);

							if (!(mList.contains(newBean) && mHideDuplicates)) {
								mList.add(newBean);
							}
						}
					} else if (mimeType.equals(Photo.CONTENT_ITEM_TYPE)) {
						// Photo rows only set the flag; newBean stays null, so they are not added
						// to mFullList.
						mHasPhoto = true;
					} else if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {

						// Only the name row of the display-name raw contact is used, so names from
						// other linked raw contacts never override it. These beans go into no
						// list, because newBean stays null.
						if (rawId == mNameRawContactId) {

							mFirstName = new ContactDetailBean(cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME)), 6, dataId, isReadOnly, isSuperPrimary);
							mLastName = new ContactDetailBean(cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME)), 8, dataId, isReadOnly, isSuperPrimary);
							mMiddleName = new ContactDetailBean(cursor.getString(cursor.getColumnIndex(StructuredName.MIDDLE_NAME)), 7, dataId, isReadOnly, isSuperPrimary);

							Log.d(TAG, "    first name:" + mFirstName.getValue() + "  last name:" + mLastName.getValue());
						}

					}

					if (newBean != null) {

						// Attaches the raw contact that owns this row so callers can tell which
						// account a detail came from.
						final RawContact rawContact = rawContactsMap.get(rawId);

						Log.d(TAG, "newBean with rawContact:" + rawContact);

						newBean.setRawContact(rawContact);

						// mFullList gets newBean, not the preferred bean, so it keeps every row in
						// cursor order.
						mFullList.add(newBean);
					}

				}
				Log.d(TAG, "-----------------------------");
				Log.d(TAG, "-----------------------------");
			}

		} catch (Exception e) {
			Log.e(TAG, "error getting details", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public Uri contactUri() {
		return contactUri(mContactId);
	}

	public static Uri contactUri(String contactId) {
		// Long.valueOf throws when the id is null or not numeric, e.g. after a lookup that found
		// nothing.
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.valueOf(contactId));
	}

	/**
	 * A raw contact id addresses that raw contact's display photo; a contact id addresses the
	 * aggregate contact's display photo. Returns null when the provider gives no descriptor or
	 * when opening fails, which happens when no display photo exists.
	 */
	public static InputStream openDisplayPhoto(Context mContext, long contactId, boolean isRawContact) {
		Uri contactUri;

		if (isRawContact) {
			contactUri = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId), RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		} else {
			contactUri = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.Photo.DISPLAY_PHOTO);
		}
		Log.d(TAG, "openDisplayPhoto:" + contactId + " contactUri:" + contactUri);
		try {
			AssetFileDescriptor fd = mContext.getContentResolver().openAssetFileDescriptor(contactUri, "r");
			if (fd != null) {
				return fd.createInputStream();
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	public Bitmap loadPhotoBitmap(Context context) {

		// Tries the full-size display photo first and falls back to the contact's thumbnail
		// stream.
		InputStream input = openDisplayPhoto(context, Long.valueOf(mContactId), false);

		if (input == null) {
			input = Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri());
		}

		Bitmap bitmap = null;

		if (input != null) {

			// decodeStream returns null when the data is not a decodable image, so the result can
			// be null even with a stream.
			bitmap = BitmapFactory.decodeStream(input);
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;

	}

	/**
	 * Writes the bytes as the display photo of the first raw contact the query returns for this
	 * contact. Returns true once the bytes are written, and false when there is no raw contact, no
	 * descriptor, or an IOException.
	 */
	public boolean writeDisplayPhoto(Context context, byte[] photo) {

		Cursor c = null;
		AssetFileDescriptor fd = null;
		OutputStream os = null;

		boolean result = false;
		long rawContactId = -1;

		try {

			c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + "=?", new String[] { mContactId }, null);
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					rawContactId = c.getLong(c.getColumnIndex(Contacts._ID));
				}

			}

			// rawContactId stays -1 when the contact has no raw contacts, so nothing is written.
			if (rawContactId > 0) {

				final Uri rawContactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), RawContacts.DisplayPhoto.CONTENT_DIRECTORY);

				fd = context.getContentResolver().openAssetFileDescriptor(rawContactPhotoUri, "rw");

				if (fd != null) {

					os = fd.createOutputStream();
					os.write(photo);
					result = true;
				}
			}

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			if (c != null) {
				c.close();
			}

			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public void updatePhoto(Context context, byte[] photo) {

		// The broadcast goes out only after a successful write, so observers never hear of a photo
		// change that did not happen.
		if (true == writeDisplayPhoto(context, photo)) {
			// broadcast changes
			Favorites.sendObservingBroadcast(context);
		}
	}

	public void deletePhoto(Context context) {

		// Matches photo rows of every raw contact in this contact, so all photos are removed, not
		// just one account's.
		String where = Data.CONTACT_ID + "=?" + " and " + Data.MIMETYPE + "=?";

		String[] whereArgs = new String[] { mContactId, Photo.CONTENT_ITEM_TYPE };

		context.getContentResolver().delete(Data.CONTENT_URI, where, whereArgs);
	}

	/**
	 * Deletes this contact model.
	 * 
	 * @return true if the contact was successfully deleted, false otherwise
	 */
	public boolean delete(Context context) {
		return deleteContact(context, Long.parseLong(getContactId()), true);
	}

	/**
	 * Deletes the contact with the id provided (if one exist).
	 * 
	 * @return true if the contact was successfully deleted, false otherwise
	 */
	public static boolean deleteContact(Context context, Long id, boolean sendObservationMessage) {
		// Wraps the single id in a one-element list and reuses the batch path.
		return deleteContacts(context, Arrays.asList(id), sendObservationMessage);
	}

	/**
	 * Deletes the contacts with the id provided (if one exist).
	 * 
	 * @return true if the contact was successfully deleted, false otherwise
	 */
	public static boolean deleteContacts(Context context, List<Long> ids, boolean sendObservationMessage) {
		// Holds every operation for one applyBatch call: unfavorite updates from Favorites, then
		// raw contact deletes.
		ArrayList<ContentProviderOperation> contactsTableOps = new ArrayList<ContentProviderOperation>();
		ArrayList<RawContact> rawContacts = new ArrayList<RawContact>();

		for (Long contactIdLong : ids) {
			if (contactIdLong != null) {
				String contactId = contactIdLong.toString();

				// Raw contacts are loaded before anything is deleted, because they cannot be found
				// by contact id after the batch runs.
				HashMap<Long, RawContact> contactRawContacts = loadRawContacts(context, contactId);
				if (contactRawContacts != null) {
					rawContacts.addAll(contactRawContacts.values());
				}

				Favorites.unfavoriteContactOperationInContactDatabase(context, contactsTableOps, ContactModel.contactUri(contactId));

			}

		}

		addRawContactsDeleteOperations(context, contactsTableOps, rawContacts);

		// The && short-circuits, so emergency slots and the favorites database are cleaned only
		// when the provider batch succeeded.
		return executeOperationsInContactsDatabase(context, contactsTableOps, sendObservationMessage) && deleteRawContactsAssociatedData(context, rawContacts, sendObservationMessage);
	}

	private static boolean deleteRawContactsAssociatedData(Context context, Collection<RawContact> rawContacts, boolean sendObservationMessage) {
		// Delete all information for the removed raw contacts
		for (RawContact rawContact : rawContacts) {
			// Clears every emergency slot whose stored id equals this raw contact's id.
			deleteEmergencyData(context, rawContact.getId());
		}

		return Favorites.unfavoriteRawContactsInFavoritesDatabase(context, rawContacts, sendObservationMessage);
	}

	private static void addRawContactsDeleteOperations(Context context, ArrayList<ContentProviderOperation> ops, Collection<RawContact> rawContacts) {
		for (RawContact rawContact : rawContacts) {
			Log.d(TAG, "rawContact account type:" + rawContact.getAccountTypeString());

			String accountTypeString = rawContact.getAccountTypeString();

			// True means the account type is in ACCOUNTS_NEED_DIRECT_REMOVAL, and the delete is
			// then sent as a sync adapter. Without that flag the provider only marks the raw
			// contact deleted and leaves the row for the account's sync adapter to remove.
			boolean removeFromTable = isAccountThatDoesNotRemoveFromDatabase(accountTypeString);

			if (removeFromTable) {
				Log.d(TAG, "Raw contact will be removed from table, account type:" + rawContact.getAccountTypeString());
			} else {
				Log.d(TAG, "Raw contact will be marked to be deleted, account type:" + rawContact.getAccountTypeString());
			}

			addRawContactDeleteOperation(ops, rawContact.getId(), removeFromTable);
		}

	}

	public static final String[] ACCOUNTS_NEED_DIRECT_REMOVAL = new String[] { 
			"Local Phone Account", 
			"com.whatsapp" };

	/**
	 * Exact, case-sensitive match against the list; a null account type gives false.
	 */
	public static boolean isAccountThatDoesNotRemoveFromDatabase(String accountType) {
		for (String accountNeedRemoval : ACCOUNTS_NEED_DIRECT_REMOVAL) {
			if (accountNeedRemoval.equals(accountType)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Deletes exactly one raw contact, selected by its _ID.
	 */
	public static void addRawContactDeleteOperation(ArrayList<ContentProviderOperation> ops, Long rawContactId, boolean isSyncAdapter) {
		String selection = RawContacts._ID + " = ?";
		String[] args = new String[] { rawContactId.toString() };

		addRawContactDeleteOperation(ops, selection, args, isSyncAdapter);
	}

	public static void addRawContactDeleteOperation(ArrayList<ContentProviderOperation> ops, String selection, String[] args, boolean isSyncAdapter) {
		Uri uri = RawContacts.CONTENT_URI;

		if (isSyncAdapter) {
			// CALLER_IS_SYNCADAPTER=true makes the provider remove the row instead of setting its
			// DELETED flag.
			uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		}

		ops.add(ContentProviderOperation.newDelete(uri).withSelection(selection, args).build());
	}

	public void unFavorite(Context context) {

		// mIsStarred changes only when Favorites reports success, so the cached flag follows what
		// was stored.
		if (Favorites.unfavoriteContact(context, this)) {
			mIsStarred = false;
		}
	}

	public void favorite(Context context, int position) {

		if (Favorites.favoriteContact(context, position, this)) {
			mIsStarred = true;
		}
	}

	public void favorite(Context context) {

		if (Favorites.favoriteContact(context, this)) {
			mIsStarred = true;
		}
	}

	/**
	 * With updateAll, the bean updates its matching copies across this contact; otherwise only its
	 * own row changes.
	 */
	public boolean updateDetail(ContentResolver resolver, ContactDetailBean bean, boolean updateAll) {

		if (updateAll) {
			return bean.updateDuplicateBeans(resolver, mContactId);
		}

		return bean.update(resolver);
	}

	public boolean saveDetail(Context context, String value, int type) {

		final ContactDetailBean bean = new ContactDetailBean(value, type);

		return saveDetail(context, bean);

	}

	public boolean saveDetail(Context context, ContactDetailBean bean) {

		final ContentResolver resolver = context.getContentResolver();

		boolean result = false;

		// An existing equal detail is not saved again and the call returns false, the same result
		// as a failed save.
		if (bean.alreadyExists(resolver, Long.valueOf(mContactId))) {
			Log.d(TAG, "Bean already exists, value:" + bean.getValue());
			result = false;
		} else {
			result = saveDetailWithBuilder(context, bean.saveBuilderWithoutRawContactId());
		}
		
		return result;
	}
	
	/**
	 * The new data row goes to a writable raw contact from a sync-adapter account when this
	 * contact has one. Otherwise a new raw contact is created in the same batch and the data row
	 * points at it by back reference.
	 */
	private boolean saveDetailWithBuilder(Context context, ContentProviderOperation.Builder builder, ArrayList<ContentProviderOperation> ops) {
		RawContactModel rawModel = loadPreferredWriteableFromSyncAdapterRawContact(context);

		if (rawModel != null) {
			builder.withValue(Data.RAW_CONTACT_ID, rawModel.getId());
		} else {
			// The raw contact operations are added before the data operation, so the
			// back-reference index points at an insert that runs earlier in the batch.
			int rawIndex = createPreferredRawContactOperations(context, ops);
			
			builder.withValueBackReference(Data.RAW_CONTACT_ID, rawIndex);
		}

		ops.add(builder.build());

		return executeOperationsInContactsDatabase(context, ops);
	}

	protected static boolean executeOperationsInContactsDatabase(Context context, ArrayList<ContentProviderOperation> ops) {
		return executeOperationsInContactsDatabase(context, ops, true);
	}

	/**
	 * Success means applyBatch returned at least one result, so an empty list gives false. Any
	 * exception, including a failed operation, is logged and also gives false. The change
	 * broadcast is sent only on success and only when requested.
	 */
	public static boolean executeOperationsInContactsDatabase(Context context, ArrayList<ContentProviderOperation> ops, boolean sendObservationMessage) {
		boolean success = false;

		try {
			ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			if(results.length > 0) {
				success = true;
			
				if(sendObservationMessage) {
					Favorites.sendObservingBroadcast(context);
				}
				
				Log.d(TAG, "executeOperationsInContactsDatabase success results.length: " + results.length);
			}
		} catch (Exception e) {
			Log.d(TAG, "executeOperationsInContactsDatabase", e);
		}
		
		return success;
	}

	private boolean saveDetailWithBuilder(Context context, ContentProviderOperation.Builder builder) {

		return saveDetailWithBuilder(context, builder, new ArrayList<ContentProviderOperation>(1));
	}

	public boolean deleteDetail(ContentResolver resolver, ContactDetailBean bean) {

		return bean.deleteDuplicates(resolver, mContactId);
	}

	/**
	 * Returns -1 when the raw contact does not exist. Phone.CONTACT_ID is the plain contact_id
	 * column, which the raw contacts table also has.
	 */
	public static long getContactIdFromRaw(Context context, long rawContactId) {
		Log.d(TAG, "getContactIdFromRaw:" + rawContactId);
		Cursor cursor = null;
		long out = -1;
		try {

			cursor = context.getContentResolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), new String[] { CommonDataKinds.Phone.CONTACT_ID }, null, null, null);
			Log.d(TAG, "count:" + cursor.getCount());
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					out = cursor.getLong(cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
				}
			}

		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}
		return out;

	}

	public RawContactModel getPreferredRawContact() {
		return mRawContact;
	}

	/**
	 * Builds "contact_id=? AND (A OR B ...)" with one account_name/account_type pair per account.
	 * With two accounts it gives contact_id=? AND ((account_name=? AND account_type=? ) OR
	 * (account_name=? AND account_type=? )). An empty list would leave "()", which is why the
	 * caller checks for zero accounts first.
	 */
	private static String generateSelectionForRawContactsWithIdAndAccounts(ArrayList<Account> accounts) {
		int numberOfAccounts = accounts.size();
		String selection = CommonDataKinds.Phone.CONTACT_ID + "=? AND (";

		for (int i = 0; i < numberOfAccounts; i++) {
			selection += "(" + RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? " + ")";

			if (i < numberOfAccounts - 1) {
				selection += " OR ";
			}
		}

		selection += ")";

		Log.d(TAG, "rawContactsWithAccountsSelection:" + selection);

		return selection;
	}

	/**
	 * The array has 1 + 2n entries in the same order as the placeholders above. For two accounts:
	 * [contactId, name0, type0, name1, type1].
	 */
	private static String[] generateSelectionArgumentsForRawContactsWithIdAndAccounts(String contactId, ArrayList<Account> accounts) {
		String[] arguments = new String[1 + (accounts.size() * 2)];

		arguments[0] = contactId;

		int argIndex = 1;
		for (int i = 0; i < accounts.size(); i++) {
			Account account = accounts.get(i);

			arguments[argIndex] = account.name;
			argIndex++;
			arguments[argIndex] = account.type;
			argIndex++;
		}

		Log.d(TAG, "rawContactsWithAccountsSelectionArguments:" + Arrays.deepToString(arguments));

		return arguments;
	}

	/**
	 * Leaves the cursor on the first row that belongs to the preferred account and returns true.
	 * When no row matches, it moves back to the first row so callers can still read a valid row.
	 */
	private static boolean setCursorPositionToRawContactWithPreferredAccount(Context context, Cursor cursor) {
		Account preferredAccount = RawContactModel.preferredAccount(context);

		if (cursor.moveToFirst()) {
			do {
				String accountName = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME));
				String accountType = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));

				if (preferredAccount.name.equals(accountName) && preferredAccount.type.equals(accountType)) {
					Log.d(TAG, "cursorHasPreferredAccount: True");
					return true;
				}
			} while (cursor.moveToNext());
		}

		// Keep cursor at start position
		cursor.moveToFirst();

		Log.d(TAG, "cursorHasPreferredAccount: False");
		return false;
	}

	/**
	 * Returns null when no writable sync-adapter account exists or when this contact has no raw
	 * contact in any of them. When several match, the one in the preferred account wins, otherwise
	 * the first row.
	 */
	public RawContactModel loadPreferredWriteableFromSyncAdapterRawContact(Context context) {
		ArrayList<Account> syncAdaptersAccounts = RawContactModel.getListOfWriteableSyncAdapterAccounts(context);

		RawContactModel out;
		if (syncAdaptersAccounts.size() == 0) {
			out = null;
		} else {
			String selection = generateSelectionForRawContactsWithIdAndAccounts(syncAdaptersAccounts);
			String[] arguments = generateSelectionArgumentsForRawContactsWithIdAndAccounts(mContactId, syncAdaptersAccounts);

			Cursor cursor = null;
			out = null;

			try {
				cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME }, selection, arguments, null);

				if (cursor != null && cursor.getCount() > 0) {
					// The return value is ignored: either way the cursor rests on a readable row,
					// either the preferred account's or the first one.
					setCursorPositionToRawContactWithPreferredAccount(context, cursor);

					long preferredRawContactId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
					String accountName = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME));
					String accountType = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));

					out = new RawContactModel(preferredRawContactId, accountName, accountType);

					mRawContact = out;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return out;
	}

	/**
	 * Appends three operations and returns the index of the raw contact insert, which later
	 * operations use as a back reference. With an empty list the index is 0 and the list grows to
	 * 3. loadBasicDetails runs first to fill mDisplayName and mNameRawContactId, which the
	 * operations use.
	 */
	public int createPreferredRawContactOperations(Context context, ArrayList<ContentProviderOperation> ops) {
		Account preferredAccount = RawContactModel.preferredAccount(context);

		loadBasicDetails(context);

		int rawContactInsertIndex = ops.size();

		ops.add(RawContactModel.createRawContactOperation(preferredAccount));

		ops.add(RawContactModel.insertDisplayNameContactOperation(mDisplayName, rawContactInsertIndex));

		// TYPE_KEEP_TOGETHER ties the new raw contact to the display-name raw contact, so the
		// provider aggregates it into this contact instead of making a separate one.
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI)

		.withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactInsertIndex)

		.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, mNameRawContactId)

		.withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER)

		.build());

		return rawContactInsertIndex;
	}

	/**
	 * Slot keys are prefix plus position, e.g. position 2 reads "EmgSendMessage_2"; an unset slot
	 * gives false.
	 */
	public static boolean getEmgercyNumberSendmessage(Context mContext, SharedPreferences mSharedPreferences, int position) {
		String mEmgbSendMessage = "EmgSendMessage_" + position;
		return mSharedPreferences.getBoolean(mEmgbSendMessage, false);
	}

	public static boolean getEmgercyNumberPrivate(Context mContext, SharedPreferences mSharedPreferences, int position) {
		String mEmgbPrivate = "EmgPrivate_" + position;
		return mSharedPreferences.getBoolean(mEmgbPrivate, false);
	}

	/**
	 * Returns -1 for a slot that was never written.
	 */
	public static long getEmgercyNumberContactId(Context mContext, SharedPreferences mSharedPreferences, int position) {
		String mEmgContactId = "EmgContactId_" + position;
		return mSharedPreferences.getLong(mEmgContactId, -1);
	}

	public static void saveEmgenercyNumber(Context mContext, SharedPreferences mSharedPreferences, long id, String number, boolean bPrivate, boolean bSendMessage, int position) {
		String mEmgContactId = "EmgContactId_" + position;
		String mEmgbPrivate = "EmgPrivate_" + position;
		String mEmgbSendMessage = "EmgSendMessage_" + position;
		String mEmgNumber = "EmgNumber_" + position;

		// Runs before the write so the same id and number are cleared from any other slot, leaving
		// them in at most one slot.
		checkEmergencyNumberSaved(mContext, mSharedPreferences, id, number);

		SharedPreferences.Editor editor = mSharedPreferences.edit();

		editor.putLong(mEmgContactId, id);
		editor.putBoolean(mEmgbPrivate, bPrivate);
		editor.putBoolean(mEmgbSendMessage, bSendMessage);
		editor.putString(mEmgNumber, number);
		// commit writes synchronously, so the slot is stored before this method returns.
		editor.commit();
	}

	/**
	 * Scans slots 0 to 4 for the same contact id and number, clears the first match and returns
	 * its index, or -1 if none. Clearing writes id 0, and id 0 returns at once here, so the nested
	 * save call never recurses again.
	 */
	private static int checkEmergencyNumberSaved(Context mContext, SharedPreferences mSharedPreferences, long id, String number) {
		int ret = -1;
		if (id == 0) {
			return ret;
		}

		for (int i = 0; i < 5; i++) {
			String contactIdString = "EmgContactId_" + i;

			// Default 0 here: a slot never written reads as 0, and id 0 has already returned
			// above, so empty slots never match.
			long contactId = mSharedPreferences.getLong(contactIdString, 0);

			// For long values this test holds only when the ids are equal.
			if (Math.abs(contactId - id) < 0.1) {
				String mEmgNumber = "EmgNumber_" + i;
				String numberString = mSharedPreferences.getString(mEmgNumber, null);
				if (numberString.equals(number)) {
					saveEmgenercyNumber(mContext, mSharedPreferences, 0, null, true, true, i);
					return i;
				}
			}

		}
		return ret;
	}

	/**
	 * Name of the SharedPreferences file that deleteEmergencyData opens for the emergency slots.
	 */
	public static String CONTACT_POSITION_SP = "vallalorPositionSharePreferences";

	public static void deleteEmergencyData(Context mContext, long Id) {
		// MODE_MULTI_PROCESS makes the platform reload the file on open, so writes from other
		// processes are seen.
		SharedPreferences mPositionSp = mContext.getSharedPreferences(CONTACT_POSITION_SP, Context.MODE_MULTI_PROCESS);

		for (int position = 0; position < 5; position++) {
			long mContactid = ContactModel.getEmgercyNumberContactId(mContext, mPositionSp, position);
			if (Math.abs(Id - mContactid) < 0.1) {
				// Clearing a slot writes id 0, a null number and both flags true, the same form
				// checkEmergencyNumberSaved uses.
				ContactModel.saveEmgenercyNumber(mContext, mPositionSp, 0, null, true, true, position);
			}
		}
	}

}
