/*
 * Binds a list of CallLogBean entries to rows of one layout, acting as an alphabetical contact
 * list or a call log depending on each bean's contact flag. getView fills a ViewHolder cached in
 * the row's tag, draws section headers by comparing each row with the one above it, and stores the
 * position in a tag on every clickable child. onClick and onCheckedChanged read that tag back and
 * report the position to the owner's Handler through sendMessage, with a fixed code per view. The
 * delete-box and enabled flags are adapter-wide state read on every bind, so they only take effect
 * when rows are bound again.
 */
package com.vallalor.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallalor.common.VallalorTimeStamp;
import com.vallalor.common.R;
import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.EmpListSubViewClickProvider;
import com.vallalor.common.util.UtilFunctions;
import com.vallalor.contacts.VallalorSingleDetails;
import com.vallalor.model.CallLogBean;

import java.util.List;
import java.util.regex.Pattern;

public class ContactMainAdapter extends BaseAdapter implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,EmpListSubViewClickProvider {
    
    private LayoutInflater mInflater;
    private ListView mListView;
    private List<CallLogBean> mCallTypeBeansList;
    private VallalorTimeStamp mVallalorTimeFormat;
    private Context mContext;
    
    /**
     * Read on every bind in getView; its setter does not refresh the rows itself.
     */
    private boolean isShowDeleteBox = false;   // whether to show the check box
    
    static final String TAG = ContactMainAdapter.class.getSimpleName();
    public static final int DELETE_FLAG = 9000;
    
    /**
     * Receives every click and check event; only the three-argument constructor sets it, so
     * sendMessage needs that constructor.
     */
    private Handler mHandler;
    /**
     * Applied by setAllEnable to the row body, both icons, the focus icon and the check box on
     * each bind; the call, message and detail buttons are not affected.
     */
    private boolean setButtonEnable = true;     // set button enable
    
    /**
     * Child views of one inflated row, looked up once in init and kept in the row's tag so
     * recycled rows skip the lookups.
     */
    class ViewHolder {
        View view;
        View detailView;
        View checkBoxView;         // check box layout
        TextView name;
        TextView phoneNumber;
        TextView time;
        TextView hasMissCall;
        ImageView icon;
        ImageView slotId;
        CheckBox check;
        TextView cm_empty;
        ImageButton btnCall;
        ImageButton btnMessage;
        ImageButton btnDetail;
        ImageView defaultIcon;
        ImageView focusIcon;
        TextView title;
    }
    
    
    /**
     * Leaves the handler and time formatter unset, so rows that show a date and any click that
     * sends a message need the other constructor.
     */
    public ContactMainAdapter (Context context, List<CallLogBean> mCallTypeBeansList) {
        this.mCallTypeBeansList = mCallTypeBeansList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }
    
    public ContactMainAdapter(Context context, List<CallLogBean> mCallTypeBeansList, Handler handler) {
        this.mCallTypeBeansList = mCallTypeBeansList;
        this.mHandler = handler;
        this.mContext = context;
        context.getContentResolver();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVallalorTimeFormat = new VallalorTimeStamp(context);
    }
    
    /**
     * Appends to the list that was passed in, not to a copy of it, and then rebinds the rows.
     */
    public void addItem(CallLogBean bean) {
        mCallTypeBeansList.add(bean);
        notifyDataSetChanged();
    }
    
    public List<CallLogBean> getmCallTypeBeansList() {
        return mCallTypeBeansList;
    }
    /**
     * Replaces the backing list and rebinds; a null list shows zero rows because getCount checks
     * for null.
     */
    public void setmCallTypeBeansList(List<CallLogBean> mCallTypeBeansList) {
        this.mCallTypeBeansList = mCallTypeBeansList;
        notifyDataSetChanged();
    }
    public int getCount() {
        return mCallTypeBeansList == null ? 0 : mCallTypeBeansList.size();
    }

    public Object getItem(int position) {
        return mCallTypeBeansList.get(position);
    }

    /**
     * The row id is simply the position.
     */
    public long getItemId(int id) {
        return id;
    }

    public ListView getmListView() {
        return mListView;
    }
    
    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }


    /**
     * Both row kinds inflate the same layout, so a recycled view from either branch carries a
     * compatible holder. The fresh ViewHolder is dropped when the row is recycled and the tag's
     * holder is used instead. Contact rows hide the time and show a letter header; call rows show
     * a date and a missed or recent header.
     */
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogBean bean = mCallTypeBeansList.get(position);
        ViewHolder holder = new ViewHolder();
                
        
        if (bean.isContact()) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cm_listitem_left_2linetext_rightbox, null);
                init(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.cm_empty.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
                                    
            String currentStr, previewStr;
            boolean bl = false, preBl = false;
            
            // bl is true only when a row exists above this one.
            if (position - 1 >= 0) {
                bl = true;
            }
            currentStr = getAlpha(mCallTypeBeansList.get(position).getName());
            
            
            // At position 0 previewStr becomes a single space, which never equals a getAlpha
            // result, so the first row always shows its header. Example: names Anna, Adam, Bob
            // give A, A, B, so headers show at rows 0 and 2 only.
            if (bl) {      // ensure no crash
                preBl = true;
                previewStr = preBl ? getAlpha(mCallTypeBeansList.get(position - 1).getName()) : " ";
            } else {    // ensure no crash
                preBl = bl ? true : false;
                previewStr = preBl ? getAlpha(mCallTypeBeansList.get(position - 1).getName()) : " ";
            }
            if (holder.title != null) {
                holder.title.setText(currentStr);
                if (!previewStr.equals(currentStr)) {
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
            }
        } else {
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.cm_listitem_left_2linetext_rightbox, null);
                init(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // set header view state
            if (position == 0) {
                // The call-log header appears on the first row and where a missed entry (count
                // above 0) is followed by one with count 0. Example: counts 2, 1, 0, 0 show
                // headers at rows 0 and 2.
                holder.title.setVisibility(View.VISIBLE);
            } else if (mCallTypeBeansList.get(position - 1).getCount() > 0 && mCallTypeBeansList.get(position).getCount() == 0) {
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // set call list missed call state
            if (bean.getCount() > 0) {
                // Missed entries append the count in parentheses only when it is above 1, e.g.
                // count 3 gives the date followed by " (3)".
                holder.title.setText(com.vallalor.contacts.R.string.call_list_missed_calls);
                holder.time.setVisibility(View.VISIBLE);
                if (bean.getCount() > 1) {
                    holder.time.setText(mVallalorTimeFormat.getConvertToString(bean.getDate()) + " (" + bean.getCount() + ")");
                } else {
                    holder.time.setText(mVallalorTimeFormat.getConvertToString(bean.getDate()));
                }
                holder.cm_empty.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
            } else {
                holder.title.setText(com.vallalor.contacts.R.string.call_list_recent_calls);
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(mVallalorTimeFormat.getConvertToString(bean.getDate()));
                holder.cm_empty.setVisibility(View.VISIBLE);
            }
        }
        
        // set the contact information
        if ((bean.getName() != null && bean.getContact_id() > 0 && !(bean.getName().equals("null"))) || bean.isContact() ) {
            // A known contact shows its name: the name must be non-null, not the literal text
            // "null" and have a positive contact id, unless the bean is marked as a contact. A
            // non-null phone list replaces the number with the multiple-contacts text. Any other
            // row shows the number as its name and the unknown-number text below it.
            holder.name.setText(bean.getName());
                if (bean.getmPhoneList() == null) {
                    holder.phoneNumber.setText(bean.getNumber());
                } else {
                    holder.phoneNumber.setText(R.string.mms_string_multiple_contacts);
                }
        }else {
            holder.name.setText(bean.getNumber());
            holder.phoneNumber.setText(R.string.mms_string_unknow_number);
        }
        
        // set missed call icon state
        if (bean.getCount() > 0 || bean.isHasMissCall()) {
            // The red marker shows for a missed count above 0 or for the bean's own missed flag.
            holder.hasMissCall.setVisibility(View.VISIBLE);
        } else {
            holder.hasMissCall.setVisibility(View.GONE);
        }
        
        // set call operating detailed state
        if (bean.ismShowDetail()) {
            // The expanded area and the matching background both follow the bean's detail flag.
            holder.detailView.setVisibility(View.VISIBLE);
            holder.view.setBackgroundResource(com.vallalor.contacts.R.drawable.cm_li_1line_detail_bg);
        } else {
            holder.detailView.setVisibility(View.GONE);
            holder.view.setBackgroundResource(com.vallalor.contacts.R.drawable.cm_li_1line_bg);
        }
        
        
        // set sim card state
        if (bean.getSlotId() != -1) {
            holder.slotId.setVisibility(View.VISIBLE);
            // Slot 0 picks the first SIM drawable and any other slot the second.
            holder.slotId.setBackground(bean.getSlotId() == 0 ? mContext.getDrawable(R.drawable.duoqu_black_sim1) : mContext.getDrawable(R.drawable.duoqu_black_sim2));
        } else {
            holder.slotId.setVisibility(View.GONE);   // no slot, set to gone
        }
        
        
        // set click listeners
        holder.btnCall.setOnClickListener(this);
        // Every clickable child gets its position under tag_id again on each bind, because
        // recycled rows move to new positions; onClick reads it back.
        holder.btnCall.setTag(R.id.tag_id, position);
        holder.btnMessage.setOnClickListener(this);
        holder.btnMessage.setTag(R.id.tag_id, position);
        holder.btnDetail.setOnClickListener(this);
        holder.btnDetail.setTag(R.id.tag_id, position);
        holder.icon.setOnClickListener(this);
        holder.icon.setTag(R.id.tag_id, position);
        holder.defaultIcon.setOnClickListener(this);
        holder.defaultIcon.setTag(R.id.tag_id, position);
        holder.focusIcon.setOnClickListener(this);
        holder.focusIcon.setTag(R.id.tag_id, position);
        holder.view.setOnClickListener(this);
        holder.view.setTag(R.id.tag_id, position);
        
        holder.check.setOnCheckedChangeListener(null);
        // The listener is detached while the bean's state is applied, so binding does not call
        // onCheckedChanged; that callback reads the tag once the listener is attached again.
        holder.check.setTag(R.id.tag_id, position);
        if(bean.ismDelete()) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }
        holder.check.setOnCheckedChangeListener(this);
        // set checkbox state
        if (isShowDeleteBox) {
            // The flag is adapter-wide, so all rows show or hide their check boxes together.
            holder.checkBoxView.setVisibility(View.VISIBLE);
        } else {
            holder.checkBoxView.setVisibility(View.GONE);
        }

        // update contact icon
        if (bean.getmIconUri() != null && true == UtilFunctions.displayPhotoListItem(mContext, bean.getmIconUri(), holder.icon, null)) {
            // When the photo loads, the default icon is hidden; the visibility checks skip calls
            // that would not change anything.
            if (holder.defaultIcon.getVisibility() != View.GONE) {
                holder.defaultIcon.setVisibility(View.GONE);
            }
            if (holder.icon.getVisibility() != View.VISIBLE) {
                holder.icon.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.defaultIcon.getVisibility() != View.VISIBLE) {
                holder.defaultIcon.setVisibility(View.VISIBLE);
            }
            if (holder.icon.getVisibility() != View.GONE) {
                holder.icon.setVisibility(View.GONE);
                // Clearing the bitmap stops a recycled row from keeping the previous contact's
                // photo.
                holder.icon.setImageBitmap(null);
            }
        }
        
        holder.name.setSelected(true);
        // Runs after the name was set above, so a blank number always replaces it with the
        // private-number text; a null number throws here.
        if (bean.getNumber().trim().equals("")) {
            holder.name.setText(mContext.getString(com.vallalor.contacts.R.string.cm_string_private_number));
            
        }
        // Applied last so every rebind picks up the current enabled flag.
        setAllEnable(holder);
        
        return convertView;
    }
    
    
    // initial view state
    private void init(ViewHolder holder,View convertView){
        // Each lookup targets the row layout inflated in getView; a field stays null if its id is
        // not in that layout.
        holder.checkBoxView = convertView.findViewById(R.id.cm_delete_checkbox_layout);
        holder.view = convertView.findViewById(R.id.cm_name_time);
        holder.detailView = convertView.findViewById(R.id.cm_listitem_expandable);
        holder.icon = (ImageView) convertView.findViewById(R.id.cm_img_icon);
        holder.name = (TextView) convertView.findViewById(com.vallalor.contacts.R.id.cm_name);
        holder.time = (TextView) convertView.findViewById(R.id.cm_time);
        holder.slotId = (ImageView) convertView.findViewById(R.id.cm_slotid);
        holder.check = (CheckBox) convertView.findViewById(R.id.cm_checkbox);
        holder.btnCall = (ImageButton) convertView.findViewById(R.id.cm_btn_call);
        holder.btnMessage = (ImageButton) convertView.findViewById(R.id.cm_btn_message);
        holder.btnDetail = (ImageButton) convertView.findViewById(R.id.cm_btn_detail); 
        holder.phoneNumber = (TextView) convertView.findViewById(R.id.cm_txt_phone_number);
        holder.title = (TextView) convertView.findViewById(R.id.cm_title);
        holder.defaultIcon = (ImageView) convertView.findViewById(R.id.cm_default_icon);
        holder.focusIcon = (ImageView) convertView.findViewById(R.id.cm_focusbox_icon);
        holder.hasMissCall = (TextView) convertView.findViewById(R.id.cm_red);
        holder.cm_empty = (TextView) convertView.findViewById(R.id.cm_empty);
    }
    
    private void setAllEnable(ViewHolder holder) {
        holder.view.setEnabled(setButtonEnable);
        holder.icon.setEnabled(setButtonEnable);
        holder.defaultIcon.setEnabled(setButtonEnable);
        holder.focusIcon.setEnabled(setButtonEnable);
        holder.check.setEnabled(setButtonEnable);
    }
    
    public boolean isShowDeleteBox(){
        return isShowDeleteBox;
    }
    
    /**
     * Stores the flag only; visible rows change after the next notifyDataSetChanged or rebind.
     */
    public void setisShowDeleteBox(boolean mShowDetails) {
        isShowDeleteBox = mShowDetails;
    }
    
    // send message
    private void sendMessage(int position, int key) {
        // The position travels in a Bundle under the key "position", set both as the message
        // object and as its data; the key argument becomes the message's what.
        Bundle bundle = new Bundle();
        Message message = mHandler.obtainMessage(key, bundle);
        bundle.putInt("position", position);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
    
    // open the detail screen
    public void intentDetail() {
        // Starts the detail screen with no extras, so it receives no row data from this adapter.
        Intent mIntent = new Intent(mContext, VallalorSingleDetails.class);
        mContext.startActivity(mIntent);
    }
    

    public void setEmpListSubViewClickListener(EmpListSubViewClickListener listener) {
    }

    /**
     * Taps on any of the three icon views share code 1005; the row body, the message, detail and
     * call buttons each send their own code with the tagged position.
     */
    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag(R.id.tag_id);
        int id = v.getId();
        if (id == R.id.cm_default_icon) {
            sendMessage(position, 1005);
        } else if (id == R.id.cm_name_time) {
            sendMessage(position, 1006);
        } else if (id == R.id.cm_img_icon) {
            sendMessage(position, 1005);
        } else if (id == R.id.cm_focusbox_icon) {
            sendMessage(position, 1005);
        } else if (id == R.id.cm_btn_message) {
            sendMessage(position, 1003);
        } else if (id == R.id.cm_btn_detail) {
            sendMessage(position, 1004);
        } else if (id == R.id.cm_btn_call) {
            sendMessage(position, 1002);
        }
    }

    /**
     * Both branches store isChecked into the bean's delete flag; the owner then gets code 1010 and
     * the rows rebind so each check box follows its bean.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        int position = (Integer)view.getTag(R.id.tag_id);
        if (isChecked) {
            mCallTypeBeansList.get(position).setmDelete(isChecked);
        } else {
            mCallTypeBeansList.get(position).setmDelete(isChecked);
        }
        sendMessage(position, 1010);
        notifyDataSetChanged();
    }
    
    
    /**
     * Returns the upper-cased first non-blank character when it is an ASCII letter, otherwise "#".
     * Examples: " bob" gives "B", "9pm" gives "#", and null or blank gives "#"; accented letters
     * also give "#" because the pattern covers only A to Z.
     */
    private String getAlpha(String str) {
        String alpha = "";
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // check if match [A-Z]
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            alpha = (c + "").toUpperCase();
        } else {
            alpha = "#";
        }
        return alpha;
    }
     
    /**
     * Unlike setisShowDeleteBox, this refreshes the rows at once so setAllEnable runs with the new
     * value.
     */
    public void setAllButtonEnable(boolean enable){
        setButtonEnable = enable;
        notifyDataSetChanged();
    }
}
