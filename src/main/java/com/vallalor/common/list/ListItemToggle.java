/*
 * Embeds a single-line list item with an on/off toggle into this view. It is built from
 * ListItemView's text and icon values, and its sub-view clicks are routed back to this view.
 */
package com.vallalor.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class ListItemToggle extends ListItemView
{
    // ** Startup **
    private void initialize(Context context, AttributeSet attrs, int defStyle)
    {
        // The toggle starts from mDefault, and the checkbox gets false rather than the null that
        // ListItemText passes.
        Boolean onOff = mDefault;
        Boolean checkbox = false;

        ListItem1Line  listItem = new ListItem1Line(mText, mLeft, mRight, checkbox, onOff);
        mItem = listItem;

        if(mRightSmall != 0)
        {
            listItem.setRightIconSmallId(mRightSmall);
        }
        // Inflates a fresh view with this view as layout parent but not attached, then adds it as
        // a child.
        listItem.configure(null, LayoutInflater.from(context), this, false);
        this.addView(listItem.getView());

        if(mItem != null)
        {
            mItem.setEmpListSubViewClickListener(this);
        }
    }


    // ** LifeCycles **
    public ListItemToggle(Context context) {
        super(context);

        initialize(context, null, 0);
    }

    public ListItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs, 0);
    }

    public ListItemToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs, defStyle);
    }
}
