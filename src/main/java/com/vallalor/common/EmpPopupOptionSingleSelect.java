/*
 * Shows a popup with a header, a title and a list of strings in which one row carries a check
 * mark. setPopupList installs the options and a click handler. The handler passes each item click
 * to the caller's listener and then either closes the popup or moves the check to that row,
 * depending on setOnItemClickNotDismiss. Clicks on a row's sub-view reach the adapter through an
 * EmpListSubViewClickListener. They either just move the check or, in the variant set up by
 * setPopupListOnItemClickInvokeInSubViewClick, also replay the list's item click.
 * setLeftButtonClick attaches a caller's handler to the second header button, and the back button
 * only dismisses.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vallalor.common.list.EmpListSubViewClickListener;
import com.vallalor.common.list.ListItem1Line;
import com.vallalor.common.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EmpPopupOptionSingleSelect extends VallalorImmersivePopup {

	// 为true时点击列表项只选中不关闭弹窗
	private boolean mIsDismiss = false;
	private View mMenuView;
	private Header2ButtonsVallalor optionHeader2ButtonsVallalor;
	private ButtonVallalor btn_back;
	private ButtonVallalor btn_next;
	private ListView mOptionListV;
	private OptionsAdapter mOptionAdapter;
	private LinearLayout btn_AreaLayout;
	private static final int MAX_WIDTH_1_LINE = 290;
	private Context mContext;
	private StatusBarUtil mStatusBarUtil;
	private TextVallalor txt_TitleName;

	public EmpPopupOptionSingleSelect(Context context) {
		super(context);
		mContext = context;
		// The cast means the popup must be built with an Activity context.
		mStatusBarUtil = new StatusBarUtil((Activity) mContext, new Handler());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.cm_option_singleselect, null);
		optionHeader2ButtonsVallalor = (Header2ButtonsVallalor) mMenuView
				.findViewById(R.id.optionSelectHeader);
		btn_back = (ButtonVallalor) optionHeader2ButtonsVallalor
				.findViewById(R.id.cm_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		btn_next = (ButtonVallalor) optionHeader2ButtonsVallalor
				.findViewById(R.id.cm_btn_button1);

		txt_TitleName = (TextVallalor) mMenuView.findViewById(R.id.titleText);
		btn_AreaLayout = (LinearLayout) mMenuView.findViewById(R.id.button_area);
		mOptionListV = (ListView) mMenuView.findViewById(R.id.optionlist);

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 将透明背景色设为透明，以达到透视效果
		this.setBackgroundDrawable(dw);

		this.setContentView(mMenuView);
		// 设置mMenuView高和宽
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(height + 1500);
		// Re-hides the status bar on each global layout pass of the popup's content.
		mMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mStatusBarUtil.hiddenStatusBar();
            }
        });
	}

	public void setLeftButtonClick(View.OnClickListener onClickListener) {
		btn_next.setOnClickListener(onClickListener);
	}

	/**
	 * 获取String的显示宽度
	 * @param paint
	 * @param str
	 * @return
	 */
	public static int getStringWidth(Paint paint, String str) {
		// Each character's width is rounded up before summing, so widths 7.2 and 7.9 give 8 + 8 =
		// 16; a null or empty string gives 0.
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);// 上取整
			}
		}
		return iRet;
	}

	public void setTitleName(String paramString) {
		Paint mPaint = txt_TitleName.getPaint();
		int lenMaxTitle = MAX_WIDTH_1_LINE;
		// A title measured wider than 290 px in the view's current paint gets the cm_li40
		// appearance and the selected state; a narrower one keeps its current style.
		if (getStringWidth(mPaint, paramString) > lenMaxTitle) {
			txt_TitleName.setTextAppearance(mContext, R.style.cm_li40);
			txt_TitleName.setSelected(true);
		}
		txt_TitleName.setText(paramString);
	}

	public void showDialog(View view) {
		showAtLocation(view, Gravity.TOP, 0, 0);
	}

	public int getChildsCount() {
		return btn_AreaLayout.getChildCount();
	}

	public View getChildAt(int i) {
		View childView = null;
		// Returns null when the button area has no children or the index is negative; other
		// indexes go straight to the layout.
		if ((1 <= btn_AreaLayout.getChildCount()) && (0 <= i)) {
			childView = btn_AreaLayout.getChildAt(i);
		}
		return childView;
	}

	/**
	 * 设置选中项
	 * @param position
	 */
	public void setListSelect(int position) {
		// Does nothing until setPopupList has created the adapter.
		if (mOptionAdapter != null) {
			mOptionAdapter.setItemSelected(position);
		}
	}

	private EmpListSubViewClickListener onSubViewClickListener = new EmpListSubViewClickListener() {

		@Override
		public void onClickListSubView(View mItemView) {
			if (mItemView != null) {
				final int position = mOptionListV
						.getPositionForView(mItemView);
				mOptionAdapter.setItemSelected(position);
			}

		}
	};

	/**
	 * The adapter is created on the first call and reused afterwards. The list must not be null,
	 * because setmOptionList reads its size and clears every check. Each call also resets the
	 * sub-view handler to the one that only moves the check.
	 */
	public void setPopupList(ArrayList<String> optionList,
			final AdapterView.OnItemClickListener onItemlistener) {
		if (mOptionAdapter == null) {
			mOptionAdapter = new OptionsAdapter(mContext, 0);
		}
		mOptionAdapter.setmOptionList(optionList);
		mOptionListV.setAdapter(mOptionAdapter);
		mOptionAdapter.setEmpListSubViewClickListener(onSubViewClickListener);
		mOptionListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (onItemlistener != null) {
					onItemlistener.onItemClick(parent, view, position, id);
				}

				// mIsDismiss true keeps the popup open and checks the clicked row; false closes it
				// after the caller's listener has run.
				if (mIsDismiss) {
					mOptionAdapter.setItemSelected(position);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * ListItem 子视图点击时选中该项并触发 OnItemClick
	 * 
	 * @param optionList
	 * @param onItemlistener
	 */
	public void setPopupListOnItemClickInvokeInSubViewClick(
			ArrayList<String> optionList,
			final AdapterView.OnItemClickListener onItemlistener) {
		// setPopupList must run first because it installs the plain sub-view handler, which the
		// next line then replaces.
		this.setPopupList(optionList, onItemlistener);
		mOptionAdapter
				.setEmpListSubViewClickListener(onSubViewClickListenerInvokeOnItemClick);
	}

	private EmpListSubViewClickListener onSubViewClickListenerInvokeOnItemClick = new EmpListSubViewClickListener() {

		@Override
		public void onClickListSubView(View mItemView) {
			if (mItemView != null) {
				final int position = mOptionListV
						.getPositionForView(mItemView);
				mOptionAdapter.setItemSelected(position);

				// This is the listener set in setPopupList, so the replayed click also reaches the
				// caller and then dismisses or checks the row.
				AdapterView.OnItemClickListener onItemClickListener = mOptionListV
						.getOnItemClickListener();
				// The list's children cover only visible rows, so the child index is position
				// minus the first visible position; with row 4 at the top, position 6 is child 2.
				onItemClickListener.onItemClick(mOptionListV,
						mOptionListV.getChildAt(position - mOptionListV.getFirstVisiblePosition()), position,
						mOptionListV.getItemIdAtPosition(position));
			}

		}
	};

	public OptionsAdapter getAdapter() {
		return mOptionAdapter;
	}

	public class OptionsAdapter extends BaseAdapter {
		private ArrayList<String> mOptionList;
		private boolean bCheckOn = true;
		private EmpListSubViewClickListener mOnClickSubViewListener = null;
		private LayoutInflater mInflater;
		private int mAdapterType;

		public OptionsAdapter(Context context, int adapterType) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAdapterType = adapterType;
			isSelected = new HashMap<Integer, Boolean>();
		}

		/**
		 * Maps each position to its check state; getView unboxes the entry, so each shown position
		 * needs one from setmOptionList or setItemSelected.
		 */
		private HashMap<Integer, Boolean> isSelected;

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		public void changeArrayList(ArrayList<String> list) {
			mOptionList = list;
			notifyDataSetChanged();
		}

		public ArrayList<String> getmOptionList() {
			return mOptionList;
		}

		/**
		 * Every position starts unchecked.
		 */
		public void setmOptionList(ArrayList<String> mOptionList) {
			this.mOptionList = mOptionList;
			for (int i = 0; i < mOptionList.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		/**
		 * 设置选中项
		 * @param position
		 */
		public void setItemSelected(int position) {
			// Clears every check first, so at most one row is checked after the call.
			for (int i = 0; i < mOptionList.size(); i++) {
				getIsSelected().put(i, false);
			}
			getIsSelected().put(position, true);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mOptionList == null ? 0 : mOptionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOptionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				ListItem1Line item = new ListItem1Line(mOptionList.get(position)
						.toString());
				// 设置不支持选择样式
				item.setLine1Style(item.getLine1Style() & (~ListItem1Line.LINESTYLE_ALIGN_CENTER));

				item.setCheckboxState(getIsSelected().get(position));

				// The sub-view listener is read when a row is configured, so a listener change
				// reaches rows as they are next built.
				item.setEmpListSubViewClickListener(mOnClickSubViewListener);

				View locView = item.configure(convertView, mInflater, parent,
						false);
				locView.setTag(item);

				return locView;
			} else {
				// Recycled rows get a new ListItem1Line for this position. A view without a tag is
				// returned unchanged.
				Object locTag = convertView.getTag();
				if (null != locTag) {
					ListItem1Line item = new ListItem1Line(mOptionList.get(position)
							.toString());
					item.setLine1Style(item.getLine1Style() & (~ListItem1Line.LINESTYLE_ALIGN_CENTER));
					item.setCheckboxState(getIsSelected().get(position));
					item.setEmpListSubViewClickListener(mOnClickSubViewListener);

					View locView = item.configure(convertView, mInflater,
							parent, false);
					locView.setTag(item);

					return locView;
				}

			}
			return convertView;
		}

		public void setEmpListSubViewClickListener(
				EmpListSubViewClickListener listener) {
			mOnClickSubViewListener = listener;
		}
	}

	/**
	 * Passing true makes an item click check that row and keep the popup open; false, the default,
	 * closes the popup after the caller's listener runs.
	 */
	public void setOnItemClickNotDismiss(boolean isDismiss) {
		mIsDismiss = isDismiss;
	}
}
