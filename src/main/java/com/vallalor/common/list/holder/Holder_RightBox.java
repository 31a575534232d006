/*
 * Caches the right container and the right checkbox of a list item. It also owns two nested
 * holders, one for the icon-with-checkbox overlay and one for the on/off toggle, created once in
 * the constructor. init() clears its own cached views and calls init() on both nested holders, so
 * one call resets the whole right side.
 */
package com.vallalor.common.list.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.vallalor.common.list.ListViewAdapterUtil;

public class Holder_RightBox extends HolderBase {

	protected LinearLayout cm_listitem_rightcontainer;
	
	public Holder_RightBox_IconCheckBox iconCheckbox;
	public Holder_RightBox_OnOff 		onOff;
	protected CheckBox cm_listitem_checkbox_right;
	
	public LinearLayout getIconViewContainer_right(View view) {
		
		if (null == cm_listitem_rightcontainer) {
			cm_listitem_rightcontainer = ListViewAdapterUtil.getIconViewContainer_right(view);
		}
		
		return cm_listitem_rightcontainer;
	}
	
	public CheckBox getCheckboxView_right(View view) {
		
		if (null == cm_listitem_checkbox_right) {
			cm_listitem_checkbox_right = ListViewAdapterUtil.getCheckboxView_right(view);
		}
		
		return cm_listitem_checkbox_right;
	}
	
	public Holder_RightBox () {
		
		cm_listitem_rightcontainer 	= null;
		
		// The nested holders are built once and kept; init() only resets their caches, so these
		// references stay non-null.
		iconCheckbox				= new Holder_RightBox_IconCheckBox();
		onOff						= new Holder_RightBox_OnOff();
		
		cm_listitem_checkbox_right 	= null;
		
	}
	
	@Override
	public void init() {
		cm_listitem_rightcontainer 	= null;
		
		iconCheckbox.init();
		onOff.init();
		
		cm_listitem_checkbox_right 	= null;
	}

}
