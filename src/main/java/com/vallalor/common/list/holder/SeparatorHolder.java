/*
 * Caches the divider text view of a separator list item, fetched once through ListViewAdapterUtil
 * and kept until init() clears it for reuse.
 */
package com.vallalor.common.list.holder;

import android.view.View;

import com.vallalor.common.TextVallalor;
import com.vallalor.common.list.ListViewAdapterUtil;

public class SeparatorHolder extends HolderBase {

	protected TextVallalor cm_listitem_divider;
	
	public TextVallalor getTextView_Seperator(View view) {
		
		if (null == cm_listitem_divider) {
			cm_listitem_divider = ListViewAdapterUtil.getTextView_Seperator(view);
		}
		
		return cm_listitem_divider;
	}
	
	public SeparatorHolder () {
		
		cm_listitem_divider = null;
		
	}
	
	@Override
	public void init() {
		cm_listitem_divider = null;
	}
	
}
