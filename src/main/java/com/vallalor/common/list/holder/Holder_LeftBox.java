/*
 * Caches the left icon container and the left icon of a list item. Each getter looks its view up
 * through ListViewAdapterUtil on first use and returns the stored reference after that. init()
 * clears both, so the next getter call looks them up again.
 */
package com.vallalor.common.list.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallalor.common.list.ListViewAdapterUtil;

public class Holder_LeftBox extends HolderBase {

	protected LinearLayout 			cm_listitem_leftcontainer;
	protected ImageView 			cm_listitem_icon_left;
	
	public LinearLayout getIconViewContainer_left(View view) {
		
		// After the field is set, the view argument is ignored. A null lookup result leaves the
		// field null, so the lookup runs again on the next call.
		if (null == cm_listitem_leftcontainer) {
			cm_listitem_leftcontainer = ListViewAdapterUtil.getIconViewContainer_left(view);
		}
		
		return cm_listitem_leftcontainer;
	} //public LinearLayout getIconViewContainer_left(View view)
	
	public ImageView getIconView_left (View view) {
		
		if (null == cm_listitem_icon_left) {
			cm_listitem_icon_left 	= ListViewAdapterUtil.getIconView_left(view);
		}
		
		return cm_listitem_icon_left;
	}
	
	public Holder_LeftBox () {
		
		cm_listitem_leftcontainer 	= null;
		cm_listitem_icon_left 		= null;
		
	}
	
	@Override
	public void init() {
		cm_listitem_leftcontainer 	= null;
		cm_listitem_icon_left 		= null;
	}

}
