/*
 * Shows an array of strings as a popup list, one text row per element, and recycles rows through a
 * small holder. The array is supplied with setTextListItem and must be set before the list asks
 * for its count, because getCount reads its length directly.
 */
package com.vallalor.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.EmpListSubViewClickProvider;
import com.vallalor.contacts.R;

public class PopupListAdapter extends BaseAdapter implements
        EmpListSubViewClickProvider {

    class PopupItemHolder {
        TextView mTev_popupItem;

    }

    /**
     * Null until setTextListItem is called; the adapter keeps the caller's array, so changing its
     * elements changes the rows at the next bind.
     */
    private String[] textListItem;

    private LayoutInflater mInflater;
    
    private Context  mContext;

    /**
     * -1 means no row has been clicked; the value is only stored and returned, and getView ignores
     * it.
     */
    private int clickPos = -1;

    public PopupListAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
    }
    
    

    public int getCount() {
        return textListItem.length;
    }

    public Object getItem(int position) {
        return textListItem[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int pos, View view, ViewGroup vg) {

        View v = view;
        PopupItemHolder mPopupHolder = null;

        // All rows share one layout, so any non-null recycled view already carries a
        // PopupItemHolder tag.
        if (v == null) {
            v = mInflater.inflate(R.layout.popup_list_item, null);

            mPopupHolder = new PopupItemHolder();
            mPopupHolder.mTev_popupItem = (TextView) v
                    .findViewById(R.id.text_popup_list_item);

            v.setTag(mPopupHolder);
        } else {
            mPopupHolder = (PopupItemHolder) v.getTag();
        }
        mPopupHolder.mTev_popupItem.setText(textListItem[pos]);

        return v;
    }

    @Override
    public void setEmpListSubViewClickListener(
            EmpListSubViewClickListener listener) {
        // do nothing
    }

    public int getClickPos() {
        return clickPos;
    }

    public void setClickPos(int clickPos) {
        this.clickPos = clickPos;
    }

    public String[] getTextListItem() {
        return textListItem;
    }

    public void setTextListItem(String[] s) {
        this.textListItem = s;
    }

}
