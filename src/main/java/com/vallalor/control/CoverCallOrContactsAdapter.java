/*
 * Binds call-log beans to compact cover rows that show a name, a short date, an optional photo, a
 * missed marker and a missed or recent header. The list and time formatter are created only when
 * the adapter is constructed with isCallList true. Otherwise getCount returns 0 until setmCallList
 * supplies a list, and getView then binds nothing but the name's selected state. getView caches
 * the child views in a ViewHolder stored in the row tag and reuses it for recycled rows.
 */
package com.vallalor.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalor.common.VallalorTimeStamp;
import com.vallalor.common.R;
import com.vallalor.model.CallLogBean;

import java.util.ArrayList;
import java.util.List;

public class CoverCallOrContactsAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private VallalorTimeStamp mVallalorTimeFormat;
    private List<CallLogBean> mCallList;
    /**
     * Set once in the constructor; decides whether the list and formatter are created and whether
     * getView binds bean data.
     */
    private boolean isCallList = false;
    private Context mContext;
    
    class ViewHolder {
        TextView name;
        View nameView;
        ImageView icon;
        View iconBg;
        TextView favorite;
        TextView hasMissCall;
        TextView time;
        TextView title;
    }
    
    public CoverCallOrContactsAdapter(Context context,boolean isCallList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isCallList = isCallList;
        mContext = context;
        context.getContentResolver();
        if (isCallList) {
            mVallalorTimeFormat = new VallalorTimeStamp(mContext);
            mCallList = new ArrayList<CallLogBean>();
        }
    }

    /**
     * Needs a list, so only an adapter built with isCallList true or given one through
     * setmCallList can take items.
     */
    public void addItem(CallLogBean bean) {
        mCallList.add(bean);
        notifyDataSetChanged();
    }
    
    public List<CallLogBean> getmCallList() {
        return mCallList;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller refreshes the view after swapping lists.
     */
    public void setmCallList(List<CallLogBean> mCallList) {
        this.mCallList = mCallList;
    }
    
    public int getCount() {
        return mCallList == null ? 0 : mCallList.size();
    }

    public Object getItem(int position) {
        return mCallList.get(position);
    }

    public long getItemId(int id) {
        return id;
    }
    
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cover_listview_item_lefttext_right_image, null);
            holder.name = (TextView) convertView.findViewById(com.vallalor.contacts.R.id.cm_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.cm_icon);
            holder.nameView = convertView.findViewById(R.id.cm_cover_name_view);
            holder.title = (TextView) convertView.findViewById(R.id.cm_cover_title);
            holder.iconBg=convertView.findViewById(R.id.cm_icon_bg);
            holder.favorite = (TextView) convertView.findViewById(R.id.cm_favorite);
            holder.hasMissCall = (TextView) convertView.findViewById(R.id.cm_red);
            holder.time = (TextView) convertView.findViewById(R.id.cm_time);
            
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isCallList) {
            
            CallLogBean bean = mCallList.get(position);
            // Selected rows get the pulldown background, all others the plain button background.
            if (bean.isSelect()) {
                holder.nameView.setBackgroundResource(com.vallalor.contacts.R.drawable.general_pulldown_name);
            } else {
                holder.nameView.setBackgroundResource(R.drawable.general_btn_main);
            }
            // The count is appended in parentheses only when it is above 1, e.g. count 4 gives the
            // short date followed by "(4)"; counts of 0 or 1 show the date alone.
            if (bean.getCount() > 0) {
                holder.time.setVisibility(View.VISIBLE);
                if (bean.getCount() > 1) {
                    holder.name.setText(bean.getName());
                    holder.time.setText(mVallalorTimeFormat.getConvertToShortString(bean.getDate()) + "(" + bean.getCount() + ")");
                } else {
                    holder.name.setText(bean.getName());
                    holder.time.setText(mVallalorTimeFormat.getConvertToShortString(bean.getDate()));
                }
            } else {
                holder.name.setText(bean.getName());
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(mVallalorTimeFormat.getConvertToShortString(bean.getDate()));
            }

            // Without a photo URI both the icon and its background are removed from the layout.
            if (bean.getmIconUri() == null) {
                holder.iconBg.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.iconBg.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                // Resetting to null first makes the ImageView load the URI again even when the
                // recycled row already held the same one.
                holder.icon.setImageURI(null);
                holder.icon.setImageURI(bean.getmIconUri());
            }
            
            if (bean.getCount() > 0) {
                holder.title.setText(com.vallalor.contacts.R.string.call_list_missed_calls);
            } else {
                holder.title.setText(com.vallalor.contacts.R.string.call_list_recent_calls);
            }
            
            // Contact rows never show a header. Call rows show it on the first row and where a
            // missed entry (count above 0) is followed by a count of 0, e.g. counts 1, 0, 0 give
            // headers at rows 0 and 1.
            if (bean.isContact()) {
                holder.title.setVisibility(View.GONE);
            } else {
                if (position == 0) {
                    holder.title.setVisibility(View.VISIBLE);
                } else if (mCallList.get(position - 1).getCount() > 0 && mCallList.get(position).getCount() == 0) {
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }
            }
            
            if (bean.isHasMissCall() || bean.getCount() > 0 ) {
                
                holder.hasMissCall.setVisibility(View.VISIBLE);
            } else {
                holder.hasMissCall.setVisibility(View.GONE);
            }
            
            // Runs after the name was set, so a blank number replaces it with the private-number
            // text.
            if (bean.getNumber().trim().equals("")) {
                holder.name.setText(mContext.getString(com.vallalor.contacts.R.string.cm_string_private_number));
                
            }

        }
        holder.name.setSelected(true);
        return convertView;
    }

}
