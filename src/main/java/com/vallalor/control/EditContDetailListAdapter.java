/*
 * Binds a list of ContactDetailBean entries for an edit-contact screen to rows, using two row
 * layouts. Account entries are built by the static helpers of ContDetailListAdapter. Mobile, home,
 * email and birthday entries use a holder-backed row with a type icon and a text whose color shows
 * whether it still holds its prompt string. The list is swapped in by setmList, and clicks on a
 * row's text go to the listener passed to setSubViewClickListener.
 */
package com.vallalor.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.common.contacts.extended.ContactBirthdayBean;
import com.vallalor.common.contacts.extended.ContactDetailBean;
import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.EmpListSubViewClickProvider;
import com.vallalor.contacts.R;

import java.util.ArrayList;

/**
 * Rows come in two kinds that cannot share recycled views: account rows, which
 * ContDetailListAdapter tags, and edit rows, whose tag is an EditContDetailListHolder.
 */
public class EditContDetailListAdapter extends BaseAdapter implements
        EmpListSubViewClickProvider {

    /**
     * Caches the icon and text views of one edit row and is stored as the row's tag, so rebinding
     * a recycled row skips findViewById.
     */
    class EditContDetailListHolder {
        ImageView mImv_Pic_Item_EditContDetail;
        TextView mTev_Message_Item_EditContDetail;
    }

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Starts empty in the constructor; setmList may replace it with any list, including null,
     * which getCount reports as zero rows.
     */
    private ArrayList<ContactDetailBean> mList;

    /**
     * Attached to the text view of every edit row on each bind; account rows never receive it.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * -1 means no row has been clicked; the adapter only stores and returns this value, and
     * getView does not read it.
     */
    private int currentClickPos = -1;
    
    public EditContDetailListAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        mContext = context;

        mList = new ArrayList<ContactDetailBean>();
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public ArrayList<ContactDetailBean> getmList() {
        return mList;
    }

    public void setmList(ArrayList<ContactDetailBean> mList) {
        // Keeps the caller's list itself, so later changes to that list show up at the next bind;
        // the list view still has to be told to redraw, for example through notifyDataSetChanged.
        this.mList = mList;
    }

    public void setSubViewClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public View getView(int pos, View view, ViewGroup vg) {

        View v = view;
        EditContDetailListHolder mEditListHolder = null;

        ContactDetailBean bean = mList.get(pos);
        // type 9: external account entries use the shared account row
        if (bean.getType() == ContactDetailBean.ACCOUNT) {
            // The shared helper builds or recycles the account row from the given convert view,
            // and its result is kept only if the helper's check confirms it is an account row.
            v = ContDetailListAdapter.getAccountItem(mContext,
                    mInflater, bean, view, vg);
            if (v == null || !ContDetailListAdapter.isViewAccountDetailsItem(v)) {
                // No matching account: an empty account row, not a stale or missing view.
                v = mInflater.inflate(R.layout.custom_account_information_item, vg, false);
                v.setTag(com.vallalor.common.R.id.tag_id, ContDetailListAdapter.ACCOUNT_ITEM_TAG);
            }
            // Account rows return here, so the holder logic below never touches them.
            return v;
        } else if (v == null
                || ((v != null && ContDetailListAdapter
                        .isViewAccountDetailsItem(v)))) {
            // A recycled account row has a different layout and tag, so it is rebuilt here rather
            // than cast to the holder.
            v = mInflater.inflate(R.layout.list_edit_contdetail_item, null);
            mEditListHolder = new EditContDetailListHolder();

            mEditListHolder.mImv_Pic_Item_EditContDetail = (ImageView) v
                    .findViewById(R.id.imv_pic_edit_contdetail);

            mEditListHolder.mTev_Message_Item_EditContDetail = (TextView) v
                    .findViewById(R.id.tev_message_edit_contdetails);

            v.setTag(mEditListHolder);
        } else {
            // The cast holds because every non-account row was given a holder tag when it was
            // inflated.
            mEditListHolder = (EditContDetailListHolder) v.getTag();
        }

        // Reassigned on every bind, so a listener set later through setSubViewClickListener also
        // reaches rows that are recycled rather than inflated.
        mEditListHolder.mTev_Message_Item_EditContDetail
                .setOnClickListener(mOnClickListener);

        // placeholder prompt texts are highlighted, real values use the normal text color
        switch (bean.getType()) {
        // Each case sets the type icon and compares the value with the matching prompt string. For
        // example, a mobile entry whose value equals cm_enter_mobilnumber gets the highlight
        // color, and any other non-null value gets the normal text color. A null value leaves the
        // color the row had before, and a type outside these four leaves both icon and color
        // unchanged.
        case ContactDetailBean.MOBILE_TYPE:
            mEditListHolder.mImv_Pic_Item_EditContDetail
                    .setBackgroundResource(R.drawable.list_number_mobile);

            if (bean.getValue() != null) {
                if (bean.getValue().equals(
                        mContext.getString(R.string.cm_enter_mobilnumber))) {
                    mEditListHolder.mTev_Message_Item_EditContDetail
                            .setTextColor(mContext.getResources().getColor(
                                    com.vallalor.common.R.color.cm_hightlight_2));
                }else{
                    mEditListHolder.mTev_Message_Item_EditContDetail
                    .setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
                }
            }
            break;
        case ContactDetailBean.HOME_TYPE:
            mEditListHolder.mImv_Pic_Item_EditContDetail
                    .setBackgroundResource(R.drawable.list_number_home);
            
            if (bean.getValue() != null) {
                if (bean.getValue().equals(
                        mContext.getString(R.string.cm_enter_homenumber))) {
                    mEditListHolder.mTev_Message_Item_EditContDetail
                            .setTextColor(mContext.getResources().getColor(
                                    com.vallalor.common.R.color.cm_hightlight_2));
                }else{
                    mEditListHolder.mTev_Message_Item_EditContDetail
                    .setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
                }
            }
            break;
        case ContactDetailBean.EMAIL_TYPE:
            mEditListHolder.mImv_Pic_Item_EditContDetail
                    .setBackgroundResource(com.vallalor.common.R.drawable.list_email);
            
            if (bean.getValue() != null) {
                if (bean.getValue().equals(
                        mContext.getString(R.string.cm_enter_email))) {
                    mEditListHolder.mTev_Message_Item_EditContDetail
                            .setTextColor(mContext.getResources().getColor(
                                    com.vallalor.common.R.color.cm_hightlight_2));
                }else{
                    mEditListHolder.mTev_Message_Item_EditContDetail
                    .setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
                }
            }
            
            break;
        case ContactDetailBean.BIRTHDAY_TYPE:
            mEditListHolder.mImv_Pic_Item_EditContDetail
                    .setBackgroundResource(com.vallalor.common.R.drawable.list_birthday);
            
            if (bean.getValue() != null) {
                if (bean.getValue().equals(
                        mContext.getString(R.string.cm_enter_birthday))) {
                    mEditListHolder.mTev_Message_Item_EditContDetail
                            .setTextColor(mContext.getResources().getColor(
                                    com.vallalor.common.R.color.cm_hightlight_2));
                }else{
                    mEditListHolder.mTev_Message_Item_EditContDetail
                    .setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
                }
            }
            break;
        }
        // Birthday entries are cast to ContactBirthdayBean, so any bean of this type must be that
        // subclass. The text prefers its UI date format and falls back to the raw value when that
        // format is null.
        if(bean.getType()==ContactDetailBean.BIRTHDAY_TYPE){
        	 ContactBirthdayBean birthbean = (ContactBirthdayBean)bean;
        	 String text = birthbean.getDateUIFormat();
        	 if(text == null){
        		 text = birthbean.getValue();
        	 }
        	 mEditListHolder.mTev_Message_Item_EditContDetail.setText(text);
        }else{
        	mEditListHolder.mTev_Message_Item_EditContDetail.setText(bean.getValue());
        }
        
        // Marks the text view selected, which is the state a TextView needs for marquee scrolling
        // when its layout enables it.
        mEditListHolder.mTev_Message_Item_EditContDetail.setSelected(true);

        return v;
    }

    /**
     * Left empty: sub-view clicks for this adapter are wired through setSubViewClickListener
     * instead.
     */
    @Override
    public void setEmpListSubViewClickListener(EmpListSubViewClickListener listener) {
    }

    public int getCurrentClickPos() {
        return currentClickPos;
    }

    public void setCurrentClickPos(int currentClickPos) {
        this.currentClickPos = currentClickPos;
    }

}
