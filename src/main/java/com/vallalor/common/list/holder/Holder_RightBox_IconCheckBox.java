/*
 * Caches four views of the right icon-with-checkbox overlay: the overlay container, the right
 * icon, the checkbox overlay container and its checkbox. Each getter fetches its view through
 * ListViewAdapterUtil only while its field is null. The first view passed fills the cache, and
 * later calls return that reference whatever view they are given. init() nulls all four fields,
 * which lets a reused holder pick up views from another item.
 */
package com.vallalor.common.list.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallalor.common.list.ListViewAdapterUtil;

public class Holder_RightBox_IconCheckBox extends HolderBase {
	
	protected RelativeLayout 	cm_listitem_container_right_iconchkboxoverlay;
	protected ImageView 		cm_listitem_icon_right;
	
	protected RelativeLayout 	cm_listitem_container_chkboxoverlay;
	protected CheckBox 			cm_listitem_chkbox_overlay;
	
	public ImageView getIconView_right(View view) {
		
		if (null == cm_listitem_icon_right) {
			cm_listitem_icon_right = ListViewAdapterUtil.getIconView_right(view);
		}
		
		return cm_listitem_icon_right;
	}
	
	public RelativeLayout getIconViewContainer_right_IconCheckboxOverlay(View view) {
		
		if (null == cm_listitem_container_right_iconchkboxoverlay) {
			cm_listitem_container_right_iconchkboxoverlay = ListViewAdapterUtil.getIconViewContainer_right_IconCheckboxOverlay(view);
		}
		
		return cm_listitem_container_right_iconchkboxoverlay;
	}
	
	public RelativeLayout getIconViewContainer_OverlayCheckbox_right(View view) {
		
		if (null == cm_listitem_container_chkboxoverlay) {
			cm_listitem_container_chkboxoverlay = ListViewAdapterUtil.getIconViewContainer_OverlayCheckbox_right(view);
		}
		
		return cm_listitem_container_chkboxoverlay;
	}
	
	public CheckBox getCheckboxView_onOverlayCheckbox_right(View view) {
		
		// If the lookup yields null, the field stays null and the lookup runs again on the next
		// call instead of being cached.
		if (null == cm_listitem_chkbox_overlay) {
			cm_listitem_chkbox_overlay = ListViewAdapterUtil.getCheckboxView_onOverlayCheckbox_right(view);
		}
		
		return cm_listitem_chkbox_overlay;
	}
	
	public Holder_RightBox_IconCheckBox () {
		
		cm_listitem_container_right_iconchkboxoverlay = null;
		cm_listitem_icon_right 		= null;
		
		cm_listitem_container_chkboxoverlay = null;
		cm_listitem_chkbox_overlay 			= null;
		
	}
	
	@Override
	public void init() {
		cm_listitem_container_right_iconchkboxoverlay = null;
		cm_listitem_icon_right = null;
		
		cm_listitem_container_chkboxoverlay = null;
		cm_listitem_chkbox_overlay 			= null;
		
	}

}
