/*
 * Shows CoverOptionBean entries as single-line rows with the option text, a highlighted background
 * when selected, and an optional phone-type icon. getView reuses the holder kept in a recycled
 * row's tag, then rebinds the text, background and icon from the bean at that position.
 */
package com.vallalor.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallalor.contacts.R;

import java.util.ArrayList;

public class CoverOptionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<CoverOptionBean> mOptionList;
    
    class ViewHolder {
        TextView option;
        TextView cm_phone_icon;
        View mOptionLayout;
    }
    /**
     * The option list starts empty; callers fill it through getmOptionList or replace it with
     * setmOptionList.
     */
    public CoverOptionAdapter(Context context,boolean isCallList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOptionList = new ArrayList<CoverOptionBean>();

    }
    
    public ArrayList<CoverOptionBean> getmOptionList() {
        return mOptionList;
    }

    /**
     * Does not refresh the view; a null list shows zero rows through getCount.
     */
    public void setmOptionList(ArrayList<CoverOptionBean> mOptionList) {
        this.mOptionList = mOptionList;
    }

    public int getCount() {
        return mOptionList == null ? 0 : mOptionList.size();
    }

    public Object getItem(int position) {
        return mOptionList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

   
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cm_list_option_emp357, null);
            holder.option = (TextView) convertView.findViewById(R.id.cm_name);
            holder.mOptionLayout = convertView.findViewById(R.id.cm_cover_view);
            holder.cm_phone_icon=(TextView)convertView.findViewById(R.id.cm_phone_icon);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        CoverOptionBean bean = mOptionList.get(position);
        holder.option.setText(bean.getmOption());

        // The selected flag picks the pulldown background; otherwise the plain row background is
        // used.
        if (bean.ismSelected()) {
            holder.mOptionLayout.setBackgroundResource(R.drawable.general_pulldown_name);
        } else {
            holder.mOptionLayout.setBackgroundResource(R.drawable.cm_li_1line_bg);
        }
        // Type 0 hides the icon. Any other type makes it visible, but only mobile and
        // home set a background.
        holder.cm_phone_icon.setVisibility(View.GONE);
        // Hiding the icon first matters for recycled rows, which may still show it from an option
        // of another type.
        if(bean.getType()!=0){
            switch (bean.getType()){
            case CoverOptionBean.MOBILE_NUMBER:
                holder.cm_phone_icon.setBackgroundResource(R.drawable.list_number_mobile);
                break;
            case CoverOptionBean.HOME_NUMBER:
                holder.cm_phone_icon.setBackgroundResource(R.drawable.list_number_home);
                break;
            }holder.cm_phone_icon.setVisibility(View.VISIBLE);
        }          
        holder.option.setSelected(true);
        return convertView;
    }
}
