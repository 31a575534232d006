/*
 * Lists a contact's detail entries, showing phone numbers, email and birthday as icon-and-text
 * rows and an account entry as a row naming the account the contact belongs to. getView chooses
 * between two layouts by bean type. It tells account rows from detail rows by a string stored
 * under a keyed view tag, so a recycled view of the wrong kind is re-inflated instead of reused.
 * The public static getAccountItem finds the matching account among those AccountTypeManager
 * returns and fills in its label, name and scaled icon without needing an adapter instance. One
 * click listener, set through setSubViewClickListener, is attached to every detail row.
 */
package com.vallalor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountType;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.vallalor.common.contacts.extended.ContactBirthdayBean;
import com.vallalor.common.contacts.extended.ContactDetailBean;
import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.EmpListSubViewClickProvider;
import com.vallalor.contacts.R;
import com.mediatek.contacts.model.AccountWithDataSetEx;
import com.mediatek.phone.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.List;

public class ContDetailListAdapter extends BaseAdapter implements EmpListSubViewClickProvider{
	private ArrayList<ContactDetailBean> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener mOnClickListener;
	
	/**
	 * Type codes compared against ContactDetailBean.getType(); account rows are recognised by
	 * ContactDetailBean.ACCOUNT instead.
	 */
	private static final int MOBILE_PHONE = 1;
	private static final int HOME_NUMBER = 2;
	private static final int EMAIL = 3;
	private static final int BIRTHDAY = 4;

	/**
	 * Stored for callers only; -1 means no row.
	 */
	private int currentClickPos = -1;

	public ContDetailListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Starts empty, though setmList may later replace it with null, which getCount treats as
		// no rows.
		mList = new ArrayList<ContactDetailBean>();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSubViewClickListener(View.OnClickListener onClickListener){
		mOnClickListener=onClickListener;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ContDetailListHolder mCDLHolder;
		ContactDetailBean bean = mList.get(position);
		if(bean.getType()!=ContactDetailBean.ACCOUNT){
			// An account row carries no holder in its plain tag, so it cannot be reused for a
			// detail row and a new view is inflated.
			if(contentView==null || isViewAccountDetailsItem(contentView)){
				contentView=mInflater.inflate(R.layout.list_cont_details_item, null);
				mCDLHolder = new ContDetailListHolder();
				mCDLHolder.mImv_Pic_Item_ContDetail = (ImageView) contentView
						.findViewById(R.id.imv_pic_cont_detail);
				mCDLHolder.mTev_Message_Item_ContDetail = (TextView) contentView
						.findViewById(R.id.tev_message_cont_details);
				mCDLHolder.item_layout=(LinearLayout) contentView.findViewById(R.id.contact_details_item_layout);
				contentView.setTag(mCDLHolder);
			}else{
				mCDLHolder = (ContDetailListHolder) contentView.getTag();
			}
			// Reassigned on every bind so recycled rows always carry the current listener,
			// including null if none was set.
			mCDLHolder.item_layout.setOnClickListener(mOnClickListener);
			
			// Unknown type codes leave whatever icon background the recycled view already had.
			switch (bean.getType()) {
			case MOBILE_PHONE:				
				mCDLHolder.mImv_Pic_Item_ContDetail
						.setBackgroundResource(R.drawable.list_number_mobile);
				break;
			case HOME_NUMBER:
				mCDLHolder.mImv_Pic_Item_ContDetail
					.setBackgroundResource(R.drawable.list_number_home);
				break;
			case EMAIL:	
				mCDLHolder.mImv_Pic_Item_ContDetail
						.setBackgroundResource(com.vallalor.common.R.drawable.list_email);
				break;
			case BIRTHDAY:
				mCDLHolder.mImv_Pic_Item_ContDetail
						.setBackgroundResource(com.vallalor.common.R.drawable.list_birthday);
				break;
			default:
				break;
			}
			if(bean.getType()==BIRTHDAY){
				// Birthday rows are a ContactBirthdayBean subtype; when getDateUIFormat returns
				// null, the raw stored value is shown instead.
				ContactBirthdayBean birthdayBean=(ContactBirthdayBean)bean;				
					String out = birthdayBean.getDateUIFormat();
					if (out == null) {
						out = birthdayBean.getValue();
					}
					mCDLHolder.mTev_Message_Item_ContDetail
							.setText(out);
				

			}else{
				mCDLHolder.mTev_Message_Item_ContDetail
						.setText(bean.getValue());
			}
			mCDLHolder.mTev_Message_Item_ContDetail.setSelected(true);	
		}else{
			// When no account matches, getAccountItem returns convertView unchanged, which may be
			// null or a detail row; the check below catches both.
			contentView=getAccountItem(bean, contentView, parent);
			if(contentView==null || !isViewAccountDetailsItem(contentView)){
				// No matching account: show an empty account row rather than a stale or missing view.
				contentView=mInflater.inflate(R.layout.custom_account_information_item, parent, false);
				// The tag marks the fallback as an account row so a later bind can recognise and
				// reuse it.
				contentView.setTag(com.vallalor.common.R.id.tag_id,ACCOUNT_ITEM_TAG);
			}
		}

		return contentView;
	}
	/**
	 * Relies only on the string under the keyed tag, leaving the plain tag free for the detail
	 * rows' holder.
	 */
	static boolean isViewAccountDetailsItem(View view) {
		return ACCOUNT_ITEM_TAG.equals(view.getTag(com.vallalor.common.R.id.tag_id));
	}
	static final String ACCOUNT_ITEM_TAG = "account_item_view";
	
	private View getAccountItem(ContactDetailBean bean,View convertView,ViewGroup parent) {
		 return getAccountItem(mContext,mInflater,bean,convertView,parent);
	}
	
	/**
	 * Scans accounts in order and stops at the first match: a bean with a null value matches the
	 * local phone account type, otherwise both the account type (bean value) and name (secondary
	 * value) must be equal.
	 */
	public static View getAccountItem(Context mContext,LayoutInflater mInflater,ContactDetailBean bean,View convertView,ViewGroup parent) {
		View resultView=convertView;
		AccountTypeManager accountTypes = AccountTypeManager.getInstance(mContext);
        List<AccountWithDataSet> accounts = accountTypes.getAccounts(false);        
        boolean bfound=false;
        AccountWithDataSet account=null;
        // If nothing matches, account still points at the last entry checked, so bfound alone
        // decides whether a row is drawn.
        for(int i=0;i<accounts.size();i++){
        	account = accounts.get(i);
        	if(bean.getValue()==null) {
        		//local 
        		if ("Local Phone Account".equals(account.type)) {
        			bfound=true;
        			break;
        		}
        		
        	}else{
        		//account matching type and name
        		if (account.type.equals(bean.getValue())&&
        				account.name.equals(bean.getSecondaryValue())) {
    				bfound=true;
    				break;
                }
        	}
        	
  
        }
        if (true == bfound && account!=null) {  


        
            AccountType accountType = accountTypes.getAccountType(account.type, account.dataSet);
			    int layoutid = com.vallalor.contacts.R.layout.custom_account_information_item;


			    // Only a view already tagged as an account row is reused; anything else is
			    // replaced by a fresh account layout.
			    if (convertView != null && isViewAccountDetailsItem(convertView)) {
			        resultView = convertView;
			    } else {
			    	
			        resultView = mInflater.inflate(layoutid,
			                parent, false);
			        
			    }

			    TextView text1 = (TextView) resultView.findViewById(android.R.id.text1);
				text1.setSelected(true);
			    TextView text2 = (TextView) resultView.findViewById(android.R.id.text2);
				text2.setSelected(true);
			    ImageView icon = (ImageView) resultView.findViewById(android.R.id.icon);


			    text1.setText(accountType.getDisplayLabel(mContext));
			    resultView.setTag(com.vallalor.common.R.id.tag_id,ACCOUNT_ITEM_TAG);
			    // SIM-backed accounts show the display name for their slot and fall back to the
			    // account name when none is returned.
			    if(account instanceof AccountWithDataSetEx) {
			    	int slotId = ((AccountWithDataSetEx)account).getSlotId();
			    	String displayName = SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(slotId);
			    	if (displayName == null) {
			    		displayName = account.name;
			    	}
			    	text2.setText(displayName);			    	
			    } else {
			    	text2.setText(account.name);
			    }
			    // Local phone accounts show only the label; visibility is set in both branches
			    // because the view may be recycled.
			    if (AccountWithDataSetEx.isLocalPhone(accountType.accountType)) {
	                text2.setVisibility(View.GONE);
	            } else {
	                text2.setVisibility(View.VISIBLE);
	            }
			    
			    BitmapDrawable drw;
			    // Card-backed account types fetch their icon through the slot-based lookup with
			    // slot -1; other types use their plain display icon.
			    if( accountType !=null && accountType.isIccCardAccount()){
			    	drw= (BitmapDrawable)accountType.getDisplayIconBySlotId(mContext,-1);
			    }else{
			    	drw= (BitmapDrawable)accountType.getDisplayIcon(mContext);
			    }
		    	// Scales the bitmap to fit centred in the icon's layout size: a 96x64 bitmap in a
		    	// 48x48 view scales by 0.5 to 48x32 and shifts 8 down. The matrix only takes
		    	// effect if the ImageView's scale type is matrix.
		    	if(drw!=null){
			    	Bitmap bitmap = drw.getBitmap();
	
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						int bounding_x = icon.getLayoutParams().width;
						int bounding_y = icon.getLayoutParams().height;
						RectF drawableRect = new RectF(0, 0, width, height);
						RectF viewRect = new RectF(0, 0, bounding_x, bounding_y);
						Matrix m = new Matrix();
						m.setRectToRect(drawableRect, viewRect,Matrix.ScaleToFit.CENTER);
						icon.setImageMatrix(m);
						icon.setImageDrawable(drw);

		        }

    	}

		// With no matching account, the caller's convertView is returned as passed.
		return resultView;
	}
	/**
	 * Satisfies the provider interface but ignores the listener; clicks go through
	 * setSubViewClickListener instead.
	 */
	@Override
	public void setEmpListSubViewClickListener(
			EmpListSubViewClickListener empListSubViewClickListener) {
	}

	public int getCurrentClickPos() {
		return currentClickPos;
	}

	public void setCurrentClickPos(int currentClickPos) {
		this.currentClickPos = currentClickPos;
	}

	public ArrayList<ContactDetailBean> getmList() {
		return mList;
	}

	/**
	 * Holds a detail row's icon, text and clickable layout, stored as the row's plain tag.
	 */
	class ContDetailListHolder{
		ImageView mImv_Pic_Item_ContDetail;
		TextView mTev_Message_Item_ContDetail;
		LinearLayout item_layout;
	}

	public void setmList(ArrayList<ContactDetailBean> mList) {
		this.mList = mList;
	}
	
	

}
