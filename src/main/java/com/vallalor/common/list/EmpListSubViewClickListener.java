/*
 * Callback that receives the view clicked inside a list item.
 */
package com.vallalor.common.list;

import android.view.View;

public interface EmpListSubViewClickListener {
	public void onClickListSubView(View view);
}
