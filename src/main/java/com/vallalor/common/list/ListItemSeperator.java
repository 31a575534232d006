/*
 * A section separator row whose text comes either from a string or from a string resource id.
 * configure inflates the open or closed separator layout when no view is passed, and update writes
 * the text through SeparatorHolder. setClosed picks the layout mode that the next inflation uses.
 */
package com.vallalor.common.list;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalor.common.list.holder.SeparatorHolder;
import com.vallalor.common.util.Log;

public class ListItemSeperator extends ListItemBase
{
	private static final String TAG = "ListItemSeperator";

	protected String mText = null;
	protected int mTextId = 0;
	/**
	 * Holder passed to every setSeperatorText call; it is re-initialised only when a new view is
	 * inflated.
	 */
	protected SeparatorHolder mSeparatorHolder = new SeparatorHolder();

	public ListItemSeperator()
	{
		initialize(null,0);
	}

	public ListItemSeperator(int text)
	{
		initialize(null, text);
	}

	/**
	 * A null CharSequence leaves the item with neither text nor id.
	 */
	public ListItemSeperator(CharSequence text)
	{
		if(text != null)
		{
			initialize(text.toString(), 0);
		}
		else
		{
			initialize(null, 0);
		}
	}

	public ListItemSeperator(String text)
	{
		initialize(text, 0);
	}

	protected void initialize(String text, int textId)
	{
		mTextId = textId;
		mText = text;
		mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_SEPERATOR;
	}

	public String getText()
	{
		return mText;
	}

	public void setText(String text)
	{
		mText = text;
	}
	
	public void setTextId(int id)
	{
		mTextId = id;
	}

	public int getTextId()
	{
		return mTextId;
	}

	@Override
	protected void updateCoverMode() {
		if (mIsClosed)
		{
			mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_SEPERATOR_CLOSED;
		}
		else
		{
			mListItemType = ListViewAdapterUtil.ListItemMode.LISTITEMMODE_SEPERATOR;
		}
	}

	@Override
	public View configure(View v, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot)
	{
		if(v == null)
		{
			try
			{
				// Inflates the layout for the current mode, open or closed.
				v = ListViewAdapterUtil.doInflate(mListItemType, inflater, parent, attachToRoot);
				mSeparatorHolder.init();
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

            // Runs for both fresh and recycled views; after a failed inflation configure has
            // already returned null.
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

		v.setVisibility(View.VISIBLE);

		// The resource string is looked up through the view's context on each update; mText is
		// used only while mTextId is 0.
		if(mTextId != 0)
		{
			String text = v.getContext().getString(mTextId);
			ListViewAdapterUtil.setSeperatorText(mSeparatorHolder, v, text);
		}
		else
		{
			ListViewAdapterUtil.setSeperatorText(mSeparatorHolder, v, mText);
		}

	}

	@Override
	protected void resetValues() {
		// Only the string is cleared, so an item with a nonzero mTextId still shows its resource
		// text after a reset.
		mText = null;
	}

	public void copyTo(ListItemSeperator li)
	{
		copy(this, li);
	}
	public void copyFrom(ListItemSeperator li)
	{
		copy(li, this);
	}
	public static void copy(ListItemSeperator src, ListItemSeperator dst)
	{
		if((src != null) && (dst != null))
		{
			// The text and the text id are both copied; a nonzero mTextId still takes precedence in
			// update().
			dst.mText = (src.mText != null) ? new String(src.mText) : null;
			dst.mTextId = src.mTextId;
		}
		else
			Log.d(TAG, "something was null. src: "+src+"dst: "+dst);
	}

}
