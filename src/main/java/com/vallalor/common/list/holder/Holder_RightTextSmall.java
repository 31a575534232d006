/*
 * Caches the small right-hand text view of a list item, looking it up once through
 * ListViewAdapterUtil and returning the stored reference until init() clears it.
 */
package com.vallalor.common.list.holder;

import android.view.View;

import com.vallalor.common.TextVallalor;
import com.vallalor.common.list.ListViewAdapterUtil;

public class Holder_RightTextSmall extends HolderBase {
	
	protected TextVallalor 		cm_listitem_1line_text_right;
	
	public TextVallalor getTextView_rightSmall (View view) {
		
		if (null == cm_listitem_1line_text_right) {
			cm_listitem_1line_text_right 	= ListViewAdapterUtil.getTextView_rightSmall(view);
		}
		
		return cm_listitem_1line_text_right;
	}
	
	public Holder_RightTextSmall () {
		
		cm_listitem_1line_text_right 	= null;
	}
	
	@Override
	public void init() {
		cm_listitem_1line_text_right = null;
	}

}
