/*
 * Models a two-line list entry on top of the single-line item: it holds a second text line (as a
 * string or a resource id), its style and an optional icon, and renders them into a view.
 * configure inflates a layout chosen by mListItemType only when no view is passed, then update
 * writes every value into it. setClosed switches the type through updateCoverMode, and the closed
 * layout gets both lines merged into line one. resetValues restores the constructor defaults, and
 * copy transfers the line-2 fields after the base item's.
 */
package com.vallalor.common.list;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalor.common.R;
import com.vallalor.common.TextVallalor;
import com.vallalor.common.util.Log;

public class ListItem2Line extends ListItem1Line
{
    private static final String TAG = "ListItem2Line";

    protected int mLine2Style = 0;
    protected String mLine2 = null;
    protected int mLine2Id = 0;

    protected int mLine2IconId = 0;
    protected Bitmap mLine2IconBmp = null;
    protected Drawable mLine2IconDrawable = null;

    public ListItem2Line(int text_1, int text_2)
    {
        super(text_1);
        // initialize clears mLine2Id, so the id must be assigned after it or it would be lost.
        initialize(null, 0);
        mLine2Id = text_2;
    }

    public ListItem2Line(CharSequence text_1, CharSequence text_2)
    {
        super(text_1);
        initialize(text_2 != null ? text_2.toString() : null, 0);
    }

    public ListItem2Line(String text_1, String text_2)
    {
        super(text_1);
        initialize(text_2, 0);
    }

    public ListItem2Line(String text_1, String text_2, int left, int right, int line2icon, Boolean checkbox, Boolean onoff)
    {
        super(text_1, left, right, checkbox, onoff);
        initialize(text_2, line2icon);
    }

    public ListItem2Line(String text_1, String text_2, Bitmap left, Bitmap right, Bitmap line2icon, Boolean checkbox, Boolean onoff)
    {
        super(text_1, left, right, checkbox, onoff);
        initialize(text_2, line2icon);
    }

    private void initialize(String text_2, Bitmap line2icon)
    {
        mLine2 = text_2;
        mLine2Id = 0;
        mLine2IconBmp = line2icon;
        mLine2IconId = 0;
        mLine2IconDrawable = null;
        mLine1Style = LINESTYLE_RE50;
        mLine2Style = 0;
        mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_2LINE;
    }

    private void initialize(String text_2, int line2icon)
    {
        mLine2 = text_2;
        mLine2Id = 0;
        mLine2IconId = line2icon;
        mLine2IconBmp = null;
        mLine2IconDrawable = null;
        mLine1Style = LINESTYLE_RE50;
        mLine2Style = 0;
        mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_2LINE;
    }

    public String getTextLine2()
    {
        return mLine2;
    }

    public void setTextLine2(String text_2)
    {
        mLine2 = text_2;
    }

    public int getTextLine2Id()
    {
        return mLine2Id;
    }

    public void setTextLine2(int text_2)
    {
        mLine2Id = text_2;
    }

    public int getLine2IconId()
    {
        return mLine2IconId;
    }

    public void setLine2IconId(int line2IconId)
    {
        mLine2IconId = line2IconId;
    }

    public Bitmap getLine2IconBmp()
    {
        return mLine2IconBmp;
    }

    public void setLine2IconBmp(Bitmap line2IconBmp)
    {
        mLine2IconBmp = line2IconBmp;
    }

    public void setLine2IconDrawable(Drawable line2IconDrawable)
    {
        mLine2IconDrawable = line2IconDrawable;
    }

    public int getLine2Style()
    {
        return mLine2Style;
    }

    public void setLine2Style(int style)
    {
        mLine2Style = style;
    }

    @Override
    public View configure(View v, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot)
    {
        View view = null;
        // Inflate only when no recycled view is given; a recycled view skips inflation, holder
        // init and getCustomItems and goes straight to update.
        if(v == null)
        {
            try
            {
                view = ListViewAdapterUtil.doInflate(mListItemType, inflater, parent, attachToRoot);
                mLineHolder.init();
                if(view != null) {
                    getCustomItems(view.getContext());
                }
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
                Log.d(TAG, ex.toString());
                // Either failure makes configure return null without setting mView.
                return null;
            }
            catch (Resources.NotFoundException ex)
            {
                ex.printStackTrace();
                Log.d(TAG, ex.toString());
                return null;
            }
        }

        // If doInflate returned null, v stays null, update only logs, and null is both stored in
        // mView and returned.
        if(v == null) {
            v = view;
        }
        update(v);
        mView = v;
        return v;
    }

    @Override
    protected void updateCoverMode() {
        if (mIsClosed)
        {
            mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_2LINE_CLOSED;
        }
        else
        {
            mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_2LINE;
        }
    }

    @Override
    public void update(View v)
    {
        if(v == null)
        {
            Log.d(TAG, "view is null");
            return;
        }

        v.setVisibility(View.VISIBLE);
        // The open layout shows both lines with their styles and the line-2 icon; any other mode,
        // such as LISTITEMMODE_2LINE_CLOSED, gets one line made of both resolved texts joined by a
        // space, e.g. "Volume" and "50%" become "Volume 50%".
        if(mListItemType == ListViewAdapterUtil.ListItemMode.LISTITEMMODE_2LINE)
        {
        ListViewAdapterUtil.setText_2Line(mLineHolder, v, mLine1, mLine1Id, mLine2, mLine2Id);
        ListViewAdapterUtil.setText_lineStyle(mLineHolder, v, ListViewAdapterUtil.ListItemLineId.LINEID_LINE1, mLine1Style);
        ListViewAdapterUtil.setText_lineStyle(mLineHolder, v, ListViewAdapterUtil.ListItemLineId.LINEID_LINE2, mLine2Style);
        setLine2Icon(v);
        }
        else
        {
            String line1 = ListViewAdapterUtil.getLineString(v.getContext(), mLine1, mLine1Id);
            String line2 = ListViewAdapterUtil.getLineString(v.getContext(), mLine2, mLine2Id);
            ListViewAdapterUtil.setText_line1(mLineHolder, v, line1 + " " + line2, 0);
        }
        // Icons, background, checkbox, big picture and toggle are applied in every mode.
        setLeftIcon(v);
        setRightIconSmall(v);
        setRightIcon(v);
        setBackground(v);
        setCheckbox(v);
        setBigPicture(v);
        setToggleButtonOnOff(v);
    }

    private void setLine2Icon(View v) {
        if(mLine2IconDrawable != null)
        {
            ListViewAdapterUtil.setIcon_line2(mLineHolder, v, mLine2IconDrawable);
        }
        else if(mLine2IconBmp != null)
        {
            ListViewAdapterUtil.setIcon_line2(mLineHolder, v, mLine2IconBmp);
        }
        else
        {
            // Falls back to mLine2IconId even when it is still 0.
            ListViewAdapterUtil.setIcon_line2(mLineHolder, v, mLine2IconId);
        }
    }

    @Override
    protected void resetValues() {
        // After the base reset, this restores the same line defaults as initialize and also clears
        // the inherited big picture.
        super.resetValues();
        mLine1Style = LINESTYLE_RE50;
        mLine2Style = 0;
        mLine2 = null;
        mLine2Id = 0;
        mLine2IconId = 0;
        mLine2IconBmp = null;
        mLine2IconDrawable = null;
        mBigPicture = null;
    }

    public void copyTo(ListItem2Line li)
    {
        copy(this, li);
    }
    public void copyFrom(ListItem2Line li)
    {
        copy(li, this);
    }
    /**
     * Does nothing but log when either side is null. The base fields are copied first; the line-2
     * string is duplicated, while the bitmap, drawable and big picture are shared by reference.
     */
    public static void copy(ListItem2Line src, ListItem2Line dst)
    {
        if((src != null) && (dst != null))
        {
            ListItem1Line.copy(src, dst);

            dst.mLine1Style = src.mLine1Style;
            dst.mLine2Style = src.mLine2Style;
            dst.mLine2 = (src.mLine2 != null) ? new String(src.mLine2) : null;
            dst.mLine2Id = src.mLine2Id;
            dst.mLine2IconId = src.mLine2IconId;
            dst.mLine2IconBmp = src.mLine2IconBmp;
            dst.mLine2IconDrawable = src.mLine2IconDrawable;
            dst.mBigPicture = src.mBigPicture;
        }
        else
            Log.d(TAG, "something was null. src: " + src + "dst: " + dst);
    }

    public void setSubtitleMarqueeIsEnabled(boolean activeMarquee) {
        // Reads mView, so it needs a prior successful configure. The subtitle view is looked up by
        // id on each call, and a missing view is ignored. Enabling passes a repeat limit of -1 and
        // disabling passes 0.
        TextVallalor subTitleView = (TextVallalor) mView.findViewById(R.id.cm_listitem_2line_text);
        if (subTitleView != null) {
            if (activeMarquee) {
                subTitleView.setMarqueeRepeatLimit(-1);
            } else {
                subTitleView.setMarqueeRepeatLimit(0);
            }
        }
    }
}
