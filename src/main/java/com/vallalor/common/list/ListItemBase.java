package com.vallalor.common.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of all list items. configure() inflates or recycles the row view, and update() redraws it
 * from the item's fields.
 */
public abstract class ListItemBase implements EmpListSubViewClickProvider
{
	// Group for line specific styles
	//   0x0000xxxx: fonts...
	//   0xxxxx0000: align...
	public static final int LINESTYLE_RE50 = 0x00000001;
	public static final int LINESTYLE_ME50 = 0x00000002;

	/**
	 * A style word keeps the font choice in the low 16 bits and alignment flags in the high 16
	 * bits, combined with OR. For example, LINESTYLE_ME50 | LINESTYLE_ALIGN_CENTER = 0x00010002.
	 */
	public static final int LINESTYLE_FONTS_MASK = 0x0000FFFF;
	public static final int LINESTYLE_ALIGN_RIGHT = 0x00020000;
	public static final int LINESTYLE_ALIGN_CENTER = 0x00010000;
	public static final int LINESTYLE_ALIGN_MASK = 0xFFFF0000;

	/**
	 * Stays null until a subclass sets its mode. updateCoverMode() switches it between the open
	 * and closed variants.
	 */
	protected ListViewAdapterUtil.ListItemMode mListItemType = null;
	protected boolean mIsClosed = false;
	/**
	 * Set by configure(); null before the first configure or after a failed one.
	 */
	protected View mView = null;
	protected Object mData = null;

	protected EmpListSubViewClickListener mOnClickListener = null;

	public ListItemBase()
	{
	}

	/** close this list item and update the cover mode
	 *
	 * @param closed	true to close the list item
	 */
	public void setClosed(boolean closed)
	{
		mIsClosed = closed;
		// Only the layout mode changes here. The current view is not redrawn until configure() or
		// update() runs again.
		updateCoverMode();
	}

	/** check, if list item is closed
	 *
	 */
	public boolean isClosed()
	{
		return mIsClosed;
	}

	/** get view of list item
	 *
	 */
	public View getView()
	{
		return mView;
	}

	/** set list-item onclick listener
	 *
	 */
	public void setEmpListSubViewClickListener(EmpListSubViewClickListener listener)
	{
		mOnClickListener = listener;
	}

	/** set custom data
	 *
	 * @param data	custom data attached to this list item
	 */
	public void setDataTag(Object data)
	{
		mData = data;
	}

	/** get custom data
	 *
	 * @return	custom data attached to this list item
	 */
	public Object getDataTag()
	{
		return mData;
	}

	/** get view 
	 * (inflate resource and set values) 
	 * <br> or recycle resource
	 * <br> from input parameters
	 * <br> - view == null --> inflate
	 * <br> - view != null --> recycle
	 * 
	 * @param v			when null, inflate; else use this recycle view...
	 * @param inflater	a LayoutInflater object (convenient way for class to do inflation)
	 * @param parent	A view group that is the parent component (the view the view will be attached to)
	 * @param attachToRoot	whether the inflated hierarchy should be attached to the root parameter.  
	 *                      if true, root is the parent... if false, root is only used to create the correct subclass of layout parameters                        
	 * @return			the configured view, or null on failure
	 */
	public abstract View configure(View v, LayoutInflater inflater, ViewGroup parent, boolean attachToRoot);

	/** reset all internal values of the list item (no update)
	 */
	protected abstract void resetValues();

	/** update display of list item with internal values
	 *
	 * @param view	the view to update
	 */
	public abstract void update(View view);

	/** updates the cover mode
	 *
	 */
	protected abstract void updateCoverMode();
}
