/*
 * Shows a searchable contact list whose mode is chosen by extras in an intent, which setIntent
 * must supply before onCreate reads it. onCreate turns those extras into a SearchListAdapter
 * search place and wires the adapter to mHandler. onActivityCreated then builds the header, footer
 * and listeners around the ListView. When a row is picked, the adapter posts a message to
 * mHandler, which adds a number to an existing contact, runs the two emergency-contact popups, or
 * returns a contact URI to the caller. Footer buttons drive a label-based delete cycle, SIM import
 * through ContactsOperator and the import/export dialog, and onPressBack unwinds these states in a
 * fixed priority order.
 */
package com.vallalor.contacts.gui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.contacts.common.interactions.ImportExportDialogFragment;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.EditVallalor;
import com.vallalor.common.EmpPopupDelete;
import com.vallalor.common.EmpPopupOptionSingleSelect;
import com.vallalor.common.VallalorVoiceMail;
import com.vallalor.common.Header2ButtonsVallalor;
import com.vallalor.common.HeaderSearchVallalor;
import com.vallalor.common.contacts.InfoTag;
import com.vallalor.common.contacts.extended.ContactModel;
import com.vallalor.common.contacts.extended.SearchListAdapter;
import com.vallalor.common.list.ListItem1Line;
import com.vallalor.common.util.Log;
import com.vallalor.common.util.NvBarUtil;
import com.vallalor.common.util.SystemStatus;
import com.vallalor.contacts.ContactActivity;
import com.vallalor.contacts.VallalorAddContactsAcitivity;
import com.vallalor.contacts.VallalorSingleDetails;
import com.vallalor.contacts.R;
import com.vallalor.utils.MmsUtils;

import java.util.ArrayList;

public class ContactsListFragment extends ListFragment {

	private static final String TAG = "ContactsListFragment";
	/**
	 * Built in onCreateView and given onStart/onStop through this fragment's lifecycle; it runs
	 * bulk deletes and SIM imports and reports back through mDeleteFinishedListener and
	 * mCopyFinishedListener.
	 */
	private ContactsOperator mContactsOperator;
	private Context mContext;
	/**
	 * Read only by getIntentData in onCreate. If it is still null then, accessCode and
	 * favouritePosition keep their int default of 0, so the chain in onCreate falls through to the
	 * favouritePosition != -1 branch and uses search place 8.
	 */
	private Intent mIntent;
	private View mView;
	/**
	 * These three views are inflated once without a parent so they can be added to and removed
	 * from the list as header and footer views many times as the search and delete states change.
	 */
	private View mAddContactsView;
	private View mVoiceMailView;
	private View mDeleteView;

	private HeaderSearchVallalor mHeaderSearchVallalor;
	private Header2ButtonsVallalor mHeader2ButtonsVallalor;
	private ButtonVallalor mBtnBackSearch;
	private EditVallalor mEditSearch;
	private Button mAddContactButton;
	private Button mAddVoicemailButton;
	private TextView mAddVoicemailTextView;

	private ButtonVallalor mBtnImportContacts;
	private ButtonVallalor mBtnOptions;

	private ButtonVallalor mBtn_deleteButtonVallalor;
	private ButtonVallalor mBtn_backButtonVallalor;
	private ButtonVallalor mBtnDeleteChoice;
	private SearchListAdapter mListAdapter;
	private ListView mListView;

	/**
	 * Taken from the "access_code" extra, defaulting to -1. It picks the adapter search place,
	 * which header and footer views are shown, and which branch onPressBack and onPressHeadDelete
	 * take.
	 */
	private int accessCode;
	/**
	 * Taken from the "position" extra, defaulting to -1. It is the slot index used to read and
	 * write emergency data in the CONTACT_POSITION_SP preferences.
	 */
	private int favouritePosition;
	private String newNumber = null;
	private final int GET_EMERGENCY_DATA_FROM_SEARCHLIST = 1029;

	/**
	 * Working copy of the emergency entry. getEmgData loads it, the popups and the row message
	 * edit it, and saveEmgData or onPressBack with access code 207 hands it on.
	 */
	private boolean mBPrivate;
	private boolean mBSendMessage;
	private long mContactsId;
	private String mEmgName;
	private String mEmgNumber;

	/**
	 * Reassigned each time an emergency popup is opened, so onStart/onStop only reach the most
	 * recent popup.
	 */
	EmpPopupOptionSingleSelect empSelectType;

	public static final int REQUSTE_ADD_CONTACT = 1000;
	public static final int MARK_CONTACT_FAVORITE = 1030;
	
	/**
	 * Created with the no-argument constructor, so it runs on the thread that builds the fragment.
	 * Each message carries its values in the data Bundle under the keys read below.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			super.handleMessage(msg);
			switch (msg.what) {
			// Treats "contactId" as a raw contact id. Integer.parseInt throws
			// NumberFormatException for a non-numeric string. The number from the intent is
			// inserted, other screens are told to refresh, and the activity closes.
			case 100:
				String contactID = bundle.getString("contactId");
				addNumberToContacts(mContext, Integer.parseInt(contactID),
						newNumber);
				sendChangeBroadcast();
				getActivity().finish();
				break;
			case GET_EMERGENCY_DATA_FROM_SEARCHLIST:
				String contactId = bundle.getString("contactId");
				String phoneNumber = bundle.getString("phoneNumber");

				mEmgName = bundle.getString("name");
				// getEmgData must run before the two assignments below, because it overwrites
				// mContactsId with the stored id. The picked row's id and number then replace the
				// stored ones, while the stored private and send flags are kept to preselect the
				// popups.
				getEmgData(favouritePosition);
				mContactsId = Long.parseLong(contactId);
				mEmgNumber = phoneNumber;
				setEmergencyFellow();
				break;
			case MARK_CONTACT_FAVORITE:
				contactId = bundle.getString("contactId");
				
				Uri bundleUri = (Uri)bundle.getParcelable("contact_uri");
				Log.i(TAG, "contact uri:" + bundleUri);
				Intent intent = new Intent();
				intent.putExtra("contact_id", Long.parseLong(contactId));
				intent.setData(bundleUri);
				
				// The read grant lets the caller that receives this result open the contact URI.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				getActivity().setResult(Activity.RESULT_OK, intent);
				
				getActivity().finish();
				break;
			}
		};
	};

	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Focus moving up from the add button goes to the search field rather than to a list row.
		mAddContactsView = inflater.inflate(R.layout.add_contacts_layout, null);
		mAddContactButton = (Button) mAddContactsView
				.findViewById(R.id.call_list_main_btn_contacts_add_contacts);
		mAddContactButton.setOnClickListener(mOnClickListener);
		mAddContactButton.setSelected(true);
		mAddContactButton.setNextFocusUpId(R.id.cm_edt_search);
		mVoiceMailView = inflater.inflate(R.layout.voice_mail, null);
		mAddVoicemailButton = (Button) mVoiceMailView
				.findViewById(R.id.call_list_main_btn_contacts_voice_mail);
		mAddVoicemailButton.setOnClickListener(mOnClickListener);
		mAddVoicemailTextView = (TextView) mVoiceMailView
				.findViewById(R.id.contact_list_no_contacts);
		mAddVoicemailTextView.setOnClickListener(mOnClickListener);
		mAddVoicemailTextView.setOnLongClickListener(mOnLongClickListener);
		mAddVoicemailButton.setOnLongClickListener(mOnLongClickListener);
		mDeleteView = inflater.inflate(R.layout.delete_layout, null);

		mContactsOperator = new ContactsOperator(getActivity());

		// The root is kept in mView because initView looks up the headers inside it and the
		// emergency popups use it as their anchor.
		return mView = inflater.inflate(R.layout.contactlist_fragment,
				container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		getIntentData(savedInstanceState);

		// The first matching test wins. For example, access code -1 with ACTION_INSERT_OR_EDIT
		// gets search place 7, not 2. An intent with position 3 and no access code gets place 8,
		// because favouritePosition is tested before accessCode == -1.
		if (accessCode == 207) {
			mListAdapter = new SearchListAdapter(getActivity());
			mListAdapter.setContentResover(getActivity()
					.getContentResolver());
			mListAdapter.setSearchPlace(6);
		} else if (accessCode == 205
				|| Intent.ACTION_INSERT_OR_EDIT.equals(getIntentAction())) {
			Log.d(TAG, "ADD_NUMBER_TO_EXISTING_CONTACT");
			mListAdapter = new SearchListAdapter(getActivity());
			mListAdapter.setContentResover(getActivity()
					.getContentResolver());
			mListAdapter.setSearchPlace(7);
		} else if (accessCode == 201) {
			mListAdapter = new SearchListAdapter(getActivity());
			mListAdapter.setContentResover(getActivity()
					.getContentResolver());
			mListAdapter.setSearchPlace(3);
		} else if (accessCode == 109) {
			mListAdapter = new SearchListAdapter(getActivity());
			mListAdapter.setContentResover(getActivity()
					.getContentResolver());
			mListAdapter
					.setSearchPlace(4);
		} else if (accessCode == 204) {
			// Only this mode uses the two-argument constructor, and it turns delete (multi-select)
			// mode on from the start.
			mListAdapter = new SearchListAdapter(getActivity(),
					9);
			mListAdapter.setContentResover(getActivity()
					.getContentResolver());
			mListAdapter.setDeleteMode(true);
		} else if (favouritePosition != -1) {
			mListAdapter = new SearchListAdapter(getActivity());
			mListAdapter.setContentResover(getActivity()
					.getContentResolver());
			mListAdapter
					.setSearchPlace(8);
		} else if (accessCode == -1) {
			mListAdapter = new SearchListAdapter(getActivity(), true);
			mListAdapter.setContentResover(getActivity()
					.getContentResolver());
			mListAdapter.setSearchPlace(2);
		} else {
			// For any other access code, the adapter is created with place 5 only when
			// MmsUtils.isAddingCall() reports true.
			if (MmsUtils.isAddingCall()) {

				mListAdapter = new SearchListAdapter(getActivity());
				mListAdapter.setContentResover(getActivity()
						.getContentResolver());
				mListAdapter
						.setSearchPlace(5);
			}
		}
		// Row picks in the adapter reach the fragment through this handler as the message codes
		// handled in mHandler.
		mListAdapter.setHandler(mHandler);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The popups are null until first shown, so each lifecycle call is guarded.
		if (empPopupDelete != null)
			empPopupDelete.onStart();
		if (mContactsOperator != null)
			mContactsOperator.onStart();
		if (empSelectType != null)
			empSelectType.onStart();
	}

	@Override
	public void onStop() {
		if (empPopupDelete != null)
			empPopupDelete.onStop();
		if (mContactsOperator != null)
			mContactsOperator.onStop();
		if (empSelectType != null)
			empSelectType.onStop();
		super.onStop();
	}

	private String getIntentAction() {
		return ((mIntent != null) ? mIntent.getAction() : null);
	}

	/**
	 * Hides the delete/select button at once, then checks again after 500 ms so the adapter's
	 * cursor has time to load. If the cursor is still null then, the button stays hidden. It is
	 * shown only when the list has rows. In mode 204, rows matching the passed name and number
	 * lists are preselected, and if every row ends up selected the label becomes "unselect all".
	 */
	public void setDeleteFlag() {
		mBtnDeleteChoice.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListAdapter.getCursor() != null) {
					if (mListAdapter.getCount() == 0) {
						mBtnDeleteChoice.setVisibility(View.GONE);
					} else {
						mBtnDeleteChoice.setVisibility(View.VISIBLE);
						if (accessCode == 204) {
							mListAdapter.initListSelect(mNameList, mUumberList);
							if (mListAdapter.getCount() == mListAdapter
									.getVaildSelectedDataSize()) {
								mBtnDeleteChoice
										.setText(R.string.mms_string_unselect_all);
							}
						}
					}
				}
			}
		}, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		setDeleteFlag();
	};

	/**
	 * Inserts one Data row of the phone item type, with mobile type and an empty label, for the
	 * given raw contact, in a single-operation batch. Remote or apply failures are only printed,
	 * so the caller still broadcasts and finishes.
	 */
	public static void addNumberToContacts(Context mContext, long rawContactId,
			String number) {
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactId)
					.withValue(Data.MIMETYPE,
							"vnd.android.cursor.item/phone_v2")
					.withValue(Phone.NUMBER, number)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.withValue(Phone.LABEL, "").build());
			mContext.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any screen listening for this action is asked to reload contact data; it is sent after a
	 * number is added and whenever delete mode is left.
	 */
	private void sendChangeBroadcast() {
		Intent intent = new Intent("com.vallalor.contacts.REFRESH_DATA");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Reads the stored private flag, send-message flag and contact id for slot position from the
	 * CONTACT_POSITION_SP preferences file into the working fields.
	 */
	private void getEmgData(int position) {

		SharedPreferences mPositionSp = mContext.getSharedPreferences(
				VallalorSingleDetails.CONTACT_POSITION_SP,
				Context.MODE_PRIVATE);
		boolean isPrvate = ContactModel.getEmgercyNumberPrivate(mContext,
				mPositionSp, position);
		boolean isSend = ContactModel.getEmgercyNumberSendmessage(mContext,
				mPositionSp, position);
		long mContactid = ContactModel.getEmgercyNumberContactId(mContext,
				mPositionSp, position);

		mContactsId = mContactid;
		mBPrivate = isPrvate;
		mBSendMessage = isSend;
		Log.i(TAG, "Alex get the ConcatId" + mContactid + "is private"
				+ isPrvate + "issend" + isSend + "position" + position);
	}

	/**
	 * First of two emergency popups: private versus health organization, preselected from
	 * mBPrivate. Row taps only update flags through onEmgItemClickListener, and the left button
	 * moves on to setEmgencyConfirm.
	 */
	private void setEmergencyFellow() {
		ArrayList<String> optionList = new ArrayList<String>();
		optionList.add(getResources().getString(
				R.string.cm_string_emg_private));
		optionList.add(getResources().getString(
				R.string.cm_string_emg_health_organization));
		empSelectType = new EmpPopupOptionSingleSelect(mContext);
		empSelectType.setPopupListOnItemClickInvokeInSubViewClick(optionList,
				onEmgItemClickListener);
		if (mBPrivate) {
			empSelectType.setListSelect(0);
		} else {
			empSelectType.setListSelect(1);
		}
		empSelectType.showDialog(mView);
		// Keeping the dialog open on a row tap makes the left button the only way forward, so the
		// tapped choice is just a pending flag until then.
		empSelectType.setOnItemClickNotDismiss(true);
		empSelectType.setLeftButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setEmgencyConfirm();
			}
		});
	}

	/**
	 * Second popup: whether to send a message, preselected from mBSendMessage, sharing the same
	 * row listener.
	 */
	private void setEmgencyConfirm() {
		ArrayList<String> optionList1 = new ArrayList<String>();
		optionList1.add(getResources().getString(R.string.cm_string_yes));
		optionList1.add(getResources().getString(R.string.cm_string_no));
		empSelectType = new EmpPopupOptionSingleSelect(mContext);
		empSelectType.setTitleName(getResources().getString(
				R.string.cm_string_sendMessage));
		empSelectType.setPopupListOnItemClickInvokeInSubViewClick(optionList1,
				onEmgItemClickListener);
		if (mBSendMessage) {
			empSelectType.setListSelect(0);
		} else {
			empSelectType.setListSelect(1);
		}
		empSelectType.showDialog(mView);
		empSelectType.setOnItemClickNotDismiss(true);
		empSelectType.setLeftButtonClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search focus is cleared first so onPressBack skips its search-reset branch. It
				// then reaches the result branch for access code 207 or one of the later branches.
				if (null != mEditSearch && mEditSearch.isFocused()) {
					mEditSearch.clearFocus();
				}
				saveEmgData();
				onPressBack();
			}
		});
	}

	/**
	 * Writes the working emergency values back under slot favouritePosition, the same slot
	 * getEmgData read.
	 */
	private void saveEmgData() {
		SharedPreferences mPositionSp = mContext.getSharedPreferences(
				VallalorSingleDetails.CONTACT_POSITION_SP, Context.MODE_PRIVATE);
		ContactModel.saveEmgenercyNumber(mContext, mPositionSp,
				mContactsId,
				mEmgNumber, mBPrivate, mBSendMessage, favouritePosition);
	}

	private void getIntentData(Bundle bundle) {
		if (mIntent != null) {
			accessCode = mIntent.getIntExtra("access_code", -1);
			favouritePosition = mIntent.getIntExtra("position", -1);
			newNumber = mIntent.getStringExtra("number");
			mNameList = mIntent.getStringArrayListExtra("name_list");
			mUumberList = mIntent.getStringArrayListExtra("number_list");
			
			// For ACTION_INSERT_OR_EDIT the number comes from the "phone" extra instead; if that
			// extra is absent, newNumber becomes null.
			if (Intent.ACTION_INSERT_OR_EDIT.equals(mIntent.getAction())) {
				newNumber =  mIntent.getStringExtra("phone");
			}
		}
	}

	/**
	 * The ListView exists only once the view is created, so initView runs here. It adds header
	 * views before setListAdapter, as ListView requires on older platform versions.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setDeleteFlag();
		if (mListAdapter != null) {
			setListAdapter(mListAdapter);
		}
	}

	private void showToast(CharSequence text) {
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(mContext, text, duration);
		toast.show();
	}

	private void initView() {

		mListView = getListView();
		mListView.setItemsCanFocus(true);
		if (null != mListView) {
			TextView empty = (TextView) mView
					.findViewById(R.id.empty_contacts);
			// The empty-list text is used only in mode 0; other modes drop it from the list.
			if (accessCode == 0) {
				mListView.setEmptyView(empty);
			} else if (null != mListView.getEmptyView()) {
				mListView.removeView(empty);
			}
			// Mode -1 gets the add-contact and voicemail headers plus the footer. Mode 204 gets
			// only the footer, which holds the select-all button.
			if (accessCode == -1) {
				mListView.addHeaderView(mAddContactsView);
				mListView.addHeaderView(mVoiceMailView);
				mListView.addFooterView(mDeleteView);
			} else if (accessCode == 204) {
				mListView.addFooterView(mDeleteView);
			}
			// Bottom padding is the navigation bar height when the device has one, and a fixed
			// dimension otherwise. With clipToPadding off, rows can scroll into that padding
			// instead of being cut.
			mListView.setPadding(
					mListView.getPaddingLeft(),
					mListView.getPaddingTop(),
					mListView.getPaddingRight(),
					NvBarUtil.checkDeviceHasNavigationBar(getActivity()) ? NvBarUtil
							.getNavigationBarHeight(getActivity())
							: getResources().getDimensionPixelSize(
									R.dimen.open_mode_listitem_margin_bottom));
			mListView.setClipToPadding(false);
			mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			// import btn
			mBtnImportContacts = (ButtonVallalor) mDeleteView
					.findViewById(R.id.btn_import);
			mBtnImportContacts.setOnClickListener(mOnClickListener);

			// The options (import/export) button is left as laid out in mode 204 and is shown in
			// all other modes.
			if (accessCode != 204) {
				mBtnOptions = (ButtonVallalor) mDeleteView
						.findViewById(R.id.btn_options);
				mBtnOptions.setOnClickListener(mOnClickListener);
				mBtnOptions.setVisibility(View.VISIBLE);
			}

			mBtnDeleteChoice = (ButtonVallalor) mDeleteView
					.findViewById(R.id.call_list_btn_clear);
			if (accessCode == 204) {
				mBtnDeleteChoice.setText(R.string.mms_string_select_all);
			}
			mBtnDeleteChoice.setOnClickListener(mOnClickListener);
			mListAdapter.setDeleteView(mBtnDeleteChoice);

			mHeader2ButtonsVallalor = (Header2ButtonsVallalor) mView
					.findViewById(R.id.contacts_head_delete);
			mBtn_backButtonVallalor = (ButtonVallalor) mHeader2ButtonsVallalor
					.findViewById(R.id.cm_btn_back);
			mBtn_deleteButtonVallalor = (ButtonVallalor) mHeader2ButtonsVallalor
					.findViewById(R.id.cm_btn_button1);

			mBtn_deleteButtonVallalor.setOnClickListener(mOnClickListener);

			mHeaderSearchVallalor = (HeaderSearchVallalor) mView
					.findViewById(R.id.contacts_head_search);
			mEditSearch = (EditVallalor) mHeaderSearchVallalor
					.findViewById(R.id.cm_edt_search);

			mBtnBackSearch = (ButtonVallalor) mHeaderSearchVallalor
					.findViewById(R.id.cm_btn_back);
			mBtnBackSearch.setOnClickListener(mOnClickListener);
			
			// Mode 204 opens with the two-button header, whose right button reads "confirm" and
			// returns the selection.
			if (accessCode == 204) {
				mHeaderSearchVallalor.setVisibility(View.GONE);
				mHeader2ButtonsVallalor.setVisibility(View.VISIBLE);
				mBtn_deleteButtonVallalor.requestFocus();
				mBtn_deleteButtonVallalor
						.setText(R.string.cm_btn_confirm);
				mBtn_deleteButtonVallalor
						.setBackgroundResource(R.drawable.cm_btn_green_bg);
				mBtn_backButtonVallalor.setOnClickListener(mOnClickListener);
			}
			// A tap on the search field removes the headers and footer so only results are listed.
			// Outside touch mode, the soft keyboard is toggled by hand.
			mEditSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListView.getHeaderViewsCount() != 0) {
						mListView.removeHeaderView(mAddContactsView);
						mListView.removeHeaderView(mVoiceMailView);
						mListView.removeFooterView(mDeleteView);
					}
					if (!mEditSearch.isInTouchMode()) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);

					}

				}
			});
			// Losing focus always hides the keyboard. In touch mode, gaining focus removes the
			// header and footer views, and losing it puts them back, but only in mode -1.
			mEditSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						closeSoftKeyboard(mEditSearch);
					}
					if (mEditSearch.isInTouchMode()) {
						if (hasFocus) {
							mListView.removeHeaderView(mAddContactsView);
							mListView.removeHeaderView(mVoiceMailView);
							mListView.removeFooterView(mDeleteView);
						} else {
							if (accessCode == -1) {
								mListView.addHeaderView(mAddContactsView);
								mListView.addHeaderView(mVoiceMailView);
								mListView.addFooterView(mDeleteView);
							}
						}
					}
				}
			});
			mEditSearch.addTextChangedListener(mTextWatcher);
			mListAdapter.setBindInputToken(mEditSearch);

			// action on searchbar soft keyboard
			mEditSearch
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// The search action only hides the keyboard, and returning true
							// consumes every editor action.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								closeSoftKeyboard();
							}
							return true;
						}
					});
			mListView.setOnScrollListener(mOnScrollListener);
		}
	}

	/**
	 * Hides the keyboard only while the search field has focus. The overload below hides it for
	 * any view's window unconditionally.
	 */
	private void closeSoftKeyboard() {
		if (mEditSearch.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
		}
	}

	private void closeSoftKeyboard(View view) {

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shared by both emergency popups: the tapped row's text is compared with the four option
	 * strings, so the text decides which flag changes. For example, tapping the "yes" row sets
	 * mBSendMessage to true and leaves mBPrivate untouched.
	 */
	AdapterView.OnItemClickListener onEmgItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ListItem1Line itemLine = (ListItem1Line) view.getTag();
			String itemString = itemLine.getText();

			if (itemString.equals(getResources().getString(
					R.string.cm_string_emg_private))) {
				mBPrivate = true;
			} else if (itemString.equals(getResources().getString(
					R.string.cm_string_emg_health_organization))) {
				mBPrivate = false;
			} else if (itemString.equals(getResources().getString(
					R.string.cm_string_yes))) {
				mBSendMessage = true;

			} else if (itemString.equals(getResources().getString(
					R.string.cm_string_no))) {
				mBSendMessage = false;

			}
		}
	};

	OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// A touch scroll hides the keyboard so results are not covered while browsing.
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				closeSoftKeyboard();
				Log.d(TAG, "onScroll touched");
				mListAdapter.setVisible(true);

				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			String textString = arg0.toString();
			// An empty field is passed to the adapter as a null search term, not an empty string.
			String s = TextUtils.isEmpty(textString) ? null : arg0.toString();
			mListAdapter.setSearchTerm(s);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * A long press on the voicemail button or its text always opens the voicemail number editor,
	 * even when a number is already set.
	 */
	OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			changeVoiceMail();
			return true;
		}
	};

	OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int viewId = v.getId();

			// cm_btn_back is the id of both the search header's back button and the delete
			// header's back button, so both go through onPressBack.
			if (viewId == R.id.cm_btn_back) {
				onPressBack();
			} else if (viewId == R.id.cm_btn_button1) {
				onPressHeadDelete();
			} else if (viewId == R.id.call_list_main_btn_contacts_add_contacts) {
				startAddContactsActivity();
			} else if (viewId == R.id.call_list_main_btn_contacts_voice_mail
					|| viewId == R.id.contact_list_no_contacts) {
				operateVoiceMail();
			} else if (viewId == R.id.call_list_btn_clear) {
				onPressBottomDelete();
			} else if (viewId == R.id.btn_import) {
				askImport();
			} else if (viewId == R.id.btn_options) {
				runImportExportFragment();
			}
		}
	};

	/**
	 * Unregisters the SIM receiver that onAttach registered, keeping the two calls paired over the
	 * fragment's attachment.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		unRegisterBroadcast();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mContactsOperator.destoryContactsOperator();
		mListAdapter.onDestroy();
		super.onDestroy();
	}

	private void runImportExportFragment() {
		ImportExportDialogFragment.show(getFragmentManager(), true,
				ContactActivity.class, true);
	}

	/**
	 * Handles back in priority order: close an active search with no header views; leave delete
	 * mode, except in 204; return the emergency result in 207; restore headers after a collapsed
	 * search; otherwise close the activity.
	 */
	private void onPressBack() {
		if (mEditSearch.isFocused() && mListView.getHeaderViewsCount() == 0) {
			closeSoftKeyboard();
			mEditSearch.setText("");
			mEditSearch.clearFocus();
		} else if (mListAdapter != null && mListAdapter.getDeleteMode()
				&& accessCode != 204) {
			resetViewFromDelete();
		} else if (accessCode == 207) {
			Intent intent = new Intent();
			intent.putExtra("contact_id", mContactsId);
			intent.putExtra("emergency_name", mEmgName);
			intent.putExtra("emergency_number", mEmgNumber);
			intent.putExtra("has_private", mBPrivate);
			intent.putExtra("has_send_message", mBSendMessage);
			intent.putExtra("favorite_position", favouritePosition);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else if (mListView.getHeaderViewsCount() == 0
				&& mHeaderSearchVallalor.getVisibility() == View.VISIBLE) {
			closeSoftKeyboard(mEditSearch);
			mEditSearch.setText("");
			mEditSearch.clearFocus();
			mListView.addHeaderView(mAddContactsView);
			mListView.addHeaderView(mVoiceMailView);
			mListView.addFooterView(mDeleteView);
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Reloads the adapter and leaves delete mode. It restores the search header and, in mode -1,
	 * the list headers, re-shows the footer buttons, and resets the label to "delete" so the next
	 * press of that button enters delete mode again.
	 */
	private void resetViewFromDelete() {
		mListAdapter.initLoader();
		mListAdapter.setDeleteMode(false);
		mListAdapter.notifyDataSetChanged();
		mHeaderSearchVallalor.setVisibility(View.VISIBLE);
		mHeader2ButtonsVallalor.setVisibility(View.GONE);
		mBtnBackSearch.requestFocus();
		mBtnBackSearch.setOnClickListener(mOnClickListener);
		if (accessCode == -1) {
			mListView.addHeaderView(mAddContactsView);
			mListView.addHeaderView(mVoiceMailView);
		}
		mBtnImportContacts.setVisibility(View.VISIBLE);
		mBtnOptions.setVisibility(View.VISIBLE);
		mBtnDeleteChoice
				.setText(accessCode == 204 ? R.string.mms_string_delete
						: R.string.mms_string_delete);
		sendChangeBroadcast();
	}

	EmpPopupDelete empPopupDelete;

	/**
	 * The message is plural when more than one contact is selected. "No" abandons delete mode.
	 * "Yes" hands the selected ids to ContactsOperator, and mDeleteFinishedListener resets the
	 * view afterwards.
	 */
	private void askDelete() {
		empPopupDelete = new EmpPopupDelete(mContext);
		if (mListAdapter != null
				&& mListAdapter.getSelectedContactIdList() != null
				&& mListAdapter.getSelectedContactIdList().size() > 1) {
			empPopupDelete
					.setTxtInfo(R.string.cm_string_delete_selected_contacts_plural);
		} else {
			empPopupDelete
					.setTxtInfo(R.string.cm_string_delete_selected_contact);
		}

		empPopupDelete.showPopupIcon(true);
		empPopupDelete.getDeleteNoButton().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						empPopupDelete.dismiss();
						resetViewFromDelete();
					}
				});
		empPopupDelete
				.getDeleteYesButton()
				.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								empPopupDelete.dismiss();
								ArrayList<Long> mContactList = mListAdapter
										.getSelectedContactIdList();
								mContactsOperator
										.deleteSelectedContactList(mContactList);
								mContactsOperator
										.setOnDeleteFinishedListener(mDeleteFinishedListener);
							}
						});
		empPopupDelete.show();
	}

	private boolean bSimcardReady = false;

	ContactsOperator.onCopyFinishedListener mCopyFinishedListener = new ContactsOperator.onCopyFinishedListener() {

		@Override
		public void onCopyFinshed() {
			setDeleteFlag();
			mBtnImportContacts.setEnabled(true);
		}
	};

	/**
	 * Returns true only when the SIM state is SIM_STATE_READY and a card is present; every other
	 * state counts as not ready.
	 */
	private boolean checkSimStatus() {

		TelephonyManager telMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		boolean hasIccCard = telMgr.hasIccCard();
		// ready only if TelephonyManager.SIM_STATE_READY && hasIccCard
		if ((simState != TelephonyManager.SIM_STATE_READY)
				|| (simState == TelephonyManager.SIM_STATE_READY && !hasIccCard)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Info-only popup with a single close button, the confirm button made invisible. It re-enables
	 * the import button that onPressImport disabled, so a SIM broadcast during import also unlocks
	 * it.
	 */
	private void showSimCardInfo(int id) {
		empPopupDelete = new EmpPopupDelete(mContext);
		empPopupDelete.setTxtInfo(id);
		empPopupDelete.showPopupIcon(true);
		empPopupDelete
				.setPopupIcon(R.drawable.note_popup_exclamation);
		empPopupDelete
				.getDeleteNoButton()
				.setText(
						R.string.cm_close);
		empPopupDelete.getDeleteNoButton().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						empPopupDelete.dismiss();
					}
				});
		empPopupDelete.getDeleteYesButton().setVisibility(View.INVISIBLE);
		empPopupDelete.show();
		mBtnImportContacts.setEnabled(true);
	}

	/**
	 * Checks the SIM before asking; a not-ready SIM shows the info popup and no import starts.
	 */
	private void askImport() {

		// if sim status is not ready
		boolean isSimReady = checkSimStatus();
		if (!isSimReady) {
			showSimCardInfo(R.string.cm_string_the_sim_not_ready);
			return;
		}
		empPopupDelete = new EmpPopupDelete(mContext);
		empPopupDelete
				.setTxtInfo(R.string.cm_string_copy_sim_contacts);
		empPopupDelete.showPopupIcon(true);
		empPopupDelete.getDeleteNoButton().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						empPopupDelete.dismiss();
					}
				});
		empPopupDelete.getDeleteYesButton().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						empPopupDelete.dismiss();
						onPressImport();
					}
				});
		empPopupDelete.show();

	}

	/**
	 * The button's current label is the state. "delete" enters delete mode and shows "select all".
	 * "select all" selects everything and shows "unselect all". "unselect all" clears the
	 * selection and shows "select all" again. A label matching none of these does nothing.
	 */
	private void onPressBottomDelete() {
		String btnString = mBtnDeleteChoice.getText().toString();
		if (getString(R.string.mms_string_delete).equals(btnString)) {
			mListAdapter.setDeleteMode(true);
			mListAdapter.notifyDataSetChanged();
			mHeaderSearchVallalor.setVisibility(View.GONE);
			mHeader2ButtonsVallalor.setVisibility(View.VISIBLE);
			mBtn_deleteButtonVallalor.requestFocus();
			mBtn_backButtonVallalor.setOnClickListener(mOnClickListener);
			mListView.removeHeaderView(mAddContactsView);
			mListView.removeHeaderView(mVoiceMailView);
			mBtnImportContacts.setVisibility(View.GONE);
			mBtnOptions.setVisibility(View.GONE);
			mBtnDeleteChoice.setText(R.string.mms_string_select_all);

		} else if (getString(R.string.mms_string_select_all).equals(btnString)) {
			mListAdapter.setStopUpdate(false);
			mBtnDeleteChoice.setText(R.string.mms_string_unselect_all);
			mListAdapter.seleteAll();

		} else if (getString(R.string.mms_string_unselect_all).equals(btnString)) {

			mListAdapter.setStopUpdate(false);
			mBtnDeleteChoice.setText(R.string.mms_string_select_all);
			mListAdapter.unSelectAll();
		}

	}

	/**
	 * The import button stays disabled until mCopyFinishedListener or a SIM popup re-enables it,
	 * which blocks a second import meanwhile.
	 */
	private void onPressImport() {
		mBtnImportContacts.setEnabled(false);

		mContactsOperator.startImportService();
		mContactsOperator
				.setOnCopyFinishedListener(mCopyFinishedListener);
	}

	/**
	 * After deletion, the adapter drops the deleted rows, the view leaves delete mode, and
	 * setDeleteFlag rechecks whether any rows remain for the button.
	 */
	ContactsOperator.onDeleteFinishedListener mDeleteFinishedListener = new ContactsOperator.onDeleteFinishedListener() {

		@Override
		public void onDeleteFinshed() {

			if (mListAdapter != null) {
				mListAdapter.seleteDeleted();
				resetViewFromDelete();
				setDeleteFlag();
			}

		}
	};

	/**
	 * The header's right button confirms deletion in mode -1 and returns the selection in mode
	 * 204; other modes do nothing.
	 */
	private void onPressHeadDelete() {
		ArrayList<Long> mContactList = mListAdapter
				.getSelectedContactIdList();

		if (accessCode == -1) {
			askDelete();
		} else if (accessCode == 204) {
			returnMultipleContacts();
		}
	}

	/**
	 * Passed in by the caller in mode 204 and used by setDeleteFlag to preselect rows.
	 */
	private ArrayList<String> mNameList;
	private ArrayList<String> mUumberList;

	/**
	 * Selected entries without a number are skipped, so both lists stay index-aligned. For
	 * example, three selected with one numberless gives two names and two numbers.
	 */
	private void returnMultipleContacts() {

		ArrayList<InfoTag> mArrayList = mListAdapter.getSelectedData();
		Intent intent = new Intent();
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> numberList = new ArrayList<String>();
		for (int i = 0; i < mArrayList.size(); i++) {
			InfoTag mInfoTag = mArrayList.get(i);
			if (mInfoTag.getNumberString() != null) {
				nameList.add(mInfoTag.getNameString());
				numberList.add(mInfoTag.getNumberString());
			}

		}
		intent.putStringArrayListExtra("name_list", nameList);
		intent.putStringArrayListExtra("number_list", numberList);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * Returns true only when it consumed the key to close an active search; otherwise the caller
	 * keeps handling back.
	 */
	public boolean onBackKeyPress() {
		boolean result = false;
		if (mEditSearch.isFocused()) {
			closeSoftKeyboard();
			mEditSearch.setText("");
			mEditSearch.clearFocus();
			result = true;
		}
		return result;
	}

	/**
	 * Opens the add-contact screen with flag 103 under request code REQUSTE_ADD_CONTACT.
	 * onActivityResult only passes the result on to the superclass.
	 */
	private void startAddContactsActivity() {
		Intent intent = new Intent(getActivity(),
				VallalorAddContactsAcitivity.class);
		intent.putExtra("FROM_INSIDE", true);
		intent.putExtra("FLAG", 103);
		startActivityForResult(intent, REQUSTE_ADD_CONTACT);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On devices that SystemStatus.isVallalorDevice reports, the own number editor opens with the
	 * current voicemail number and flag 105; otherwise the platform call-settings voicemail action
	 * is started.
	 */
	private void changeVoiceMail() {
		Intent voiceIntent = new Intent();
		if (SystemStatus.isVallalorDevice()) {
			VallalorVoiceMail mVoiceMail = new VallalorVoiceMail(getActivity());
			String voiceNumber = mVoiceMail.getVoiceMailNumber();
			Bundle voiceBundle = new Bundle();
			voiceBundle.putString("voiceMail",
					voiceNumber);
			voiceBundle.putBoolean("FROM_INSIDE", true);
			voiceBundle.putInt("FLAG",
					105);
			voiceIntent
					.setAction("com.vallalor.AddPhoneNumber");
			voiceIntent.putExtras(voiceBundle);
		} else {
			voiceIntent
					.setAction("com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL");
		}
		startActivity(voiceIntent);
	}

	/**
	 * A non-empty voicemail number is dialed at once with ACTION_CALL in a new task. A null or
	 * empty number opens the same editor as changeVoiceMail instead.
	 */
	private void operateVoiceMail() {
		VallalorVoiceMail mVoiceMail = new VallalorVoiceMail(getActivity());
		String voiceNumber = mVoiceMail.getVoiceMailNumber();
		if (voiceNumber != null && voiceNumber.length() > 0) {
			Uri dataUri = Uri.parse("tel:" + voiceNumber);
			Intent personalyIntent = new Intent();
			personalyIntent.setAction("android.intent.action.CALL");
			personalyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			personalyIntent.setData(dataUri);
			startActivity(personalyIntent);
		} else {
			Intent voiceIntent = new Intent();
			if (SystemStatus.isVallalorDevice()) {
				Bundle voiceBundle = new Bundle();
				voiceBundle.putString("voiceMail",
						voiceNumber);
				voiceBundle
						.putBoolean("FROM_INSIDE", true);
				voiceBundle.putInt("FLAG",
						105);
				voiceIntent
						.setAction("com.vallalor.AddPhoneNumber");
				voiceIntent.putExtras(voiceBundle);
			} else {
				voiceIntent
						.setAction("com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL");
			}
			startActivity(voiceIntent);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		registerBroadcast();
	}

	private void unRegisterBroadcast() {
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Both custom actions only raise the SIM info popup, with the not-ready or no-SIM-contacts
	 * text respectively.
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("simCardNotReady");
		intentFilter.addAction("simCradEmpty");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("simCardNotReady")) {
				showSimCardInfo(R.string.cm_string_the_sim_not_ready);
			} else if (action.equals("simCradEmpty")) {
				showSimCardInfo(R.string.cm_string_no_sim_contact);
			}

		}
	};
}
