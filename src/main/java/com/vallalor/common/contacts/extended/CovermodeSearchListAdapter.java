/*
 * Lists contacts in a key-driven cursor list and acts on the highlighted contact when Enter is
 * pressed. The constructor starts a contacts loader and setSearchTerm restarts it. With no search
 * term, onCreateLoader also builds a favourites cursor, and onLoadFinished merges it in front of
 * the contacts; with a term, a FilteredCursorLoader is used instead. Up and down keys move
 * mPosition through moveItem or moveItemWithHead, which update bSelectedHashMap and the page
 * alignment that fillList and the ListView selection logic read. Enter reads the contact's numbers
 * through getPhoneNumber, which needs setContentResover called first, then dials, opens SMS or
 * returns a result, depending on mSearchFrom. The Context passed in must be an Activity.
 */
package com.vallalor.common.contacts.extended;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.CoverOptionBean;
import com.vallalor.common.EmpPopupOptionCoverMode;
import com.vallalor.common.FilteredCursorLoader;
import com.vallalor.common.ImageLoader;
import com.vallalor.common.contacts.ContactsQuery;
import com.vallalor.common.dialhandling.DialingHandler;
import com.vallalor.common.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CovermodeSearchListAdapter extends CursorAdapter {
	/**
	 * Values for mSearchFrom, read by operateNumber: FROM_CONTACTS and ADD_CALL dial,
	 * FROM_RETURNDATA returns the number to the caller, FROM_MESSAGE opens an SMS composer.
	 */
	public static final int FROM_MESSAGE = 1;
	public static final int FROM_CONTACTS = 2;
	public static final int FROM_RETURNDATA = 3;
	public static final int ADD_CALL = 5;
	static final String NAME_RAW_CONTACT_ID = "name_raw_contact_id";
	/**
	 * Message what sent to mHandler after onLoadFinished swaps in a cursor without merged
	 * favourites.
	 */
	public static final int CURSOR_SWAP = 16;
	/**
	 * Values of mPositionAlign, reported by getPositionFlag, telling whether the selection sits at
	 * the top or the bottom of the visible page.
	 */
	public static final int TOP_POSITION = 1;
	public static final int BOTTOM_POSITION = 2;

	private boolean isShowFavorite = false;
	private HashMap<Long, Integer> favoriteHashMap;
	private Context mContext;
	/**
	 * Number of favourite rows at the head of the merged cursor; fillList shows the favourite
	 * badge only for positions below this count.
	 */
	private int favoriteItems = 0;
	private Cursor mFavouriteCursor = null;
	/**
	 * Holds the previous favourites cursor while the merged cursor that still contains it is on
	 * screen; onLoadFinished closes it after the new cursor is swapped in.
	 */
	private Cursor mStaleFavouriteCursor = null;
	private int mSearchFrom = FROM_CONTACTS;
	/**
	 * Wrap bound for the move methods, set from the swapped cursor's row count.
	 */
	private int max_len = 0;
	/**
	 * Adapter index of the highlighted row; it goes negative when header views sit above the first
	 * cursor row.
	 */
	private int mPosition = 0;
	private int mPositionAlign = TOP_POSITION;
	private int MAX_PERPAGE_ITEMS = 3;
	private int mPageItems = MAX_PERPAGE_ITEMS;
	/**
	 * Row of the selection inside the visible page, from 0 to mPageItems - 1; mPositionAlign
	 * switches when it reaches either end.
	 */
	private int mCurretPositionAlign = 0;
	private String mSearchTerm;
	private boolean mIsInSearch = false;
	/**
	 * Header rows before the data; moveItemWithHead lets the selection go down to -mHeadViewItems.
	 */
	private int mHeadViewItems = 0;
	/**
	 * Set only after a successful dial while mSearchFrom is ADD_CALL; callers read and reset it.
	 */
	private boolean isMadeCall = false;

	/**
	 * Position to highlighted flag; fillList draws the pulled-down background only for entries
	 * that map to true.
	 */
	private HashMap<Integer, Boolean> bSelectedHashMap;
	private ContentResolver mContentResolver;
	private ImageLoader mImageLoader;
	private final int REQUES_MULTIPLE_NUMBER = 10;
	private ArrayList<String> popUpdataList;
	/**
	 * Rebuilt by getPhoneNumber in the same order as its returned list, then sorted by
	 * showPopupSelect; the popup key listener indexes it by popup position.
	 */
	ArrayList<CoverOptionBean> mCoverOptionBean;
	private View mView;
	public Handler mHandler;
	EmpPopupOptionCoverMode mPopupOption;

	/**
	 * The cast means the Context must be an Activity. initLoader runs with mSearchTerm still null,
	 * so the first load takes the favourites path, and the adapter has no cursor until it
	 * finishes.
	 */
	public CovermodeSearchListAdapter(Context context) {
		super(context, null, 0);
		mContext = context;
		bSelectedHashMap = new HashMap<Integer, Boolean>();
		mImageLoader = ImageLoader.getInstance(mContext);
		Activity mActivity = (Activity) mContext;
		mActivity.getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, mContactListCallbacks);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		fillList(holder, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		String packageName = context.getPackageName();
		View convertView = inflater
				.inflate(PrivateApisExt.RExposed.getId_Layout_VallalorCommon(context,
								"cover_listview_item_lefttext_right_image", packageName),
						null);
		holder.name = (TextView) convertView.findViewById(PrivateApisExt.RExposed.getId_Id_VallalorCommon(
				context, "cm_name", packageName));
		holder.icon = (ImageView) convertView
				.findViewById(PrivateApisExt.RExposed.getId_Id_VallalorCommon(context, "cm_icon", packageName));
		holder.nameView = convertView.findViewById(PrivateApisExt.RExposed
				.getId_Id_VallalorCommon(context, "cm_cover_name_view", packageName));
		holder.title = (TextView) convertView.findViewById(PrivateApisExt.RExposed
				.getId_Id_VallalorCommon(context, "cm_cover_title", packageName));
		holder.iconBg = convertView.findViewById(PrivateApisExt.RExposed
				.getId_Id_VallalorCommon(context, "cm_icon_bg", packageName));
		holder.favorite = (TextView) convertView.findViewById(PrivateApisExt.RExposed
				.getId_Id_VallalorCommon(context, "cm_favorite", packageName));
		holder.hasMissCall = (TextView) convertView.findViewById(PrivateApisExt.RExposed
				.getId_Id_VallalorCommon(context, "cm_red", packageName));
		holder.time = (TextView) convertView.findViewById(PrivateApisExt.RExposed
				.getId_Id_VallalorCommon(context, "cm_time", packageName));
		convertView.setTag(holder);
		fillList(holder, cursor);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
		View nameView;
		TextView title;
		View iconBg;
		TextView favorite;
		TextView hasMissCall;
		TextView time;
	}

	/**
	 * Returns null only for a null id. Otherwise one entry is added per Phone row of that contact,
	 * and each entry also gets a CoverOptionBean. Types up to TYPE_HOME count as home and the rest
	 * as mobile: TYPE_CUSTOM (0) and TYPE_HOME (1) are home, TYPE_MOBILE (2) and TYPE_WORK (3) are
	 * mobile.
	 */
	private ArrayList<String> getPhoneNumber(String contactId) {
		ArrayList<String> pNumberList = null;

		if (contactId != null) {

			pNumberList = new ArrayList<String>();
			mCoverOptionBean = new ArrayList<CoverOptionBean>();
			// mContentResolver must already be set through setContentResover. The contact id is
			// concatenated straight into the selection.
			Cursor phones = mContentResolver.query(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + " = " + contactId, null, null);

			while (phones.moveToNext()) {
				CoverOptionBean optioBean = new CoverOptionBean();
				int type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
				String phoneNumber = phones.getString(phones
						.getColumnIndex(Phone.NUMBER));
				pNumberList.add(phoneNumber);
				optioBean.setmOption(phoneNumber);
				if (type <= Phone.TYPE_HOME) {
					optioBean.setType(CoverOptionBean.HOME_NUMBER);
				} else {
					optioBean.setType(CoverOptionBean.MOBILE_NUMBER);
				}
				mCoverOptionBean.add(optioBean);
			}
			phones.close();
		}
		return pNumberList;
	}

	public void setContentResover(ContentResolver cr) {
		mContentResolver = cr;
	}

	public void setInSearchModeFlag(boolean in) {
		mIsInSearch = in;
	}

	public boolean getInSearchModeFlag() {
		return mIsInSearch;
	}

	public void setView(View view) {
		this.mView = view;
	}
	
	public void setHeadViewNumbers(int numbers){
		mHeadViewItems = numbers;
	}

	/**
	 * Any mSearchFrom value outside the four constants makes this do nothing.
	 */
	private void operateNumber(String phoneName, String phoneNumber) {
		if (FROM_CONTACTS == mSearchFrom ||
				ADD_CALL == mSearchFrom) {
			dialNumber(phoneNumber);
		} else if (FROM_RETURNDATA == mSearchFrom) {
			setResultForMessage(phoneName, phoneNumber);
		} else if (FROM_MESSAGE == mSearchFrom) {
			sendSms(phoneName, phoneNumber);
		}
	}

	/**
	 * First tries the named compose action with thread_id 0; if startActivity throws, for example
	 * because nothing handles that action, it falls back to a standard ACTION_SENDTO smsto: intent
	 * with an empty body.
	 */
	private void sendSms(String phoneName, String phoneNumber) {
		try {

			Intent mIntent = new Intent(
					"com.vallalor.mms.ui.ComposeMessageActivity");
			Bundle bundle = new Bundle();
			bundle.putLong("thread_id", 0);
			bundle.putString("name", phoneName);
			bundle.putString("address", phoneNumber);
			mIntent.putExtras(bundle);
			mContext.startActivity(mIntent);

		} catch (Exception e) {
			Intent smsIntent = new Intent();
			smsIntent.setAction(Intent.ACTION_SENDTO);
			smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
			smsIntent.putExtra("sms_body", "");
			mContext.startActivity(smsIntent);
		}
	}

	/**
	 * Hands the number to DialingHandler with FLAG_ACTIVITY_NEW_TASK, then broadcasts
	 * CHECK_MISS_CALL with the number. Any exception is only logged, and in that case isMadeCall
	 * stays unchanged.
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
			if (mSearchFrom == ADD_CALL) {
				isMadeCall = true;
			}
		} catch (Exception ex) {
			Log.e(getClass().toString(), ex.toString());
		}
	}

	/**
	 * Finishes the hosting Activity, so this mode suits an Activity started for a result.
	 */
	private void setResultForMessage(String phoneName, String phoneNumber) {
		Intent intent = new Intent();
		intent.putExtra("name", phoneName);
		intent.putExtra("phoneNumber", phoneNumber);
		((Activity) mContext).setResult(Activity.RESULT_OK, intent);
		((Activity) mContext).finish();
	}

	/**
	 * Works on the row at mPosition. More than one number opens the choice popup, no number opens
	 * the contact detail screen, and exactly one number is handled directly by operateNumber.
	 */
	public void onEnterKeyPress() {

		Cursor mCursor = getCursor();
		if (mCursor != null && mCursor.getCount() > mPosition) {
			mCursor.moveToPosition(mPosition);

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
					showPopupTips(mPosition);
				} else {
					String phoneNumber = pNumberList.get(0);
					operateNumber(phoneName, phoneNumber);
				}

			}
		}
	}

	/**
	 * Puts the selection two rows before the first cursor row, where header views sit, with a
	 * three-row page aligned to the top.
	 */
	public void resetMovePositionWithHead(){
		mPageItems = 3;
		mCurretPositionAlign = 0;
		mPosition = 0 - 2;
		mPositionAlign = TOP_POSITION;
	}
	
	public void resetMovePosition() {
		mPageItems = 3;
		mCurretPositionAlign = 0;
		mPosition = 0;
		mPositionAlign = TOP_POSITION;
	}

	/**
	 * Sorting before setPopupList keeps popup indexes equal to mCoverOptionBean indexes, which
	 * onKeyPressListener relies on. The left soft key reads call for FROM_CONTACTS, select for
	 * FROM_RETURNDATA and FROM_MESSAGE, and is not set for ADD_CALL.
	 */
	private void showPopupSelect(String name) {
		Log.e("tag", "-------------->show cover pupup");
		mPopupOption = new EmpPopupOptionCoverMode(mContext);
		mPopupOption.setTitleText(name);

		Collections.sort(mCoverOptionBean, numberComparator);
		mPopupOption.setPopupList(mCoverOptionBean);

		String packageName = mContext.getPackageName();
		if (mSearchFrom == FROM_CONTACTS) {
			mPopupOption
					.setLeftSoftKeyText(mContext
							.getResources()
							.getString(
									PrivateApisExt.RExposed.getId_String_VallalorCommon(mContext,
											"mms_string_call", packageName)));
		} else if (FROM_RETURNDATA == mSearchFrom
				|| mSearchFrom == FROM_MESSAGE) {
			mPopupOption
					.setLeftSoftKeyText(mContext
							.getResources()
							.getString(
									PrivateApisExt.RExposed.getId_String_VallalorCommon(mContext,
											"mms_string_select", packageName)));
		}
		mPopupOption.setListOnKeyListener(onKeyPressListener);
		mPopupOption.showDialog(mView);
		mPopupOption.openTTS();
	}

	/**
	 * Acts on Enter for any action other than ACTION_UP and returns false, so the event still
	 * reaches other handlers.
	 */
	private View.OnKeyListener onKeyPressListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.i("tag", "============>keyCode:" + keyCode);
			if (event.getAction() != KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (mPopupOption != null) {
						if (mCoverOptionBean != null) {
							int position = mPopupOption.getPosition();
							String phonenumber = mCoverOptionBean.get(position)
									.getmOption().toString();
							String phoneName = mPopupOption.getTitleText();
							operateNumber(phoneName, phonenumber);
						}
					}

				}

			}
			return false;
		}
	};

	/**
	 * The cursor must carry the name_raw_contact_id column; that raw contact id is what the detail
	 * activity receives as contactsId.
	 */
	private void showPopupTips(int position) {
		Cursor mCursor = getCursor();
		mCursor.moveToPosition(position);
		String contactsIdString = mCursor.getString(mCursor
				.getColumnIndex(NAME_RAW_CONTACT_ID));
		Intent intent = new Intent(
				"com.vallalor.contacts.VallalorCoverDetailActivity");
		intent.putExtra("contactsId", contactsIdString);
		mContext.startActivity(intent);
	}
	
	/**
	 * Turns the adapter position returned by moveItemWithHead into a ListView selection that
	 * counts header rows. For example, moving up while top-aligned to position 3 selects list row
	 * 5. Moving down while top-aligned, a position at or before -mHeadViewItems selects row 0.
	 */
	public void setUpDownKeyPressWithHeadView(ListView mListView, boolean up){
		if (mListView != null) {
			if (up) {
				int position = moveItemWithHead(true);
				if (getPositionFlag() == BOTTOM_POSITION) {
					if (position == (max_len - 1)) {
						mListView.setSelection(position);
					} else {
						mListView.setSelection(position + 1);
					}
				} else {
					mListView.setSelection(position + 2);
				}
			} else {
				// move to next
				int position = moveItemWithHead(false);
				if (getPositionFlag() == TOP_POSITION) {
					if (position <= (0 - mHeadViewItems)) {
						mListView.setSelection(0);
					} else {
						mListView.setSelection(position + 1);
					}
				} else {
					if (position >= (0 + 2 - mHeadViewItems)) {
						mListView.setSelection(position);
					} else {
						mListView.setSelection(0);
					}
				}
			}
		}
	}

	/**
	 * Also moves through moveItemWithHead, then backs the selection up so the highlighted row
	 * lands inside the page. For example, moving down while bottom-aligned to position 5 selects
	 * 3, so rows 3 and 4 sit above row 5. Positions of 2 or less select 0.
	 */
	public void setUpDownKeyPress(ListView mListView, boolean up) {
		if (mListView != null) {
			if (up) {
				int position = moveItemWithHead(true);
				if (getPositionFlag() == BOTTOM_POSITION) {
					if (position == (getCount() - 1)) {
						mListView.setSelection(position);
					} else {
						mListView.setSelection(position - 1);
					}
				} else {
					mListView.setSelection(position);
				}
			} else {
				// move to next
				int position = moveItemWithHead(false);
				if (getPositionFlag() == TOP_POSITION) {
					if (position >= 1) {
						mListView.setSelection(position - 1);
					} else {
						mListView.setSelection(0);
					}
				} else {
					if (position > 2) {
						mListView.setSelection(position - 2);
					} else {
						mListView.setSelection(0);
					}
				}
			}

		}

	}
	
	/**
	 * Clears the old highlight, updates the alignment from the old position, then moves with wrap.
	 * Up from -mHeadViewItems jumps to max_len - 1. Down from max_len - 1 jumps to -mHeadViewItems
	 * and lowers mHeadViewItems by one. With 2 header rows and max_len 5, down from 4 gives -2 and
	 * leaves 1 header row; a later wrap gives -1, and once the count is 0, wraps go to 0.
	 */
	public int moveItemWithHead(boolean up) {
		int position = mPosition;
		// Turn off selected state
		bSelectedHashMap.put(position, false);
		if (up) {
			// move to tail if at the head position
			if (mPageItems > 0) {
				if (mPositionAlign == TOP_POSITION) {
					if (mPosition == (0 - mHeadViewItems)) {
						// move to bottom
						mPositionAlign = BOTTOM_POSITION;
						// Jumping to the last row puts the selection on the last row of the page.
						mCurretPositionAlign = mPageItems - 1;
					} else {
						// keep the same to keep the selection highlight on the
						// same position
					}
				} else {
					// Each step up while bottom-aligned moves one row toward the top; reaching row
					// 0 switches back to top alignment.
					mCurretPositionAlign--;
					if (mCurretPositionAlign == 0) {
						mPositionAlign = TOP_POSITION;
					}
				}
			} else {
				// keep the same
			}

			// handle move to top
			if (position > (0 - mHeadViewItems)) {
				mPosition = position - 1;
			} else {
				mPosition = max_len - 1;
			}
		} else {
			if (mPageItems > 0) {
				if (mPositionAlign == BOTTOM_POSITION) {
					if (mPosition == max_len - 1) {
						// move to Top
						mPositionAlign = TOP_POSITION;
						mCurretPositionAlign = 0;
					} else {
						// keep the same
					}
				} else {
					// Each step down while top-aligned moves one row lower; reaching mPageItems -
					// 1 switches to bottom alignment.
					mCurretPositionAlign++;
					if (mCurretPositionAlign == mPageItems - 1) {
						mPositionAlign = BOTTOM_POSITION;
					}
				}
			} else {
				// keep the same
			}

			// handle move to bottom
			if (position < (max_len - 1)) {
				mPosition = position + 1;
			} else {
				if (mHeadViewItems > 0) {
					mPosition = 0 - mHeadViewItems;
					mHeadViewItems--;
				} else {
					mPosition = 0;	
				}
				
			}
		}
		Log.d(getClass().toString(),
				"Morgan move the position get the mPositionAlign"
						+ mPositionAlign);
		bSelectedHashMap.put(mPosition, true);
		// Redraws the rows so fillList shows the new highlight.
		notifyDataSetChanged();
		return mPosition;
	}
	
	
	/**
	 * Marks the row bottom-aligned. With the default three-row page, the stored value 2 equals
	 * mPageItems - 1, the last page row. The list is not redrawn here.
	 */
	public void moveToPosition(ListView listView, int position) {
		mPosition = position;
		mPositionAlign = BOTTOM_POSITION;
		mCurretPositionAlign = BOTTOM_POSITION;
		bSelectedHashMap.put(mPosition, true);
		listView.setSelection(position);
	}

	/**
	 * Same as moveItemWithHead but wraps only between 0 and max_len - 1, and it moves first, then
	 * updates the alignment from the new position. With max_len 4, up from 0 gives 3, sets bottom
	 * alignment and sets mCurretPositionAlign to mPageItems - 1.
	 */
	public int moveItem(boolean up) {
		int position = mPosition;
		// Turn off selected state
		bSelectedHashMap.put(position, false);
		if (up) {
			// move to tail if at the head position
			if (position > 0) {
				mPosition = position - 1;
			} else {
				mPosition = max_len - 1;
			}
			if (mPageItems > 0) {
				if (mPositionAlign == TOP_POSITION) {
					if (mPosition == max_len - 1) {
						// move to bottom
						mPositionAlign = BOTTOM_POSITION;
						mCurretPositionAlign = mPageItems - 1;
					} else {
						// keep the same to keep the selection highlight on the
						// same position
					}
				} else {
					mCurretPositionAlign--;
					if (mCurretPositionAlign == 0) {
						mPositionAlign = TOP_POSITION;
					}
				}
			} else {
				// keep the same
			}
		} else {
			if (position < max_len - 1) {
				mPosition = position + 1;
			} else {
				mPosition = 0;
			}
			if (mPageItems > 0) {
				if (mPositionAlign == BOTTOM_POSITION) {
					// Wrapping from the last row to row 0 puts the page back at the top.
					if (mPosition == 0) {
						// move to Top
						mPositionAlign = TOP_POSITION;
						mCurretPositionAlign = 0;
					} else {
						// keep the same
					}
				} else {
					mCurretPositionAlign++;
					if (mCurretPositionAlign == mPageItems - 1) {
						mPositionAlign = BOTTOM_POSITION;
					}
				}
			} else {
				// keep the same
			}
		}
		Log.d(getClass().toString(),
				"Morgan move the position get the mPositionAlign"
						+ mPositionAlign);
		bSelectedHashMap.put(mPosition, true);
		notifyDataSetChanged();
		return mPosition;
	}

	/**
	 * A value of 0 or less freezes the alignment tracking, because each update in the move methods
	 * checks mPageItems > 0.
	 */
	public void setPageItems(int num) {
		mPageItems = num;
	}

	public int getPosistion() {
		return mPosition;
	}

	/**
	 * @return 1:top position;2:bottom postion
	 */
	public int getPositionFlag() {
		return mPositionAlign;
	}

	/**
	 * The cursor must be positioned on the row to draw and must carry display_name, _id,
	 * photo_thumb_uri and sort_key. The highlight comes from bSelectedHashMap keyed by cursor
	 * position, and a missing key draws the normal background.
	 */
	private void fillList(ViewHolder holder, Cursor cursor) {
		Cursor cur = cursor;
		String phoneName = cur.getString(cur
				.getColumnIndex("display_name"));
		String contactId = cur.getString(cur.getColumnIndex("_id"));
		String photoUri = cur.getString(cur
				.getColumnIndex("photo_thumb_uri"));
		cur.getString(cur.getColumnIndex("sort_key"));
		int position = cur.getPosition();
		holder.time.setVisibility(View.GONE);
		String packageName = mContext.getPackageName();
		if (bSelectedHashMap.containsKey(position)) {
			if (bSelectedHashMap.get(position)) {
				holder.nameView.setBackgroundResource(PrivateApisExt.RExposed
						.getId_Drawable_VallalorCommon(mContext,
								"general_pulldown_name", packageName));
			} else {
				holder.nameView.setBackgroundResource(PrivateApisExt.RExposed
						.getId_Drawable_VallalorCommon(mContext,
								"general_btn_main", packageName));
			}
		} else {
			holder.nameView.setBackgroundResource(PrivateApisExt.RExposed
					.getId_Drawable_VallalorCommon(mContext,
							"general_btn_main", packageName));
		}

		// display name
		holder.name.setText(phoneName);
		if (photoUri == null) {
			holder.iconBg.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
		} else {
			holder.iconBg.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			// Clearing the recycled image first keeps a previous contact's photo from showing
			// while ImageLoader fetches this one.
			holder.icon.setImageURI(null);
			mImageLoader.addTask(photoUri, holder.icon);
		}
		holder.title.setVisibility(View.GONE);

		// For a favourite row, the badge shows its favourites slot plus one, so slot 0 shows "1".
		// An id missing from favoriteHashMap unboxes null, and that exception is caught and
		// logged.
		if (favoriteItems > 0 && position < favoriteItems) {
			holder.favorite.setVisibility(View.VISIBLE);
			if (favoriteHashMap != null) {
				try {
					Integer positionInt = favoriteHashMap.get(Long
							.valueOf(contactId)) + 1;
					holder.favorite.setText(positionInt.toString());
				} catch (NullPointerException e) {
					Log.d("tag", e.toString());
				}
			}
		} else {
			holder.favorite.setVisibility(View.GONE);
		}

	}

	/**
	 * Every new non-null cursor resets the highlight map to mPosition alone; a null cursor leaves
	 * the map unchanged.
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		setDefaultSelected(newCursor);
		return super.swapCursor(newCursor);
	}

	public void setDefaultSelected(Cursor cursor) {
		if (cursor != null) {
			bSelectedHashMap.clear();
			bSelectedHashMap.put(mPosition, true);
		}
	}

	/**
	 * Clearing a row's highlight leaves mPosition unchanged; only setting one moves it.
	 */
	public void setSelected(int position, boolean bSelected) {
		bSelectedHashMap.put(position, bSelected);
		if (bSelected) {
			mPosition = position;
		}
	}

	public void setSearchType(int i) {
		mSearchFrom = i;
	}

	/**
	 * Restarts the loader only when the term changes. Changing from a term to null restarts it
	 * without a filter, which brings the favourites back.
	 */
	public void setSearchTerm(String newFilter) {
		if (mSearchTerm == null || !mSearchTerm.equals(newFilter)) {
			mSearchTerm = newFilter;
			Activity mActivity = (Activity) mContext;
			mActivity.getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null,
					mContactListCallbacks);
		}
	}

	/**
	 * Favorites.loadFavorites returns favourites keyed by slot. Each non-null one adds its contact
	 * id to the list and maps the id to its slot in favoriteHashMap for the badge. When there are
	 * no favourites, favoriteHashMap keeps its old contents.
	 */
	public ArrayList<String> getFavoriteIdList() {

		ArrayList<String> idList = new ArrayList<String>();
		SparseArray<ContactModel> favorites = Favorites
				.loadFavorites(mContext);

		if (favorites.size() > 0) {
			if (favoriteHashMap == null) {
				favoriteHashMap = new HashMap<Long, Integer>();
			} else {
				favoriteHashMap.clear();
			}
			for (int i = 0; i < favorites.size(); i++) {
				ContactModel favorite = favorites.valueAt(i);
				int position = favorites.keyAt(i);
				if (favorite != null) {
					String contactId = favorite.getContactId();
					idList.add(contactId);
					favoriteHashMap.put(Long.valueOf(contactId), position);
				}
			}
		}

		return idList;
	}

	/**
	 * SearchListAdapter.getFavoriteData builds the cursor from these ids; its row count becomes
	 * favoriteItems.
	 */
	public Cursor getFavoriteData() {
		return SearchListAdapter.getFavoriteData(mContext,
				getFavoriteIdList());
	}

	private LoaderManager.LoaderCallbacks<Cursor> mContactListCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Loader<Cursor> loader;
			String sortOrder = ContactsQuery.SORT_ORDER;
			switch (id) {
			case ContactsQuery.QUERY_ID:
				if (mSearchTerm == null) {
					Uri contentUri = ContactsQuery.CONTENT_URI;
					isShowFavorite = true;
					if (isShowFavorite) {
						// The current favourites cursor may still back the merged cursor on
						// screen, so it is kept as stale until the next load finishes. If a stale
						// cursor is already pending, the current one is closed at once.
						if (mStaleFavouriteCursor == null) {
							mStaleFavouriteCursor = mFavouriteCursor;
						} else if (mFavouriteCursor != null) {
							mFavouriteCursor.close();
						}
						mFavouriteCursor = getFavoriteData();
						if (mFavouriteCursor != null)
							favoriteItems = mFavouriteCursor.getCount();
					}
					loader = new CursorLoader(mContext, contentUri,
							ContactsQuery.PROJECTION, ContactsQuery.SELECTION,
							null, sortOrder);
					break;
				}
				isShowFavorite = false;
				favoriteItems = 0;
				loader = new FilteredCursorLoader(mContext,
						ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,
						ContactsQuery.SELECTION, null, sortOrder, mSearchTerm,2);
				break;
			default:
				loader = null;
			}
			return loader;
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if (loader.getId() != ContactsQuery.QUERY_ID)
				return;
			swapCursor(null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (ContactsQuery.QUERY_ID == loader.getId()) {
				// max_len counts the rows of the swapped cursor, including favourite rows merged in
				// front, and it is the wrap bound for the move methods.
				max_len = data.getCount();
				Cursor finallCursor;
				// MergeCursor puts the favourite rows first, so positions 0 to favoriteItems - 1
				// are favourites, as fillList assumes. Two favourites and ten contacts give
				// max_len 12.
				if ((mSearchTerm == null) && (favoriteItems > 0)
						&& (mFavouriteCursor != null)) {
					Cursor[] mCursors = { mFavouriteCursor, data };
					finallCursor = new MergeCursor(mCursors);
					max_len = finallCursor.getCount();
					swapCursor(finallCursor);
				} else {
					swapCursor(data);
					if (mHandler != null) {
						mHandler.sendMessage(mHandler.obtainMessage(CURSOR_SWAP));
					}
				}
				// Closed only after the swap, and only when it is not the cursor now in use.
				if (mStaleFavouriteCursor != null && mStaleFavouriteCursor != mFavouriteCursor) {
					mStaleFavouriteCursor.close();
				}
				mStaleFavouriteCursor = null;
			}
		}
	};

	/**
	 * Closes only the favourites cursors this adapter opened; the loader's own cursor is left to
	 * the LoaderManager.
	 */
	public void onDestroy() {
		if (mStaleFavouriteCursor != null) {
			mStaleFavouriteCursor.close();
			mStaleFavouriteCursor = null;
		}
		if (mFavouriteCursor != null) {
			mFavouriteCursor.close();
			mFavouriteCursor = null;
			favoriteItems = 0;
		}
	}

	public boolean isMadeCall() {
		return isMadeCall;
	}

	public void setMadeCall(boolean isMadeCall) {
		this.isMadeCall = isMadeCall;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;

	}

	/**
	 * Numbers of different types are ordered by the difference of their CoverOptionBean type
	 * values. Two mobile numbers are compared only over the shorter length, so "13800" against
	 * "138" compares "138" with "138" and returns 0.
	 */
	Comparator<CoverOptionBean> numberComparator = new Comparator<CoverOptionBean>() {

		@Override
		public int compare(CoverOptionBean c1, CoverOptionBean c2) {
			if (c1.getType() == CoverOptionBean.MOBILE_NUMBER && c2.getType() == CoverOptionBean.MOBILE_NUMBER) {
				if (c1.getmOption().length() > c2.getmOption().length()) {
					return c1
							.getmOption()
							.substring(0, c2.getmOption().length())
							.compareTo(c2.getmOption());
				} else if (c1.getmOption().length() < c2.getmOption().length()) {
					return c1.getmOption().compareTo(
							c2.getmOption()
									.substring(0, c1.getmOption().length()));
				}

				return c1.getmOption().compareTo(c2.getmOption());
			} else {
				return c1.getType() - c2.getType();
			}

		}
	};
}
