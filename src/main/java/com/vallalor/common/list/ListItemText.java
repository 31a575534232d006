/*
 * Builds a plain single-line list item from the text and icon values held by ListItemView,
 * inflates it as a child of this view and routes its sub-view clicks back here.
 */
package com.vallalor.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

/** ListItem 1 Line
 * - line 1 text
 * - left icon
 * - right icon (small, big)
 *
 * RelativeLayout{
 *     Icon
 *     Text
 *     RightIcons
 * }
 * 
 *
 */
public class ListItemText extends ListItemView
{
    // ** Startup **
    private void initialize(Context context, AttributeSet attrs, int defStyle)
    {
        if(this instanceof ListItemView)
        {
            // Passes null for both the checkbox and the on/off state, where ListItemCheckbox and
            // ListItemToggle each pass mDefault for one of them.
            Boolean checkbox = null;
            Boolean onOff = null;

            ListItem1Line  listItem = new ListItem1Line(mText, mLeft, mRight, checkbox, onOff);
            mItem = listItem;

            // The small right icon is set before configure, which runs the first update.
            if(mRightSmall != 0)
            {
                listItem.setRightIconSmallId(mRightSmall);
            }
            listItem.configure(null, LayoutInflater.from(context), this, false);
            this.addView(listItem.getView());

            if(mItem != null)
            {
                mItem.setEmpListSubViewClickListener(this);
            }
        }
    }


    // ** LifeCycles **
    public ListItemText(Context context) {
        super(context);

        initialize(context, null, 0);
    }

    public ListItemText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs, 0);
    }

    public ListItemText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs, defStyle);
    }
}
