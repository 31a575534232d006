/*
 * Holds the cached views of a one- or two-line list item, plus four sub-holders for its left box,
 * small right text, small right icon and right box. Each getter fills its field from
 * ListViewAdapterUtil on first use and then returns the stored view, so the view argument only
 * counts until the field is set. init() nulls this holder's fields and then calls init() on each
 * sub-holder, resetting the whole item in one step. The line-one text field is shared by
 * getTextView_1Line and getTextView_2Line, so whichever runs first decides which lookup fills it.
 */
package com.vallalor.common.list.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallalor.common.LayoutVallalor;
import com.vallalor.common.TextVallalor;
import com.vallalor.common.list.ListViewAdapterUtil;

public class LineHolder extends HolderBase {

	protected LayoutVallalor 	cm_listitem_1line;
	protected LayoutVallalor 	cm_listitem_2line;
	
	protected LinearLayout 		cm_listitem_2line_icon_container;
	protected ImageView 		cm_listitem_2line_icon;
	
	protected TextVallalor 		cm_listitem_2line_text;
	
	protected LinearLayout 		cm_listitem_container;
	
	protected RelativeLayout 	cm_listitem_leftpart;
	protected TextVallalor 		cm_listitem_1line_text;
	
	/**
	 * The sub-holders are created once in the constructor and never replaced; callers reach nested
	 * views through them, for example rightBox.onOff.
	 */
	public Holder_LeftBox 			leftBox;
	public Holder_RightTextSmall 	rightTextSmall;
	public Holder_RightIconSmall 	rightIconSmall;
	public Holder_RightBox 			rightBox;
	
	public LinearLayout getIconViewContainer_base(View view) {
		
		if (null == cm_listitem_container) {
			cm_listitem_container = ListViewAdapterUtil.getIconViewContainer_base(view);
		}
		
		return cm_listitem_container;
	}
	
	public RelativeLayout getIconTextViewContainer_left (View view) {
		
		if (null == cm_listitem_leftpart) {
			cm_listitem_leftpart 	= ListViewAdapterUtil.getIconTextViewContainer_left(view);
		}
		
		return cm_listitem_leftpart;
	}
	
	public TextVallalor getTextView_1Line (View view) {
		
		if (null == cm_listitem_1line_text) {
			cm_listitem_1line_text 	= ListViewAdapterUtil.getTextView_1Line(view);
		}
		
		return cm_listitem_1line_text;
	}
	
	/**
	 * Picks a cache field by line id: LINEID_LINE1 uses cm_listitem_1line_text and LINEID_LINE2
	 * uses cm_listitem_2line_text.
	 */
	public TextVallalor getTextView_2Line (View view, ListViewAdapterUtil.ListItemLineId linetextid) {
		
		TextVallalor ret = null;
		
		if (ListViewAdapterUtil.ListItemLineId.LINEID_LINE1 == linetextid) {
			// This field is shared with getTextView_1Line. If that getter already filled it, its
			// view is returned here without calling getTextView_2Line, and the reverse also holds.
			if (null == cm_listitem_1line_text) {
				// The cast throws ClassCastException if the found view is not a TextVallalor.
				cm_listitem_1line_text = (TextVallalor)ListViewAdapterUtil.getTextView_2Line(view, linetextid);
			}
			
			ret = cm_listitem_1line_text;
		}
		else if (ListViewAdapterUtil.ListItemLineId.LINEID_LINE2 == linetextid) {
			if (null == cm_listitem_2line_text){
				cm_listitem_2line_text = (TextVallalor)ListViewAdapterUtil.getTextView_2Line(view, linetextid); 
			}
			
			ret = cm_listitem_2line_text;
		}
		else {
			// other line ids are looked up every time, without caching
			ret = (TextVallalor)ListViewAdapterUtil.getTextView_2Line(view, linetextid); 
		}
		
		return ret;
	}
	
	public ImageView getIconView_line2_left (View view) {
		if (null == cm_listitem_2line_icon) {
			cm_listitem_2line_icon = ListViewAdapterUtil.getIconView_line2_left(view);
		}
		
		return cm_listitem_2line_icon;
	}
	
	public LinearLayout getIconViewContainer_line2_left(View view) {
		
		if (null == cm_listitem_2line_icon_container) {
			cm_listitem_2line_icon_container = ListViewAdapterUtil.getIconViewContainer_line2_left(view);
		}
		
		return cm_listitem_2line_icon_container;
	}
	
	public LineHolder () {
		
		cm_listitem_1line 			= null;
		cm_listitem_2line 			= null;
		cm_listitem_2line_icon_container = null;
		
		cm_listitem_2line_icon 		= null;
		
		cm_listitem_2line_text 		= null;
		
		cm_listitem_container 		= null;
		
		cm_listitem_leftpart		= null;
		cm_listitem_1line_text 		= null;
		
		leftBox						= new Holder_LeftBox();
		rightTextSmall				= new Holder_RightTextSmall();
		rightIconSmall				= new Holder_RightIconSmall();
		rightBox					= new Holder_RightBox();
		
	}
	
	@Override
	public void init() {
		cm_listitem_1line 			= null;
		cm_listitem_2line 			= null;
		cm_listitem_2line_icon_container = null;
		
		cm_listitem_2line_icon 		= null;
		
		cm_listitem_2line_text 		= null;
		
		cm_listitem_container 		= null;
		
		cm_listitem_leftpart		= null;
		cm_listitem_1line_text 		= null;
		
		// The sub-holders are reset after this holder's own fields. Each one clears its own views,
		// and rightBox passes the call on to its nested holders.
		leftBox.init();
		rightTextSmall.init();
		rightIconSmall.init();
		rightBox.init();
		
	}

}
