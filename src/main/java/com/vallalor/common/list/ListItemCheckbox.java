/*
 * Wraps a single-line list item, whose checkbox state comes from mDefault, into this view. The
 * item is built from the text and icon values ListItemView holds, and its sub-view clicks are
 * forwarded to this view.
 */
package com.vallalor.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

/** ListItem which has a checkbox
 * - left icon
 *
 * Checkbox {
 *     Icon
 *     Text
 *     Checkbox
 * }
 * 
 *
 */

public class ListItemCheckbox extends ListItemView
{
    // ** Startup **
    private void initialize(Context context, AttributeSet attrs, int defStyle)
    {
        Boolean checkbox = mDefault;
        // Passes null for the on/off state, where ListItemToggle passes mDefault.
        Boolean onOff = null;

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

    public ListItemCheckbox(Context context) {
        super(context);

        initialize(context, null, 0);
    }

    public ListItemCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs, 0);
    }

    public ListItemCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs, defStyle);
    }
}
