/*
 * Caches the on/off toggle button and its container for a list item's right side. Both are looked
 * up once through ListViewAdapterUtil and kept until init() clears them.
 */
package com.vallalor.common.list.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.vallalor.common.list.ListViewAdapterUtil;

public class Holder_RightBox_OnOff extends HolderBase {
	
	protected RelativeLayout 	cm_listitem_container_right_onoff;
	protected ToggleButton		cm_listitem_onoff;
	
	public RelativeLayout getToggleButtonViewContainer_OnOff(View view) {
		
		if (null == cm_listitem_container_right_onoff) {
			cm_listitem_container_right_onoff = ListViewAdapterUtil.getToggleButtonViewContainer_OnOff(view);
		}
		
		return cm_listitem_container_right_onoff;
	}
	
	public ToggleButton getToggleButtonView_OnOff(View view) {
		
		// The view argument matters only on the first call after construction or init(); after
		// that, the stored toggle is returned even for a different view.
		if (null == cm_listitem_onoff) {
			cm_listitem_onoff = ListViewAdapterUtil.getToggleButtonView_OnOff(view);
		}
		
		return cm_listitem_onoff;
	}
	
	public Holder_RightBox_OnOff () {
		
		cm_listitem_container_right_onoff 	= null;
		cm_listitem_onoff						= null;
		
	}
	
	@Override
	public void init() {
		cm_listitem_container_right_onoff 	= null;
		cm_listitem_onoff						= null;
	}

}
