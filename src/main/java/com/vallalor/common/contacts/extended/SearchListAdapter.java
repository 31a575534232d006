/*
 * Binds a contacts cursor to expandable list rows that carry section headers, search highlighting
 * and a selection mode. It also turns taps on those rows into calls, messages, result intents or
 * Handler messages. A LoaderManager callback builds the cursor, putting starred contacts ahead of
 * the full list when no search term is set. swapCursor rebuilds two position-keyed maps, one of
 * selected entries and one of expanded rows, which binding and the click handlers both read and
 * write. The integer mSearchFrom picks the row layout, the columns read, the loader and what a tap
 * does, while bPressType and the popup fields carry a choice forward to the popup's item click.
 * The context must be an Activity, onDestroy releases the receiver the constructors register, and
 * actions that post to mHandler or relabel the select-all button need setHandler and setDeleteView
 * first.
 */
package com.vallalor.common.contacts.extended;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.R;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.ConstantsVallalor;
import com.vallalor.common.EmpPopupOptions;
import com.vallalor.common.contacts.ContactsQuery;
import com.vallalor.common.contacts.InfoTag;
import com.vallalor.common.dialhandling.DialingHandler;
import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.EmpListSubViewClickProvider;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.PackageUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.common.util.UtilFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A custom Adapter used to bind contacts data to views for the Contact Browser
 * and Contact Search results list UI.
 *
 */
public class SearchListAdapter extends CursorAdapter implements EmpListSubViewClickProvider,
        View.OnClickListener {

	/**
	 * Column holding the raw contact id of the row's name, read for the detail screen, the handler
	 * messages and the data query in returnContactDetailForMessages.
	 */
	private static final String NAME_RAW_CONTACT_ID = "name_raw_contact_id";

	private final static String TAG = "SearchListAdapter";
	
	private boolean setButtonEnable = true;
	/**
	 * Current filter text; null means the unfiltered list with favourites on top, and any non-null
	 * value both selects the filter query and turns on match highlighting in operateView.
	 */
	private String mSearchTerm = null;

	/**
	 * Text field whose window token hideKeypad uses to close the soft keyboard before a click is
	 * handled; set through setBindInputToken.
	 */
	private EditText mBinderView;
	/** Save the pressType */
	private int bPressType = 0;
	/** <Key, displayed position, Value> */
	private HashMap<Integer, InfoTag> bSelectedHashMap;
	private boolean isSelectAll = false;
	/**
	 * Whether each cursor position shows its expanded detail area; refilled with every key set to
	 * false whenever a new cursor is swapped in, so operateView can unbox any position without a
	 * null check.
	 */
	private HashMap<Integer, Boolean> bShowDetailHashMap;
	/**
	 * When true, rows show checkboxes and every tagged click toggles selection instead of running
	 * an action.
	 */
	private boolean isDeleteMode = false;

	/**
	 * Select-all button whose label flips between select-all and unselect-all as the count of
	 * selected rows crosses zero; it must be set before a row is toggled in delete mode.
	 */
	private ButtonVallalor mBtnDeleteChoice;

	/**
	 * Numbers shown in the choice popup; the popup's item position indexes this list, so it must
	 * not change between showing the popup and the click.
	 */
	private ArrayList<String> popUpdataList;
	/**
	 * Resolver used by getPhoneNumber; filled by newView or setContentResover, and while it is
	 * still null every number lookup comes back empty because the resulting exception is caught.
	 */
	private ContentResolver mContentResolver;
	private Context mContext;

	/**
	 * Position of the row last expanded by pressIcon, or -1 before any; used to collapse that row
	 * when another row is pressed.
	 */
	private int lastPressPosition = -1;
	private boolean mIsRegistered;   //Whether register the receiver to receive the data.
	/**
	 * Whether favourites are merged above the list; onCreateLoader forces it to true for an
	 * unfiltered load and to false for a filtered one.
	 */
	private boolean isShowFavorite = false;
	/**
	 * Number of favourite rows at the top of the merged cursor; positions below this count are
	 * drawn as favourites under one shared header.
	 */
	private int favoriteItems = 0;
	/**
	 * Starred contacts cursor queried in onCreateLoader and placed first in the MergeCursor;
	 * closed in onDestroy.
	 */
	private Cursor mFavouriteCursor = null;
	/**
	 * Mode value that picks the layout, cursor columns, loader and click behaviour; 9 selects the
	 * two-line layout, the multi loader and the contact_id and data1 columns, and other values are
	 * matched against the constants below.
	 */
	private int mSearchFrom = 0;
	/**
	 * Name and raw contact id remembered for the number popup, because its item click runs later
	 * and receives only a position.
	 */
	private String popupName = "";
	private String popupContactId = "";
	/**
	 * Passed to the compose screen as back_type only when it equals FROM_MESSAGE or FROM_CONTACTS.
	 */
	private int typeBack = 0;
	/**
	 * Set after a dial request is handed off; stays true until setMadeCall resets it.
	 */
	private boolean isMadeCall = false;
	private boolean isAddCallCreate = false;
	/**
	 * While true, swapCursor drops each new cursor so the list keeps showing the rows it has.
	 */
	private boolean isStopUpdate = false;
	
	/**
	 * Combined with a row's isNewView to form the synchronous flag passed to displayContactPhoto.
	 */
	private boolean isVisible = false;

	/**
	 * Receiver of the messages built in setResultForActivity, markContactToFavorite and
	 * addNumberToExistContact; those methods need it set through setHandler.
	 */
	private Handler mHandler;
	/**
	 * mSearchFrom modes and bPressType values share one integer range: 3 and 4 each carry two
	 * names, and 1 and 2 mean call or message as press types but message or contacts origin as
	 * modes, so a value's meaning depends on the field it is compared with.
	 */
	private static final int MARK_CONTACT_FAVORITE = 8;
	private static final int ADD_NUMBER_TO_EXISTING_CONTACT = 7;
	private static final int RETURN_DATA_WITHOUT_CLOSE = 4;
	private static final int RETURN_DATA_TO_EMERGENCY = 6;
	private static final int RETURN_DATA = 3;
	private static final int RETURN_DATA_TO_MESSAGES = 3;
	private static final int RETURN_DETAIL_TO_MESSAGES= 4;
	private static final int CALL_TYPE = 1;
	private static final int MESSAGE_TYPE = 2;
	private static final int ADD_CALL = 5 ;
	private static final int FROM_CONTACTS = 2;
	private static final int FROM_MESSAGE = 1;

	/**
	 * Toggles one row's selection when its checkbox changes, then relabels the select-all button
	 * and redraws.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isCheck) {

			// The checkbox carries the InfoTag set in operateView, so its position names the map
			// entry to flip.
			int position = ((InfoTag) view.getTag(getId_byType("tag_id", "id"))).getPosition();
			// An id of 0 or more marks a selected row. Storing -1 deselects it. Selecting stores
			// the cursor's contact id and, in mode 9, the name and number too.
			if (bSelectedHashMap.get(position).getContactId() >= 0) {
				InfoTag infoTag = new InfoTag(position, -1);
				bSelectedHashMap.put(position, infoTag);
			} else {
				String contactId = getContactId(position);
				InfoTag infoTag = new InfoTag(position, Long
						.parseLong(contactId));
				if (mSearchFrom == 9) {
					String name = getName(position);
					String number = getNumber(position);
					infoTag.setNameString(name);
					infoTag.setNumberString(number);
				}
				bSelectedHashMap.put(position, infoTag);
			}

			// Counts selected rows by walking keys 0 to size-1, which relies on
			// setShowDeafultDetail having filled every position; three rows with ids 5, -1 and 8
			// give 2, and the button then reads unselect-all.
			int num = 0;
			for (int i = 0; i < bSelectedHashMap.size(); i++) {
				if (bSelectedHashMap.get(i).getContactId() >= 0) {
					num = num + 1;
				}
			}
			if (num > 0) {
				mBtnDeleteChoice.setText(R.string.mms_string_unselect_all);
			} else {
				mBtnDeleteChoice.setText(R.string.mms_string_select_all);
			}

			notifyDataSetChanged();
		}
	};

	/**
	 * Handles a choice in the number popup: the position indexes the sorted popUpdataList, and the
	 * pending bPressType decides whether the number is dialled, messaged, returned as the activity
	 * result or posted to the handler.
	 */
	private AdapterView.OnItemClickListener onItemClickListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String phoneNumberString = popUpdataList.get(position);
			if (bPressType == CALL_TYPE) {
				dialNumber(phoneNumberString);
			} else if (bPressType == MESSAGE_TYPE) {
				writeMessage(popupName, phoneNumberString);
			} else if (bPressType == RETURN_DATA_TO_MESSAGES) {
				setResultForMessage(popupName, phoneNumberString);
			} else if (bPressType == RETURN_DETAIL_TO_MESSAGES) {
				setResultForActivity(popupContactId, popupName, phoneNumberString);
			}
		}
	};

	/**
	 * Registers the refresh receiver and restarts the plain contacts loader from scratch; the
	 * context must be an Activity or the cast throws.
	 */
	public SearchListAdapter(Context context) {
		super(context, null, 0);
		mContext = context;


		bShowDetailHashMap = new HashMap<Integer, Boolean>();
		bSelectedHashMap = new HashMap<Integer, InfoTag>();

		Activity mActivity = (Activity) mContext;
		initRegister();
		isShowFavorite = true;
		// Destroying first makes initLoader build a fresh loader through onCreateLoader instead of
		// reusing one left by an earlier adapter.
		mActivity.getLoaderManager().destroyLoader(ContactsQuery.QUERY_ID);
		mActivity.getLoaderManager().initLoader(
				ContactsQuery.QUERY_ID, null, mContactListCallbacks);

	}
	
	/**
	 * Same setup as the first constructor but with a mode; the mode is stored before initLoader so
	 * that mode 9 can select the multi loader.
	 */
	public SearchListAdapter(Context context, int from) {
		super(context, null, 0);
		mContext = context;


		bShowDetailHashMap = new HashMap<Integer, Boolean>();
		bSelectedHashMap = new HashMap<Integer, InfoTag>();
		mSearchFrom = from;
		initRegister();
		isShowFavorite = true;
		initLoader();

	}

	/**
	 * Lets the caller choose favourites, though onCreateLoader sets isShowFavorite again on each
	 * load of the contacts query.
	 */
	public SearchListAdapter(Context context, boolean showFavourite) {
		super(context, null, 0);
		mContext = context;
		bShowDetailHashMap = new HashMap<Integer, Boolean>();
		bSelectedHashMap = new HashMap<Integer, InfoTag>();

		Activity mActivity = (Activity) mContext;
		isShowFavorite = showFavourite;
		initRegister();
		
		mActivity.getLoaderManager().destroyLoader(ContactsQuery.QUERY_ID);
		mActivity.getLoaderManager().initLoader(
			ContactsQuery.QUERY_ID, null, mContactListCallbacks);
		
	}

	/**
	 * Fetches the holder stored by newView, binds the current row, then clears isNewView so only
	 * the first bind of a freshly inflated view counts as new.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.d(TAG, 
	    		"bindView() view:" + view);
		ViewHolder holder = (ViewHolder) view.getTag(getId_byType("tag_id", "id"));
		operateView(holder, cursor, holder.isNewView);
		holder.isNewView = false;
	}

	public void setStopUpdate(boolean update) {
		this.isStopUpdate = update;
	}
	
    /**
     * When updates are stopped, returns null without swapping, so the old cursor stays in place
     * and the new one is neither shown nor handed back for closing.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (isStopUpdate) {
            return null;
        }
        // Rebuilding the maps before the swap means the redraw that super.swapCursor triggers
        // finds an entry for every new position.
        setShowDeafultDetail(newCursor);
    	return super.swapCursor(newCursor);
    }
	
    /**
     * For a non-null cursor, clears both maps and refills keys 0 to count-1 with a fresh InfoTag
     * and false, so all selection and expansion is lost; a null cursor leaves the maps as they
     * were.
     */
    public void setShowDeafultDetail(Cursor cursor) {
    	if (cursor != null) {
    		bShowDetailHashMap.clear();
    		bSelectedHashMap.clear();
    		for (int i = 0 ; i < cursor.getCount();i++) {
    			InfoTag infoTag = new InfoTag();
    			bSelectedHashMap.put(i, infoTag);
    			bShowDetailHashMap.put(i, false);
    		}
    	}
    }
    
	public void setContentResover(ContentResolver cr) {
		mContentResolver = cr;
	}
	
	/**
	 * Must be called before any action that posts to the handler, such as marking a favourite or
	 * adding a number to a contact.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Views already inflated keep the layout chosen in newView, so changing the mode later affects
	 * columns and clicks but not existing rows' layout.
	 */
	public void setSearchPlace (int i) {
		mSearchFrom = i;
	}

	public int getSearchPlace () {
		return mSearchFrom;
	}

	/**
	 * Turns a list into comma-separated text by trimming the brackets from ArrayList.toString, so
	 * [12, 40] becomes 12, 40 and an empty list gives an empty string.
	 */
	public static String stringArrayToCSV(ArrayList<String> stringArray){
		String s="";
		s=stringArray.toString();
		s=s.substring(1, s.length()-1);

		return s;
	}

	/**
	 * Queries the contacts whose _id is in the given list, with a selection such as _id IN (12,
	 * 40); returns null for an empty list or when the query throws
	 * CursorIndexOutOfBoundsException.
	 */
	public static Cursor getFavoriteData(Context context,ArrayList<String> list) {
		Cursor dataCursor = null;

		if(list.size() > 0){
			String selectionString = " IN (" + stringArrayToCSV(list) + ")";

			try {
				dataCursor = context.getContentResolver().query(ContactsQuery.CONTENT_URI,
						ContactsQuery.PROJECTION, "_id" + selectionString, null, null);
			} catch (CursorIndexOutOfBoundsException ex) {
				Log.e(TAG, "getFavoriteData exception", ex);
			}
		}

		return dataCursor;

	}
	
	/**
	 * Collects the contact ids of the starred entries in SparseArray key order, skipping null
	 * values; returns an empty list when nothing is loaded.
	 */
	public ArrayList<String> getFavoriteIdList() {
		ArrayList<String> idList = new ArrayList<String>();
		SparseArray<ContactModel> favorites = Favorites.loadStarred(mContext);
		if (favorites != null) {
			Log.d(TAG, "getFavoriteIdList:" + favorites.size());
			for (int i = 0;i < favorites.size(); i++) {
				ContactModel favorite = favorites.valueAt(i);
				if (favorite != null) {
					idList.add(favorite.getContactId());
				}
			}
		}
		return idList;
	}
	
	/**
	 * Loads the starred ids and queries their rows; the result is null when there are no starred
	 * ids.
	 */
	public Cursor getFavoriteData() {
		ArrayList<String> idList = getFavoriteIdList();
		 return getFavoriteData(mContext,idList);
		
	}

	public void setShowFavourite(boolean isShow) {
		isShowFavorite = isShow;
	}

	/**
	 * Closes the favourites cursor only while favourites are shown, then drops the broadcast
	 * receiver; the owner should call it when the screen goes away.
	 */
	public void onDestroy() {
		if (isShowFavorite && mFavouriteCursor != null) {
			mFavouriteCursor.close();
			mFavouriteCursor = null;
		}

		unRegisterBroadcastReceiver();
	}

	/**
	 * Toggles the detail area of a row that has at least one phone number and collapses the
	 * previously expanded row; a contact with no numbers opens the detail screen instead.
	 */
	private void pressIcon(int position) {

		Cursor mCursor = getCursor();
		mCursor.moveToPosition(position);
		String contactsIdString = mCursor.getString(mCursor
				.getColumnIndex("_id"));
		ArrayList<String> numberList = getPhoneNumber(contactsIdString);
		if (numberList.size() == 0) {
			showContactDetail(position);
		} else {
			boolean bShow = bShowDetailHashMap.get(position);
			// If the last view have been expanded, change to hide it.
			if (lastPressPosition >= 0) {
				// Trace: pressing collapsed row 5 writes true for 5 and stores 5; pressing 5 again
				// writes false for 5, sets the marker to 0, writes false for 5 once more, and the
				// marker stays 0 because the row had been open.
				bShowDetailHashMap.put(lastPressPosition, false);
				lastPressPosition = 0;
			}
			// Show the current view if it not been expanded.
			bShowDetailHashMap.put(position, !bShow);

			if (bShow == false) {
				lastPressPosition = position;
			}
			notifyDataSetChanged();
		}
	}

	public void seleteDeleted() {
	    @SuppressWarnings("unused")
		int len = bSelectedHashMap.size();

	}

	/**
	 * Returns ids of selected rows in position order, each id once even when several rows hold it;
	 * ids 7, -1 and 7 give [7].
	 */
	public ArrayList<Long> getSelectedContactIdList() {
		int len = bSelectedHashMap.size();
		ArrayList<Long> contactIdList = new ArrayList<Long>();
		for (int i = 0; i < len; i++) {
			long contactId = bSelectedHashMap.get(i).getContactId();
			if (contactId >= 0) {
				if (!contactIdList.contains(contactId)) {
					contactIdList.add(contactId);
				}
			}
		}

		return contactIdList;
	}

	/**
	 * Returns every map entry in position order, unselected ones included.
	 */
	public ArrayList<InfoTag> getSelectedData() {
		ArrayList<InfoTag> mArrayList = new ArrayList<InfoTag>();
		int len = bSelectedHashMap.size();
		for (int i = 0; i < len; i++) {
			mArrayList.add(bSelectedHashMap.get(i));
		}
		return mArrayList;
	}

	/**
	 * Counts entries whose number string is set; numbers are stored only by the mode 9 selection
	 * paths and by initListSelect.
	 */
	public int getVaildSelectedDataSize() {
		ArrayList<InfoTag> mArrayList = getSelectedData();
		int size = 0;
		for (int i = 0; i < mArrayList.size(); i ++) {
			InfoTag mInfoTag = mArrayList.get(i);
			if (mInfoTag.getNumberString() != null) {
				size ++;
			}
		}
		return size;
	}

	/**
	 * Preselects rows whose display name and data1 value both equal the j-th pair of the two
	 * lists, so numberList must be at least as long as nameList. Every pair is checked against
	 * every row, and the cursor is left on the last row read.
	 */
	public void initListSelect(ArrayList<String> nameList,
			ArrayList<String> numberList) {

		int i = 0;
		int j = 0;
		int len = getCount();
		if (nameList == null
				|| numberList == null
				|| len == 0) {
			return;
		}

		for (j = 0; j < nameList.size(); j++) {
			for (i = 0; i < len; i++) {
				String name = getName(i);
				String number = getNumber(i);
				if (nameList.get(j).toString().equals(name)
						&& numberList.get(j).toString().equals(number)) {
					String contactId = getContactId(i);
					InfoTag infoTag = new InfoTag(i,
							Long.parseLong(contactId));
					infoTag.setNameString(name);
					infoTag.setNumberString(number);
					bSelectedHashMap.put(i, infoTag);
				}
			}
		}
		notifyDataSetChanged();
	}	

	/**
	 * Selects every position by parsing its cursor id; with no cursor, getContactId returns null
	 * and Long.parseLong throws.
	 */
	public void seleteAll() {
		int len = bSelectedHashMap.size();
		for (int i = 0; i < len; i++) {
			String contactId = getContactId(i);
			InfoTag infoTag = new InfoTag(i, Long.parseLong(contactId));
			if (mSearchFrom == 9) {
				infoTag.setNameString(getName(i));
				infoTag.setNumberString(getNumber(i));
			}
			bSelectedHashMap.put(i, infoTag);
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks every position unselected with id -1.
	 */
	public void unSelectAll() {
		int len = bSelectedHashMap.size();
		for (int i = 0; i < len; i++) {
			InfoTag infoTag = new InfoTag(i, -1);
			bSelectedHashMap.put(i, infoTag);
		}
		notifyDataSetChanged();
	}

	public void setDeleteMode(boolean set) {
		isDeleteMode = set;
	}

	public boolean getDeleteMode() {
		return isDeleteMode;
	}

	public void setShowSelectView(boolean show) {
		isSelectAll = show;
	}

	public boolean getShowSelectView() {
		return isSelectAll;
	}

	/**
	 * Sets one row's expansion and redraws; the action methods call it with false to close the row
	 * before acting.
	 */
	private void showDetail(int position, boolean show) {	
		bShowDetailHashMap.put(position, show);
		notifyDataSetChanged();
	}

	/**
	 * Lists the distinct data1 values of the contact's phone rows in provider order. On any
	 * exception it returns the numbers read so far, and the finally block closes the cursor in
	 * every case.
	 */
	private ArrayList<String> getPhoneNumber(String contactId) {
	    ArrayList<String> pNumberList = new ArrayList<String>();
	    ContentResolver cr = mContentResolver;
	    Cursor phoneCursor = null;
	    try {
	        phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                new String[]{"data1"},
	                "contact_id = " + contactId, null, null);
	        while (phoneCursor.moveToNext()) {
	            String phoneNumber = phoneCursor.getString(phoneCursor
	                    .getColumnIndex("data1"));
	            if (!pNumberList.contains(phoneNumber)){
	                pNumberList.add(phoneNumber);
	            }
	        }
	    } catch (Exception e) {
	        return pNumberList;
	    } finally {
	        if (phoneCursor != null) {
	            phoneCursor.close();
	        }
	    }
	    return pNumberList;
	}

	private static void displayContactPhoto(Context context, String photoUri,
			ImageView view, boolean synchronous) {
		displayContactPhoto(context, photoUri, view, synchronous, null);
	}

	/**
	 * Delegates to UtilFunctions.displayPhotoListItem with the context, URI, view and signature
	 * only.
	 */
	private static void displayContactPhoto(Context context, String photoUri,
			ImageView view, boolean synchronous, String cacheSignature) {
		UtilFunctions.displayPhotoListItem(context, photoUri,
				view, cacheSignature);
	}

	/**
	 * Fills a row from the cursor's current row: the name with search highlighting, the photo, the
	 * expanded detail, the section header, the favourite mark and the checkbox. It then tags each
	 * clickable view with the position so onClick can find it. The header check moves the cursor
	 * back one row and returns it, so the cursor must end on the row it started on.
	 */
	private void operateView(ViewHolder holder, Cursor cursor, boolean isNewView) {

		String phoneName;
		String contactId;
		String photoUri;
		String orderString;
		String phoneNumberString = null;
		// Mode 9 rows come from the multi query, whose contact id is in contact_id and whose
		// number is in data1; other modes read _id and photo_uri.
		if (mSearchFrom == 9) {
			phoneName = cursor.getString(cursor
					.getColumnIndex("display_name"));
			contactId = cursor.getString(cursor
					.getColumnIndex("contact_id"));
			photoUri = cursor.getString(cursor
					.getColumnIndex("photo_thumb_uri"));
			orderString = cursor.getString(cursor
					.getColumnIndex("sort_key"));
			phoneNumberString = cursor.getString(cursor
					.getColumnIndex("data1"));
		} else {
			phoneName = cursor.getString(cursor
					.getColumnIndex("display_name"));
			contactId = cursor.getString(cursor
					.getColumnIndex("_id"));
			photoUri = cursor.getString(cursor
					.getColumnIndex("photo_uri"));
			orderString = cursor.getString(cursor
					.getColumnIndex("sort_key"));
		}

		int position = cursor.getPosition();

		if (mSearchTerm != null) {

			boolean showSmallPhone = false;
			String showSmallPhoneNumber = "";
			String tempPhoneName = phoneName;
			String tempSearch = mSearchTerm;
			// Matching is case-insensitive. The first match is wrapped in bold-underline HTML,
			// with Pattern.quote keeping regex characters literal, so name Anna Bell with term bel
			// becomes Anna <b><u>Bel</u></b>l.
			if (tempPhoneName != null && tempPhoneName.toLowerCase().contains(tempSearch.toLowerCase())) {

				tempPhoneName = phoneName.replaceFirst("(?i)(" + Pattern.quote(mSearchTerm) + ")",
						"<b><u>$1</u></b>");

			} else {
				// Without a name match, the contact's numbers are searched case-sensitively, and
				// the first one that holds the term is shown in the small line.
				List<String> smallPhonNumbers = getPhoneNumber(contactId);
				for (int i = 0; i < smallPhonNumbers.size(); i ++) {
					showSmallPhoneNumber = smallPhonNumbers.get(i);
					if (showSmallPhoneNumber != null && showSmallPhoneNumber.contains(mSearchTerm)) {
						showSmallPhone = true;
						break;
					}
				}

			}
			
			// A number match shows the plain name in the smaller style with the highlighted number
			// under it. Otherwise the small line is hidden and the name is shown through
			// Html.fromHtml, highlighted when it matched and as given when nothing matched.
			if (showSmallPhone) {
				holder.smallPhoneNumber.setVisibility(View.VISIBLE);
				String tempSmallPhoneNumber = showSmallPhoneNumber.
						replaceFirst("(?i)(" + Pattern.quote(mSearchTerm) + ")","<b><u>$1</u></b>");
				holder.smallPhoneNumber.setText(Html.fromHtml(tempSmallPhoneNumber));
				holder.name.setTextAppearance(mContext, com.vallalor.common.R.style.cm_re40);
				holder.name.setText(phoneName);
			} else {
				holder.smallPhoneNumber.setVisibility(View.GONE);
				holder.name.setTextAppearance(mContext, com.vallalor.common.R.style.cm_re50);
				holder.name.setText(Html.fromHtml(tempPhoneName));
			}
		} else {
			holder.name.setTextAppearance(mContext, com.vallalor.common.R.style.cm_re50);
		    holder.name.setText(phoneName);
		}

		Log.d(TAG, "contact name:"+phoneName + " newView:" + isNewView + " isVisible:" + isVisible());
		// The placeholder is set before the photo request, so the view starts from a known image
		// for this row.
		if (photoUri != null) {
 			holder.defaultIcon.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(getId_byType("menu_list_placeholder", "drawable"));
			Log.d(TAG, "photoUri:"+photoUri);
			displayContactPhoto(mContext, photoUri, holder.icon, isNewView && !isVisible);
		} else {
 			holder.defaultIcon.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
		}

		// Expanded rows show one number directly or a multiple-numbers label when there are
		// several; with no numbers the text is left as it was.
		if (bShowDetailHashMap.get(position)) {
			ArrayList<String> pNumberList = getPhoneNumber(contactId);
			if (pNumberList != null && pNumberList.size() > 1) {
				holder.phoneNumber.setText(getId_byType("mms_string_multiple_contacts", "string"));
			} else if (pNumberList != null && pNumberList.size() == 1){
				holder.phoneNumber.setText(pNumberList.get(0));
			}
			holder.detailView.setVisibility(View.VISIBLE);

			holder.view.setBackgroundResource(getId_byType("cm_li_1line_detail_bg", "drawable"));

		} else {
			holder.detailView.setVisibility(View.GONE);
			holder.view.setBackgroundResource(getId_byType("cm_li_1line_bg", "drawable"));
		}

		// A header is shown when this row's section key differs from the previous row's;
		// previewStr starts as a blank, so the first row always differs.
		String previewStr = " ";
		boolean overZero = position - 1 >= 0;

		String currentStr ;
		// Rows in the favourites block share one key, so only position 0 of the block shows the
		// favourites header.
		if (favoriteItems > 0 && (position < favoriteItems)) {
			currentStr = "emp_favourite";
			if (position != 0) {
				previewStr = currentStr;
			}
			holder.title.setText(getId_byType("cm_string_favorites", "string"));
		} else {
			// Other rows use the uppercased first letter of the sort key, or #; for keys Adam,
			// Alice and Bob, Alice hides its header while Bob shows B.
			currentStr = getAlpha(orderString);
			if (overZero) {
				if (!cursor.isFirst()) {
					// Steps back to read the previous row's key from the column named by
					// ContactsQuery.SORT_ORDER, then steps forward again, because the adapter
					// expects the cursor to stay on the bound row.
					cursor.moveToPrevious();
					orderString = cursor.getString(cursor
							.getColumnIndex(ContactsQuery.SORT_ORDER));

					if (overZero) {
						previewStr = getAlpha(orderString);
					} else {
						previewStr = " ";
					}
					//have favorite,the first item after favorite
					if (isShowFavorite && (position == favoriteItems)) {
						previewStr = "emp_favourite";
					}

					cursor.moveToNext();
				}

			} else {
				if (!cursor.isFirst()) {
					cursor.moveToPrevious();
					orderString = cursor.getString(cursor
							.getColumnIndex(ContactsQuery.SORT_ORDER));

					if (overZero) {
						previewStr = getAlpha(orderString);
					} else {
						previewStr = " ";
					}

					cursor.moveToNext();
				}
			}
			holder.title.setText(currentStr.substring(0, 1));
		}

		if (favoriteItems > 0 && (position < favoriteItems)) {
			holder.isFavorite.setVisibility(View.VISIBLE);
		} else {
			holder.isFavorite.setVisibility(View.GONE);
		}

		if (!previewStr.equals(currentStr)) {
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		// In delete mode the checkbox shows the stored selection, and in mode 9 the time field
		// shows the number.
		if (isDeleteMode) {
			if (mSearchFrom == 9) {
				holder.check.setBackgroundResource(getId_byType("cm_checkbox_mark", "drawable"));
				holder.time.setText(phoneNumberString);
			}
			holder.checkBoxView.setVisibility(View.VISIBLE);
			// The listener is detached while the checked state is set; otherwise restoring the
			// state during binding would fire a toggle and flip the stored selection.
			holder.check.setOnCheckedChangeListener(null);
			if (bSelectedHashMap.get(position).getContactId() >= 0) {
				holder.check.setChecked(true);
			} else {
				holder.check.setChecked(false);
			}

			holder.check.setOnCheckedChangeListener(mOnCheckedChangeListener);

		} else {
			holder.checkBoxView.setVisibility(View.GONE);
		}

		// Every clickable view carries its position under the same tag key so onClick can read it
		// as an Integer; the checkbox carries an InfoTag instead, for the check listener.
		int tagId = getId_byType("tag_id", "id");
		holder.icon.setOnClickListener(this);
		holder.icon.setTag(tagId, position);

		holder.defaultIcon.setOnClickListener(this);
		holder.defaultIcon.setTag(tagId, position);

		holder.focusIcon.setOnClickListener(this);
		holder.focusIcon.setTag(tagId, position);

		holder.btnMessage.setOnClickListener(this);
		holder.btnMessage.setTag(tagId, position);

		holder.btnCall.setOnClickListener(this);
		holder.btnCall.setTag(tagId, position);

		holder.btnDetail.setOnClickListener(this);
		holder.btnDetail.setTag(tagId, position);

		InfoTag infoTag = new InfoTag(position, Long.valueOf(contactId));
		if (mSearchFrom == 9) {
			infoTag.setNameString(phoneName);
			infoTag.setNumberString(phoneNumberString);
		}
		holder.check.setTag(tagId, infoTag);

		holder.view.setOnClickListener(this);
		holder.view.setTag(tagId, position);

		holder.name.setSelected(true);

		setAllEnable(holder);
	}


	/**
	 * Inflates the two-line layout for mode 9 and the one-line layout otherwise, captures the
	 * content resolver for number lookups, and stores a holder of the child views under the tag
	 * key.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

		Log.d(TAG, "newView");
		ViewHolder holder = new ViewHolder();
		View convertView;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mSearchFrom == 9) {
			convertView = inflater.inflate(getId_byType("cm_listitem_left_2linetext_rightbox", "layout"), null);
		} else {
			convertView = inflater.inflate(getId_byType("cm_listitem_left_1linetext_rightbox", "layout"), null);
		}

		mContentResolver = context.getContentResolver();
		init(holder, convertView);
		holder.isNewView = true;

		convertView.setTag(getId_byType("tag_id", "id"), holder);

		return convertView;
	}
	
	/**
	 * Applies setButtonEnable to the row, both icons, the focus icon and the checkbox.
	 */
	private void setAllEnable(ViewHolder holder) {
		holder.view.setEnabled(setButtonEnable);
		holder.icon.setEnabled(setButtonEnable);
		holder.defaultIcon.setEnabled(setButtonEnable);
		holder.focusIcon.setEnabled(setButtonEnable);
		holder.check.setEnabled(setButtonEnable);
	}

	/**
	 * Looks up each child view once by name so binding does not search the layout again; the ids
	 * come from getId_byType.
	 */
	private void init(ViewHolder holder, View convertView) {

		holder.checkBoxView = convertView.findViewById(getId_byType("cm_delete_checkbox_layout", "id"));
		holder.view = convertView.findViewById(getId_byType("cm_name_time", "id"));
		holder.detailView = convertView.findViewById(getId_byType("cm_listitem_expandable", "id"));
		holder.icon = (ImageView) convertView.findViewById(getId_byType("cm_img_icon", "id"));
		holder.isFavorite = (ImageView) convertView.findViewById(getId_byType("my_favorite", "id"));
		holder.name = (TextView) convertView.findViewById(getId_byType("cm_name", "id"));
		holder.smallPhoneNumber = (TextView) convertView.findViewById(getId_byType("cm_small_phone_number", "id"));
		holder.time = (TextView) convertView.findViewById(getId_byType("cm_time", "id"));
		holder.check = (CheckBox) convertView.findViewById(getId_byType("cm_checkbox", "id"));

		holder.btnCall = (ImageButton) convertView.findViewById(getId_byType("cm_btn_call", "id"));
		holder.btnMessage = (ImageButton) convertView.findViewById(getId_byType("cm_btn_message", "id"));
		holder.btnDetail = (ImageButton) convertView.findViewById(getId_byType("cm_btn_detail", "id"));

		holder.phoneNumber = (TextView) convertView.findViewById(getId_byType("cm_txt_phone_number", "id"));

		holder.title = (TextView) convertView.findViewById(getId_byType("cm_title", "id"));
		holder.defaultIcon = (ImageView) convertView.findViewById(getId_byType("cm_default_icon", "id"));
		holder.focusIcon = (ImageView) convertView.findViewById(getId_byType("cm_focusbox_icon", "id"));

	}

	public void setDeleteView(ButtonVallalor view) {
		mBtnDeleteChoice = view;
	}

	public void setRootView(View v) {
	}

	/**
	 * Sorts the numbers before handing the list to the popup, so the clicked position and
	 * popUpdataList still refer to the same number; nothing is shown when the list is null.
	 */
	private void showPopupSelect(String titleName) {
		if (popUpdataList != null) {
			if (popUpdataList.size() >= 2) {
				Collections.sort(popUpdataList, numberComparator);
			}

			EmpPopupOptions poupOption = new EmpPopupOptions(mContext);
			poupOption.setTitleName(titleName);
			poupOption.setPopupList(popUpdataList, onItemClickListListener);
			poupOption.show();
			poupOption.initTTS();
			poupOption.openTTS();

		}
	}

	/**
	 * Hands the number to DialingHandler with FLAG_ACTIVITY_NEW_TASK, then broadcasts the number
	 * on the missed-call check action and sets isMadeCall. Any exception is logged, and isMadeCall
	 * keeps its earlier value.
	 */
	private void dialNumber(String phoneNumber) {
		try {
			DialingHandler dialhandler = new DialingHandler(mContext);
			
			List<Integer> intentFlags = new ArrayList<Integer>();
			intentFlags.add(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			dialhandler.handleDialProcess(phoneNumber, true, intentFlags);

			Intent intent = new Intent("com.vallalor.contacts.CHECK_MISS_CALL");
			intent.putExtra("number", phoneNumber);
			mContext.sendBroadcast(intent);
			isMadeCall = true;
		} catch (Exception ex) {			
			Log.e(getClass().toString(), ex.toString());
		}
	}

	private void writeMessage (String phoneName , String phoneNumber) {
		
		try {
			// On other devices a generic SMS view intent is used. On Vallalor devices the compose
			// screen opens with thread_id 0, and back_type is added only for the values 1 and 2.
			if (!SystemStatus.isVallalorDevice()) {
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", phoneNumber);
				smsIntent.putExtra("sms_body", ""); 
				mContext.startActivity(smsIntent);
			} else {
				Intent mIntent = new Intent("com.vallalor.mms.ui.ComposeMessageActivity");
				Bundle bundle = new Bundle();
				bundle.putLong("thread_id", 0);
				bundle.putString("name", phoneName);
				bundle.putString("address", phoneNumber);
				mIntent.putExtras(bundle);

				if (typeBack == FROM_MESSAGE) {
					mIntent.putExtra("back_type", FROM_MESSAGE);
				} else if (typeBack == FROM_CONTACTS) {
					mIntent.putExtra("back_type", FROM_CONTACTS);
				}
				mContext.startActivity(mIntent);
			}
		} catch (Exception ex) {
			// Failures such as no activity to handle the intent are only logged.
			Log.e(TAG, "Exception e:"+ ex);	
		}
	}

	/**
	 * Closes the row's detail, then opens the external detail activity with the raw contact id as
	 * id and the contact id as contact_Id. When the package check fails, the explicit component
	 * names that package directly. Any failure, including an id that does not parse, is ignored.
	 */
	private void showContactDetail(int position) {
		showDetail(position, false);
		Cursor mCursor = getCursor();
		mCursor.moveToPosition(position);
		String raw_contactsIdString = mCursor.getString(mCursor
				.getColumnIndex(NAME_RAW_CONTACT_ID));
		String contactIdString = mCursor.getString(mCursor
				.getColumnIndex("_id"));
		try {

			Intent mIntent = new Intent();
			if (PackageUtil.isInstalledExtApp(mContext, ConstantsVallalor.PACKAGE_VALLALOR_CONTACT)) {
				mIntent.setClassName(mContext, ConstantsVallalor.ACTIVITY_VALLALOR_CONTACTS_DETAIL);
			} else {
				
				ComponentName component = new ComponentName(
						ConstantsVallalor.PACKAGE_VALLALOR_CONTACT,
						ConstantsVallalor.ACTIVITY_VALLALOR_CONTACTS_DETAIL);
				mIntent.setComponent(component);
			}
			mIntent.putExtra("id", Long.parseLong(raw_contactsIdString));
			mIntent.putExtra("contact_Id", Long.parseLong(contactIdString));
			mContext.startActivity(mIntent);
		} catch (Exception e) {

		}
	}

	/**
	 * These getters move the shared cursor to the position and read one column, returning null
	 * when there is no cursor; they leave the cursor on that position.
	 */
	private String getContactId(int position) {
		String contactsIdString = null;
		Cursor mCursor = getCursor(); 
		if (mCursor != null) {
			mCursor.moveToPosition(position);
			contactsIdString = mCursor.getString(mCursor
					.getColumnIndex("_id"));
		}

		return contactsIdString;
	}

	private String getName(int position) {
		String nameString = null;
		Cursor mCursor = getCursor(); 
		if (mCursor != null) {
			mCursor.moveToPosition(position);
			nameString = mCursor.getString(mCursor
					.getColumnIndex("display_name"));
		}
		return nameString;
	}

	private String getNumber(int position) {
		String numberString = null;
		Cursor mCursor = getCursor(); 
		if (mCursor != null) {
			mCursor.moveToPosition(position);
			numberString = mCursor.getString(mCursor
					.getColumnIndex("data1"));
		}

		return numberString;
	}

	/**
	 * Sets the press type to call before any popup, so a later popup choice dials. Several numbers
	 * open the chooser, none opens the detail screen, and exactly one is dialled at once.
	 */
	private void makeCall(int position) {
		bPressType = CALL_TYPE;
		showDetail(position, false);
		Cursor mCursor = getCursor(); 

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToPosition(position);
			String contactsIdString = mCursor.getString(mCursor
					.getColumnIndex("_id"));
			String phoneName = mCursor.getString(mCursor
					.getColumnIndex("display_name"));
			ArrayList<String> pNumberList = getPhoneNumber(contactsIdString);
			if (pNumberList != null) {
				if (pNumberList.size() > 1) {
					popUpdataList = pNumberList;
					showPopupSelect(phoneName);
				} else if (pNumberList.size() == 0) {
					showContactDetail(position);
				} else if (pNumberList.size() == 0) {
					showContactDetail(position);
				} else {
					String phoneNumber = pNumberList.get(0);
					dialNumber(phoneNumber);
				}
			}
		}

	}

	public void setBindInputToken(EditText view) {
		mBinderView = view;
	}

	/**
	 * Does nothing until setBindInputToken has supplied a field.
	 */
	private void hideKeypad() {

		if (mBinderView != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mBinderView.getWindowToken(), 0);
		}
	}

	/**
	 * Works like makeCall but for messages; popupName is stored so that a popup choice can pass
	 * the name on to writeMessage.
	 */
	private void sentMessage(int position) {
		bPressType = MESSAGE_TYPE;
		showDetail(position, false);
		Cursor mCursor = getCursor(); 
		mCursor.moveToPosition(position);
		String contactsIdString = mCursor.getString(mCursor
				.getColumnIndex("_id"));
		String phoneName = mCursor.getString(mCursor
				.getColumnIndex("display_name"));
		popupName = phoneName;
		ArrayList<String> pNumberList = getPhoneNumber(contactsIdString);
		if (pNumberList != null) {
			if (pNumberList.size() > 1) {
				popUpdataList = pNumberList;
				showPopupSelect(phoneName);
			} else if (pNumberList.size() == 0) {
				showContactDetail(position);
			} else {
				String phoneNumber = pNumberList.get(0);
				writeMessage(phoneName, phoneNumber);
			}
		}

	}

	/**
	 * Reads the row position from the view tag and hides the keyboard first. In delete mode any
	 * tagged view toggles the row's selection, as the checkbox listener does; otherwise the view
	 * id and mSearchFrom choose the action.
	 */
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(getId_byType("tag_id", "id"));
		hideKeypad();
		if (isDeleteMode) {
			if (bSelectedHashMap.get(position).getContactId() >= 0) {
				InfoTag infoTag = new InfoTag(position, -1);
				bSelectedHashMap.put(position, infoTag);
			} else {
				String contactId = getContactId(position);
				InfoTag infoTag = new InfoTag(position, Long.parseLong(contactId));
				if (mSearchFrom == 9) {
					String name = getName(position);
					String number = getNumber(position);
					infoTag.setNameString(name);
					infoTag.setNumberString(number);
				}
				bSelectedHashMap.put(position, infoTag);
			}
			int num = 0;
			for (int i = 0; i < bSelectedHashMap.size(); i++) {
				if (bSelectedHashMap.get(i).getContactId() >= 0) {
					num = num + 1;
				}
			}
			if (num > 0) {
				mBtnDeleteChoice.setText(R.string.mms_string_unselect_all);
			} else {
				mBtnDeleteChoice.setText(R.string.mms_string_select_all);
			}
			notifyDataSetChanged();
		} else {
			// Both icons and the focus icon run the same mode action, falling back to expanding
			// the row for modes without one.
			if (v.getId() == getId_byType("cm_default_icon", "id")) {
				if (mSearchFrom == RETURN_DATA_TO_MESSAGES) {
					setResultForMessage(position);
				} else if (mSearchFrom == RETURN_DETAIL_TO_MESSAGES) {
					returnContactDetailForMessages(position);
				} else if (mSearchFrom == ADD_CALL) {
					makeCall(position);
				}
				 else if (mSearchFrom == RETURN_DATA_TO_EMERGENCY) {
					sentResultForActivity(position);
				} else if (mSearchFrom == MARK_CONTACT_FAVORITE) {
					markContactToFavorite(position);
				} else if (mSearchFrom == ADD_NUMBER_TO_EXISTING_CONTACT) {
					addNumberToExistContact(position);
				} else {
					pressIcon(position);
				}
				
			} else if (getId_byType("cm_img_icon", "id") == v.getId()) {
				if (mSearchFrom == RETURN_DATA_TO_MESSAGES) {
					setResultForMessage(position);
				} else if (mSearchFrom == RETURN_DETAIL_TO_MESSAGES) {
					returnContactDetailForMessages(position);
				} else if (mSearchFrom == ADD_CALL) {
					makeCall(position);
				}
				 else if (mSearchFrom == RETURN_DATA_TO_EMERGENCY) {
					sentResultForActivity(position);
				} else if (mSearchFrom == MARK_CONTACT_FAVORITE) {
					markContactToFavorite(position);
				} else if (mSearchFrom == ADD_NUMBER_TO_EXISTING_CONTACT) {
					addNumberToExistContact(position);
				} else {
					pressIcon(position);
				}
				
			} else if (getId_byType("cm_focusbox_icon", "id") == v.getId()) {
				if (mSearchFrom == RETURN_DATA_TO_MESSAGES) {
					setResultForMessage(position);
				} else if (mSearchFrom == RETURN_DETAIL_TO_MESSAGES) {
					returnContactDetailForMessages(position);
				} else if (mSearchFrom == ADD_CALL) {
					makeCall(position);
				}
				 else if (mSearchFrom == RETURN_DATA_TO_EMERGENCY) {
					sentResultForActivity(position);
				} else if (mSearchFrom == MARK_CONTACT_FAVORITE) {
					markContactToFavorite(position);
				} else if (mSearchFrom == ADD_NUMBER_TO_EXISTING_CONTACT) {
					addNumberToExistContact(position);
				} else {
					pressIcon(position);
				}
				
			} else if (getId_byType("cm_btn_message", "id") == v.getId()) {
				sentMessage(position);
			} else if (getId_byType("cm_btn_detail", "id") == v.getId()) {
				showContactDetail(position);
			} else if (getId_byType("cm_btn_call", "id") == v.getId()) {
				makeCall(position);
			} else if (getId_byType("cm_name_time", "id") == v.getId()) {
				if (mSearchFrom == FROM_MESSAGE) {
					sentMessage(position);
				} else if (mSearchFrom == FROM_CONTACTS || mSearchFrom == ADD_CALL) {
					makeCall(position);
				} else if (mSearchFrom == RETURN_DATA_TO_MESSAGES) {
					setResultForMessage(position);
				} else if (mSearchFrom == RETURN_DETAIL_TO_MESSAGES) {
					returnContactDetailForMessages(position);
				}
				 else if (mSearchFrom == RETURN_DATA_TO_EMERGENCY) {
					sentResultForActivity(position);
				} else if (mSearchFrom == MARK_CONTACT_FAVORITE) {
					markContactToFavorite(position);
				} else if (mSearchFrom == ADD_NUMBER_TO_EXISTING_CONTACT) {
					addNumberToExistContact(position);
				}
			}
		}
	}

	@Override
	public void setEmpListSubViewClickListener(EmpListSubViewClickListener listener) {
	}

	/**
	 * Compares only the shared prefix, so a number that starts with the other compares equal: 123
	 * against 12345 gives 0, while 129 against 12345 compares 129 with 123 and is greater.
	 * Collections.sort is stable, so equal numbers keep their query order.
	 */
	Comparator<String> numberComparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			if (lhs.length() > rhs.length()) {
				return lhs.substring(0, rhs.length()).compareTo(rhs);
			} else if (lhs.length() < rhs.length()) {
				return lhs.compareTo(rhs.substring(0, lhs.length()));
			} else {
				return lhs.compareTo(rhs);
			}
		}
	};

	/**
	 * Returns the uppercased first character of the trimmed string when it is an ASCII letter,
	 * otherwise #; null and blank strings also give #, so bob with a leading space gives B and 1a
	 * gives #.
	 */
	private String getAlpha(String str) {

		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");

		if (pattern.matcher(c + "").matches()) {
			return ("" + c).toUpperCase();
		} else {
			return "#"; 
		}
	}

	/**
	 * Set new filter, and update the list content.
	 *
	 * @param newFilter  new filter content
	 */
	public void setSearchTerm(String newFilter) {
		// A repeated value, or null after null, returns without reloading; a change from text to
		// null still restarts the loader.
		if (mSearchTerm == null && newFilter == null) {
			return;
		}

		if (mSearchTerm != null && mSearchTerm.equals(newFilter)) {
			return;
		}

		mSearchTerm = newFilter;

		Activity mActivity = (Activity) mContext;
		// The multi loader's query does not use the term, so in mode 9 a change affects only the
		// highlighting once rows are rebound.
		if (mSearchFrom == 9) {
			mActivity.getLoaderManager().restartLoader(
					ContactsQuery.QUERY_MULTI_ID, null,
					mContactListCallbacks);
		} else {
			mActivity.getLoaderManager().restartLoader(
					ContactsQuery.QUERY_ID, null,
					mContactListCallbacks);
		}
	}

	/**
	 * Reloads the contact list.
	 */
	public void reloadData() {
		Log.d(TAG, "reloadData");
		Activity mActivity = (Activity) mContext;
		//reset the data
		if (mSearchFrom == 9) {
			restartLoader(ContactsQuery.QUERY_MULTI_ID, mActivity);
		} else {
			restartLoader(ContactsQuery.QUERY_ID, mActivity);
		}
	}

	/**
	 * Destroys any existing loader before restarting, so onCreateLoader runs again and the
	 * favourites count is recomputed.
	 */
	private void restartLoader(int id, Activity activity) {
		LoaderManager loaderManager = activity.getLoaderManager();
	    Loader<Cursor> loader = loaderManager.getLoader(id);
	    if (loader != null) {
	        loaderManager.destroyLoader(id);
	    }
	    loaderManager.restartLoader(id, null, mContactListCallbacks);
	}

	/**
	 * Mode 9 reuses an existing multi loader; other modes destroy the contacts loader first so it
	 * is created anew.
	 */
	public void initLoader() {
		Log.d(TAG, "initLoader");
		Activity mActivity = (Activity) mContext;
		if (mSearchFrom == 9) {
			mActivity.getLoaderManager().initLoader(ContactsQuery.QUERY_MULTI_ID,
					null, mContactListCallbacks);
            
		}else {
		    mActivity.getLoaderManager().destroyLoader(ContactsQuery.QUERY_ID);
			mActivity.getLoaderManager().initLoader(ContactsQuery.QUERY_ID,
					null, mContactListCallbacks);
		}
	}

	/**
	 * Register the BroadcastReceiver.
	 */
	private void registerBroadcastReceiver() {
		// The flag makes repeated register and unregister calls harmless.
		if (!mIsRegistered) {
			IntentFilter intentFilter = new IntentFilter("com.vallalor.contacts.REFRESH_DATA");
			mContext.registerReceiver(mBroadcastReceiver, intentFilter);
			mIsRegistered = true;
		}
	}

	/**
	 * Unregister the BroadcastReceiver.
	 */
	private void unRegisterBroadcastReceiver() {
		if (mIsRegistered) {
			mContext.unregisterReceiver(mBroadcastReceiver);
			mIsRegistered = false;
		}
	}

	/**
	 * Returns a number to the calling activity. One number finishes the activity at once, several
	 * open the popup with the matching press type, and none opens the detail screen.
	 */
	public void setResultForMessage(int position) {
		bPressType = RETURN_DATA_TO_MESSAGES;
		showDetail(position, false);
		Cursor mCursor = getCursor(); 
		mCursor.moveToPosition(position);
		String contactsIdString = mCursor.getString(mCursor
				.getColumnIndex("_id"));
		String phoneName = mCursor.getString(mCursor
				.getColumnIndex("display_name"));
		popupName = phoneName;
		ArrayList<String> pNumberList = getPhoneNumber(contactsIdString);
		if (pNumberList != null) {
			if (pNumberList.size() > 1) {
				popUpdataList = pNumberList;
				showPopupSelect(phoneName);
			} else if (pNumberList.size() == 0) {
				showContactDetail(position);
			} else {
				String phoneNumber = pNumberList.get(0);
				setResultForMessage(phoneName, phoneNumber);
			}
		}
	}

	/**
	 * Same selection flow, but the result goes to mHandler, with the raw contact id kept in
	 * popupContactId for the popup path.
	 */
	public void sentResultForActivity(int position) {
		bPressType = RETURN_DETAIL_TO_MESSAGES;
		showDetail(position, false);
		Cursor mCursor = getCursor(); 
		mCursor.moveToPosition(position);
		String contactsIdString = mCursor.getString(mCursor
				.getColumnIndex("_id"));
		
		String phoneName = mCursor.getString(mCursor
				.getColumnIndex("display_name"));
		
		popupName = phoneName;
		popupContactId = mCursor.getString(mCursor
				.getColumnIndex(NAME_RAW_CONTACT_ID));
		ArrayList<String> pNumberList = getPhoneNumber(contactsIdString);
		if (pNumberList != null) {
			if (pNumberList.size() > 1) {
				popUpdataList = pNumberList;
				showPopupSelect(phoneName);
			} else if (pNumberList.size() == 0) {
				showContactDetail(position);
			} else {
				String phoneNumber = pNumberList.get(0);
				setResultForActivity(popupContactId, phoneName, phoneNumber);
			}
		}
	}

	/**
	 * Creates and consumes the two list queries; only QUERY_ID and QUERY_MULTI_ID produce a
	 * loader, and any other id returns null.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> mContactListCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;
            if (ContactsQuery.QUERY_ID == id) {
                Log.d(TAG, 
                		"Robin get the mSearchTerm == null");
                // Without a term, favourites are queried synchronously in this call and counted
                // before the loader for the full sorted list is made.
                if (mSearchTerm == null) {
                    Uri contentUri = ContactsQuery.CONTENT_URI;
                    isShowFavorite = true;
                    if (isShowFavorite) {
                        mFavouriteCursor = getFavoriteData();
                        if (mFavouriteCursor != null) {
                            favoriteItems = mFavouriteCursor.getCount();
                        } else {
                            favoriteItems = 0;
                        }
                    }
                    Log.d(TAG, 
                    		"Robin get the favorite itmes "+favoriteItems);
                    loader = new CursorLoader(mContext, contentUri,
                            ContactsQuery.PROJECTION,
                            ContactsQuery.SELECTION,
                            null,
                            ContactsQuery.SORT_ORDER);
                    
                } else {
                    // With a term, the favourites block is turned off and the encoded term is
                    // appended to the filter URI, with no explicit sort order.
                    isShowFavorite = false;
                    favoriteItems = 0;
                    Uri contentFilterUri = Uri.withAppendedPath(ContactsQuery.FILTER_URI,
                            Uri.encode(mSearchTerm));
                    loader = new CursorLoader(mContext, contentFilterUri,
                            ContactsQuery.PROJECTION,
                            null,
                            null,
                            null);
                }
                
            } else if (ContactsQuery.QUERY_MULTI_ID == id) {
            	// The multi query lists contacts with the lower-case projection, sorted like the
            	// main list, and ignores any search term.
            	loader = new CursorLoader(mContext,
            			ContactsQuery.CONTACTS_URI,
            			ContactsQuery.projection, 
            			null,
            			null,
            			ContactsQuery.SORT_ORDER);
            }
            return loader;
        }
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        			Log.d(TAG, "onLoadFinished");
                    if (ContactsQuery.QUERY_ID == loader.getId()) {
                        // Favourites go first in the MergeCursor, so they occupy positions 0 to
                        // favoriteItems-1, which is the range operateView tests for the favourite
                        // header and mark.
                        if (mSearchTerm == null && favoriteItems > 0
                                && mFavouriteCursor != null) {
                            Cursor[] cursors = new Cursor[]{
                                    mFavouriteCursor, cursor
                            };
                            Cursor finallCursor = new MergeCursor(cursors);
                            swapCursor(finallCursor);
                        }else {
                            swapCursor(cursor);
                        }
                        Log.d(this.getClass().toString(), "Robin onlaoding finished the adapter");
                    
                    } else if (ContactsQuery.QUERY_MULTI_ID == loader.getId()) {
                    	swapCursor(cursor);
                    }
        }
        
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        	// A reset of either loader clears the adapter, since the loader closes its cursor.
        	if (loader.getId() == ContactsQuery.QUERY_ID
        			|| loader.getId() == ContactsQuery.QUERY_MULTI_ID) {
        		swapCursor(null);
        	}
        }
    };
	
	/**
	 * Reloads the list when the contacts data has been refreshed.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Reloads the list for the refresh action, which is also the only action the registered
		// filter lets through.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.vallalor.contacts.REFRESH_DATA")) {
				reloadData();
			}
		}
	};		
	/**
	 * Holds one contact detail value and a type code, which returnContactDetailForMessages uses to
	 * order and label its text.
	 */
	static class ContactDetailBean {

		private String value;
		private int type;

		/** Declare the values for type **/
		public static final int MOBILE_PHONE = 1;
		public static final int HOME_NUMBER = 2;
		public static final int EMAIL = 3;
		public static final int BIRTHDAY = 4;

		/**
		 * Index order matters: the builder reads mimetype at 1, data1 at 2 and data2 at 3 by
		 * position.
		 */
		public final static String[] contactDetailProjection = {"contact_id",
			"mimetype",
			"data1",
			"data2",
			"data3",
			"data5",
			"display_name",
			"sort_key"
		};

		/**
		 * Sorts by type code ascending, so mobile numbers come first, then home numbers, emails
		 * and events.
		 */
		public static final Comparator<ContactDetailBean> contactDetailComparator = new Comparator<ContactDetailBean>() {

			@Override
			public int compare(ContactDetailBean lhs, ContactDetailBean rhs) {
				return (lhs.getType() - rhs.getType());
			}
		};

		public ContactDetailBean(String value) {
			this.value = value;
		}

		public ContactDetailBean(String value, int type) {
			this.value = value;
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * Appends a label in parentheses, so 12345 and x give 12345 (x).
		 */
		public String addNumberInfo(String value, String info) {

			return value + " (" + info +")";

		}

	}
	/**
	 * Returns the name and number as the activity result and finishes the activity.
	 */
	private void setResultForMessage(String phoneName, String phoneNumber) {
		Intent intent = new Intent();
		intent.putExtra("name", phoneName);
		intent.putExtra("phoneNumber", phoneNumber);
		((Activity) mContext).setResult(Activity.RESULT_OK, intent);
		((Activity) mContext).finish();

	}
	
	/**
	 * Posts the contact id, name and number to mHandler with what 1029; mHandler must be set
	 * first.
	 */
	private void setResultForActivity(String contactId, String phoneName, String phoneNumber) {
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("contactId", contactId);
		data.putString("name", phoneName);
		data.putString("phoneNumber", phoneNumber);
		msg.setData(data);
		msg.what = 1029;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Posts the contact id to mHandler with what 1030, adding its lookup URI when one can be
	 * built.
	 */
	private void markContactToFavorite (int position) {
		Cursor mCursor = getCursor();
		mCursor.moveToPosition(position);
		Long contactId = mCursor.getLong(mCursor
				.getColumnIndex("_id"));
		String lookupKey = mCursor.getString(mCursor
				.getColumnIndex("lookup"));
		Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
		
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("contactId", String.valueOf(contactId));
		if (uri != null) {
			data.putParcelable("contact_uri", uri);
		}
		msg.setData(data);
		msg.what = 1030;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Posts the row's raw contact id under the key contactId with what 100.
	 */
	private void addNumberToExistContact (int position) {
		Cursor mCursor = getCursor();
		mCursor.moveToPosition(position);
		String contactId = mCursor.getString(mCursor
				.getColumnIndex(NAME_RAW_CONTACT_ID));
		
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("contactId", contactId);
		msg.setData(data);
		msg.what = 100;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds a text summary of the row's raw contact, returns it as the activity result under
	 * content, then finishes the activity.
	 */
	private void returnContactDetailForMessages (int position) {
		Cursor mCursor = getCursor();
		mCursor.moveToPosition(position);
		String mRawContactId = mCursor.getString(mCursor
				.getColumnIndex(NAME_RAW_CONTACT_ID));
		
		String fullName = mCursor.getString(mCursor
				.getColumnIndex("display_name"));
		
		Cursor cursor = null;
		try {
		cursor = mContext.getContentResolver().query(
				Uri.parse("content://com.android.contacts/data/"),
				ContactDetailBean.contactDetailProjection,
				ContactsContract.Data.RAW_CONTACT_ID + "=? ",
				new String[]{String.valueOf(mRawContactId)},
				ContactsContract.Contacts.SORT_KEY_PRIMARY);
		ArrayList<ContactDetailBean> mOperationList = new ArrayList<ContactDetailBean>();
		int i = 0;
		if (cursor != null) {
			
			while (cursor.moveToNext()) {
				// Home and custom phone types count as home numbers; mobile, work and work fax
				// count as mobile; other phone types are left out. Every email row and every event
				// row, of any event type, is kept.
				if (cursor.getString(1).equals("vnd.android.cursor.item/phone_v2")) {
					if (cursor.getInt(3) == ContactsContract.CommonDataKinds.Phone.TYPE_HOME
							|| cursor.getInt(3) == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
						
							ContactDetailBean mAddBean = new ContactDetailBean(
									cursor.getString(2),
									ContactDetailBean.HOME_NUMBER);
							mOperationList.add(mAddBean);
						
					} else if (cursor.getInt(3) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
							|| cursor.getInt(3) == ContactsContract.CommonDataKinds.Phone.TYPE_WORK
							|| cursor.getInt(3) == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
						
							ContactDetailBean mAddBean = new ContactDetailBean(
									cursor.getString(2),
									ContactDetailBean.MOBILE_PHONE);
							mOperationList.add(mAddBean);
						
					}
				} else if (cursor.getString(1).equals("vnd.android.cursor.item/email_v2")) {
					ContactDetailBean mAddBean = new ContactDetailBean(
							cursor.getString(2), 3);
					mOperationList.add(mAddBean);
				} else if (cursor.getString(1).equals("vnd.android.cursor.item/contact_event")) {
					ContactDetailBean mAddBean = new ContactDetailBean(
							cursor.getString(2), 4);
					mOperationList.add(mAddBean);
				}
			}
		}
		
		// After sorting by type, each entry becomes one line after the name, with no newline after
		// the last. A name N with mobile 555 and an email e gives N, then 555 with the mobile
		// label, then e. A contact with no kept rows gives the name followed by one newline.
		Collections.sort(mOperationList, ContactDetailBean.contactDetailComparator);
		String mReturnStr = fullName + "\n";
        for (i = 0; i < mOperationList.size(); i ++) {
            ContactDetailBean bean = mOperationList.get(i);
            switch (bean.getType()) {
            case ContactDetailBean.MOBILE_PHONE:
                if (i < mOperationList.size() - 1) {
                    mReturnStr = mReturnStr + bean.addNumberInfo(bean.getValue(), mContext.
                            getString(getId_byType("cm_string_mobile", "string"))) + "\n";
                } else {
                    mReturnStr = mReturnStr + bean.addNumberInfo(bean.getValue(), mContext
                            .getString(getId_byType("cm_string_mobile", "string")));
                }
                break;
            case ContactDetailBean.HOME_NUMBER:
                if (i < mOperationList.size() - 1) {
                    mReturnStr = mReturnStr + bean.addNumberInfo(bean.getValue(), mContext
                            .getString(getId_byType("cm_string_landline", "string"))) + "\n";
                } else {
                    mReturnStr = mReturnStr + bean.addNumberInfo(bean.getValue(), mContext
                            .getString(getId_byType("cm_string_landline", "string")));
                }
                break;
            case ContactDetailBean.EMAIL:
            case ContactDetailBean.BIRTHDAY:
                if (i < mOperationList.size() - 1) {
                    mReturnStr = mReturnStr + bean.getValue() +  "\n";
                } else {
                    mReturnStr = mReturnStr + bean.getValue();
                }
                break;
            default:
                break;
            }
        }
        
        Intent intent = new Intent();
        intent.putExtra("content", mReturnStr);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
		} catch (Exception e) {
			// Any failure leaves without setting a result; the finally block still closes the
			// cursor.
			return;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
	
	public void setTypeBack(int typeBack) {
		this.typeBack = typeBack;
	}
	
	
	public boolean isMadeCall() {
		return isMadeCall;
	}
	
	public void setMadeCall(boolean isMadeCall) {
		this.isMadeCall = isMadeCall;
	} 
	
	public boolean isAddCallCreate() {
		return isAddCallCreate;
	}
	
	public void setAddCallCreate(boolean isAddCallCreate) {
		this.isAddCallCreate = isAddCallCreate;
	}
	
	private void initRegister () {
		registerBroadcastReceiver();
	}
	/**
	 * Child views of one row, found once in init and reused on every bind; isNewView stays true
	 * until the first bind after inflation.
	 */
	class ViewHolder {
		View view;
		ImageView icon;
		ImageView defaultIcon;
		ImageView focusIcon;
		ImageView isFavorite;
		TextView name;
		TextView smallPhoneNumber;
		CheckBox check;
		TextView time;
		TextView title;
		TextView cm_empty;
		TextView hasMissCall;
		View detailView;
		ImageButton btnCall;
		ImageButton btnMessage;
		ImageButton btnDetail;
		View checkBoxView;
		TextView phoneNumber;
	    boolean isNewView;
	}
	
	public boolean isVisible() {
		return isVisible;
	}
	
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
	/**
	 * Resolves a resource id by name for the string, layout, drawable or id type through
	 * PrivateApisExt.RExposed, using the app's package name; any other type yields 0. Nothing is
	 * cached, so every call looks the name up again.
	 */
	private int getId_byType (String key, String type) {
		int id = 0;
		String packageName = mContext.getPackageName();
		if (type.equals("string")) {
			id = PrivateApisExt.RExposed.getId_String_VallalorCommon(mContext, key, packageName);
		} else if (type.equals("layout")) {
			id = PrivateApisExt.RExposed.getId_Layout_VallalorCommon(mContext, key, packageName);
		} else if (type.equals("drawable")) {
			id = PrivateApisExt.RExposed.getId_Drawable_VallalorCommon(mContext, key, packageName);
		} else if (type.equals("id")) {
			id = PrivateApisExt.RExposed.getId_Id_VallalorCommon(mContext, key, packageName);
		}
		
		return id;
		
		
	}
}
