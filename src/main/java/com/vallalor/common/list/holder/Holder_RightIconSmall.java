/*
 * Caches three views of a small right-hand icon: its container, the image and the text label
 * beside it. Each getter looks its view up through ListViewAdapterUtil once and keeps it. init()
 * clears all three, so a reused holder fetches fresh views.
 */
package com.vallalor.common.list.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallalor.common.TextVallalor;
import com.vallalor.common.list.ListViewAdapterUtil;

public class Holder_RightIconSmall extends HolderBase {
	protected RelativeLayout 	cm_listitem_container_righticonsmall;
	protected ImageView 		cm_listitem_1line_righticonsmall;
	 
	protected TextVallalor 		cm_listitem_1line_righticonsmall_label;
	
	public RelativeLayout getIconViewContainer_rightSmall(View view) {
		
		if (null == cm_listitem_container_righticonsmall) {
			cm_listitem_container_righticonsmall = ListViewAdapterUtil.getIconViewContainer_rightSmall(view);
		}
		
		return cm_listitem_container_righticonsmall;
	}
	
	public ImageView getIconView_rightSmall (View view) {
		
		if (null == cm_listitem_1line_righticonsmall) {
			cm_listitem_1line_righticonsmall 	= ListViewAdapterUtil.getIconView_rightSmall(view);
		}
		
		return cm_listitem_1line_righticonsmall;
	}
	
	public TextVallalor getTextView_rightIconSmall (View view) {
		
		// The label is cached separately from the icon, so fetching the icon does not fill this
		// field; each getter does its own lookup.
		if (null == cm_listitem_1line_righticonsmall_label) {
			cm_listitem_1line_righticonsmall_label	= ListViewAdapterUtil.getTextView_rightIconSmall(view);
		}
		
		return cm_listitem_1line_righticonsmall_label;
	}
	
	public Holder_RightIconSmall () {
		
		cm_listitem_container_righticonsmall 	= null;
		cm_listitem_1line_righticonsmall 		= null;
		
		cm_listitem_1line_righticonsmall_label 	= null;
	}
	
	@Override
	public void init() {
		// All three fields are cleared together, so none keeps pointing into the previously bound
		// item's view.
		cm_listitem_container_righticonsmall 	= null;
		cm_listitem_1line_righticonsmall 		= null;
		
		cm_listitem_1line_righticonsmall_label 	= null;
		
	}

}
