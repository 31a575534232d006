/*
 * Feeds a grid of head-picture choices from a fixed array of drawable ids, showing each id in the
 * image view of a recycled cell and storing the chosen position for callers.
 */
package com.vallalor.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallalor.common.R;

public class SelectHeadPicGridAdapter extends BaseAdapter {
	class SelectHeadPicHolder {
		ImageView mImv_headPic;
	}

	/**
	 * Eight entries, so the grid always has eight cells; every entry points at the same
	 * placeholder drawable, and getItem returns the id itself boxed as an Integer.
	 */
	private int[] headPic = {
			R.drawable.menu_list_placeholder,
			R.drawable.menu_list_placeholder,
			R.drawable.menu_list_placeholder,
			R.drawable.menu_list_placeholder,
			R.drawable.menu_list_placeholder,
			R.drawable.menu_list_placeholder,
			R.drawable.menu_list_placeholder,
			R.drawable.menu_list_placeholder
	};
	
	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * -1 means no cell has been chosen; getView does not read it.
	 */
	private int clickPos = -1;

	public SelectHeadPicGridAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
         return headPic.length;
	}

	public Object getItem(int position) {
		return headPic[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View view, ViewGroup vg) {

		View v = view;
		SelectHeadPicHolder mSelectHPicHolder = null;

		// There is only one cell layout, so a non-null recycled view is assumed to hold a
		// SelectHeadPicHolder tag.
		if (v == null) {
			v = mInflater.inflate(com.vallalor.contacts.R.layout.headpic_select, null);

			mSelectHPicHolder = new SelectHeadPicHolder();
			mSelectHPicHolder.mImv_headPic = (ImageView) v
					.findViewById(com.vallalor.contacts.R.id.headpic_show);

			v.setTag(mSelectHPicHolder);
		} else {
			mSelectHPicHolder = (SelectHeadPicHolder) v.getTag();
		}
		// Shows the drawable id at pos; for example, pos 3 shows the fourth array entry.
		mSelectHPicHolder.mImv_headPic.setImageResource(headPic[pos]);

		return v;
	}

	public int getClickPos() {
		return clickPos;
	}

	public void setClickPos(int clickPos) {
		this.clickPos = clickPos;
	}
}
