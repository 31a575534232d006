/*
 * Shows a RemoteViews object inside a list row. configure inflates the remote-view layout when no
 * view is given, and update clears that layout and adds the applied RemoteViews as its only child.
 * The item keeps the remote-view mode whether closed or open, and copy moves only the RemoteViews
 * reference.
 */
package com.vallalor.common.list;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.vallalor.common.LayoutVallalor;
import com.vallalor.common.R;
import com.vallalor.common.util.Log;

public class ListItemRemoteView extends ListItemBase
{
    private static final String TAG = "ListItemRemoteView";

    protected RemoteViews mRemoteViews = null;
    /**
     * Background resource applied only to freshly inflated rows; recycled rows keep theirs.
     */
    protected int mBgndBase = R.drawable.cm_li_1line_bg;

    /**
     * Leaves mListItemType null until initialize is called.
     */
    public ListItemRemoteView()
    {
    }

    public ListItemRemoteView(RemoteViews rview)
    {
        initialize(rview);
    }

    protected void initialize(RemoteViews rView)
    {
        mRemoteViews = rView;
        mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_REMOTEVIEW;
    }

    public RemoteViews getRemoteViews()
    {
        return mRemoteViews;
    }

    /**
     * Unlike initialize, this does not set mListItemType, and the new content appears only on the
     * next update.
     */
    public void setRemoteView(RemoteViews rView)
    {
        mRemoteViews = rView;
    }

    @Override
    protected void updateCoverMode() {
        if (mIsClosed)
        {
            mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_REMOTEVIEW;
        }
        else
        {
            mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_REMOTEVIEW;
        }
    }

    @Override
    public View configure(View v, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot)
    {
        if(v == null)
        {
            try
            {
                // Always inflates the remote-view layout rather than reading mListItemType, so a
                // row is inflated even when the mode was never set.
                v = ListViewAdapterUtil.doInflate(ListViewAdapterUtil.ListItemMode.LISTITEMMODE_REMOTEVIEW, inflater, parent, attachToRoot);
                v.setBackgroundResource(mBgndBase);
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
                Log.d(TAG, ex.toString());
                return null;
            }
            catch (Resources.NotFoundException ex)
            {
                ex.printStackTrace();
                Log.d(TAG, ex.toString());
                return null;
            }
        }
        update(v);
        mView = v;
        return v;
    }

    @Override
    public void update(View v)
    {
        if(v == null)
        {
            Log.d(TAG, "view is null");
            return;
        }

        // The class must match exactly, so a subclass of LayoutVallalor is skipped. With null
        // RemoteViews the old content stays.
        if((mRemoteViews != null)
           && (v.getClass() == LayoutVallalor.class ))
        {
            LayoutVallalor layout = (LayoutVallalor) v;

            // Clearing first keeps repeated updates from stacking copies of the content.
            layout.removeAllViews();

            // apply builds a new view hierarchy from the RemoteViews in the layout's context.
            View view = mRemoteViews.apply(layout.getContext(), layout);
            layout.addView(view);
        }
    }

    @Override
    protected void resetValues() {
        // Only the content is cleared; the background resource and the mode stay.
        mRemoteViews = null;
    }

    public void copyTo(ListItemRemoteView li)
    {
        copy(this, li);
    }
    public void copyFrom(ListItemRemoteView li)
    {
        copy(li, this);
    }
    public static void copy(ListItemRemoteView src, ListItemRemoteView dst)
    {
        if((src != null) && (dst != null))
        {
            dst.mRemoteViews = src.mRemoteViews;
        }
        else
            Log.d(TAG, "something was null. src: "+src+"dst: "+dst);
    }
}
