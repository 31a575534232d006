package com.vallalor.common.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vallalor.common.R;

/**
 * Base of the list rows placed directly in layouts (ListItemText, ListItemToggle,
 * ListItemCheckbox). Reads the row's text, icons and default state from the ItemVallalor
 * attributes, so the subclass can build its list item from them, and passes clicks on the row's
 * sub views on to its own EmpListSubViewClickListener.
 */
public class ListItemView extends LinearLayout implements EmpListSubViewClickListener, EmpListSubViewClickProvider {

	protected String mText;
	protected String mText2;
	protected int mLeft;
	protected int mRight;
	protected int mRightSmall;
	protected Boolean mDefault;
	protected ListItemBase mItem;

	private EmpListSubViewClickListener mSubViewClickListener;

	public ListItemView(Context context) {
		this(context, null);
	}

	public ListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemVallalor, defStyle, 0);
		mText = a.getString(R.styleable.ItemVallalor_cm_text);
		mText2 = a.getString(R.styleable.ItemVallalor_cm_text2);
		mLeft = a.getResourceId(R.styleable.ItemVallalor_cm_left_icon, 0);
		mRight = a.getResourceId(R.styleable.ItemVallalor_cm_right_icon, 0);
		mRightSmall = a.getResourceId(R.styleable.ItemVallalor_cm_right_icon_small, 0);
		mDefault = a.getBoolean(R.styleable.ItemVallalor_cm_default, false);
		a.recycle();
	}

	public ListItemBase getItem() {
		return mItem;
	}

	@Override
	public void setEmpListSubViewClickListener(EmpListSubViewClickListener l) {
		mSubViewClickListener = l;
	}

	@Override
	public void onClickListSubView(View view) {
		if (mSubViewClickListener != null) {
			mSubViewClickListener.onClickListSubView(view);
		}
	}
}
