/*
 * Builds a full-screen popup with a transparent background, a title bar, a back button and one
 * area that holds either a list of options or buttons added one by one. Callers create it with an
 * Activity context, set a title, fill it through a list setter or addButton/addTextView, then call
 * show or showDialog. A list row click goes to the caller's listener, then stops speech and
 * dismisses the popup. A button click dismisses it only when the button has a listener. Dismissing
 * also tears down the speech helper if one was made, and a layout listener keeps hiding the status
 * bar unless that is turned off.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallalor.common.adapter.CommonAdapter;
import com.vallalor.common.contacts.EmpTTS;
import com.vallalor.common.util.StatusBarUtil;

import java.util.ArrayList;

public class EmpPopupOptions extends VallalorImmersivePopup {
	private Context mContext;

	private View mMenuView;

	private LinearLayout btn_AreaLayout;
	private ListView mOptionListV;
	private OptionsAdapter mOptionAdapter;
	
	private EmpTTS mEmpTTS;
	
	private TextVallalor txt_TitleName;
	private ButtonVallalor btn_back;
	private LayoutVallalor mPopup_option_header;
	private LinearLayout optionlistBottomboarder;
	
	private StatusBarUtil mStatusBarUtil;
	
	/**
	 * Width cap, in pixels, used as an AT_MOST measure spec for the title, so getLineCount shows
	 * whether the title wraps at this width.
	 */
	private static final int MAX_WIDTH_1_LINE = 278;
	/**
	 * When true, list row clicks leave the popup open. It is set through setOnItemClickNotDismiss
	 * and read by all three list setters.
	 */
	private boolean mIsDismiss = false;
	
	/**
	 * Read on every global layout pass. It defaults to true, so the status bar is hidden each time
	 * the popup lays out until setAdjustStatusBar(false) is called.
	 */
	private boolean mAdjustBar = true;

	public EmpPopupOptions(Context context) {
		super(context);
		mContext = context;
		// The cast means the context must be an Activity; any other Context throws
		// ClassCastException here.
		mStatusBarUtil = new StatusBarUtil((Activity)mContext, new Handler());
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the popup sets its own MATCH_PARENT width and height below
		// instead of relying on the layout's root parameters.
		mMenuView = inflater.inflate(R.layout.cm_popup_option, null);
		btn_back = (ButtonVallalor) mMenuView.findViewById(R.id.cm_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		txt_TitleName = (TextVallalor) mMenuView.findViewById(R.id.cm_tv_popup);
		mPopup_option_header = (LayoutVallalor)mMenuView.findViewById(R.id.popup_option_header);
		btn_AreaLayout = (LinearLayout) mMenuView.findViewById(R.id.button_area);
		
		//add list 
		mOptionListV = (ListView)btn_AreaLayout.findViewById(R.id.optionlist);
		
		// Lets focusable views inside list rows take focus instead of the row itself.
		mOptionListV.setItemsCanFocus(true);
		optionlistBottomboarder = (LinearLayout)mMenuView.findViewById(R.id.optionlistbottomboarder);
		
		
		this.setFocusable(true);
		// 透明背景
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		// This listener is never removed, so it runs on every layout change in the popup, not just
		// the first one.
		mMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				if(mAdjustBar){
					mStatusBarUtil.hiddenStatusBar();
				}
			}
			
		});

	}
	
	/**
	 * Has an effect only after initTTS or openTTS has created the helper; before that the text is
	 * dropped.
	 */
	public void setTTSString(String texResouce){
		if ( mEmpTTS != null) {
			mEmpTTS.setTextResouce(texResouce);
		}
	}

	
	public void initTTS() {
		mEmpTTS = new EmpTTS(mContext); 
	}
	
	/**
	 * Creates the helper on first use, so it can be called without initTTS.
	 */
	public void openTTS() {
		if ( mEmpTTS == null) {
			mEmpTTS = new EmpTTS(mContext); 
		}
		mEmpTTS.runTTS();
	}
	
    /**
     * Adds the width of each character, rounding each one up first, so the total can be larger
     * than the string's true width. For widths 3.2 and 4.1 the result is 4 + 5 = 9. A null or
     * empty string gives 0.
     */
    public static int getStringWidth(Paint paint, String str) {  
        int iRet = 0;  
        if (str != null && str.length() > 0) {  
            int len = str.length();  
            float[] widths = new float[len];  
            paint.getTextWidths(str, widths);  
            for (int j = 0; j < len; j++) {  
                iRet += (int) Math.ceil(widths[j]);  
            }  
        }  
        return iRet;  
    }  
	/**
	 * Sets the disabled flag of row position to the given value. The flag only changes that row's
	 * background in getView. It needs setPopupListData or setPopupList called first, because
	 * mOptionAdapter is created there. If the position is past the end, or the list is null, it
	 * returns without doing anything.
	 */
	public void setDisableList(int position, boolean enable) {
		if ( (mOptionAdapter.getmOptionList() == null) || (mOptionAdapter.getmOptionList().size() <= position) ) {
			return;
		}
		OptionData mOptionData = mOptionAdapter.getmOptionList().get(position);
		mOptionData.setDisable(enable);
		mOptionAdapter.getmOptionList().set(position, mOptionData);
		mOptionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Measures the title at the capped width before layout. If it wraps to more than one line, it
	 * switches to style cm_re40, tightens line spacing to 94%, and selects the view so a marquee
	 * can run.
	 */
	public void setTitleName(String titleName) {
		txt_TitleName.setText(titleName);
		measureTextView();
		if (txt_TitleName.getLineCount() > 1) {
			txt_TitleName.setTextAppearance(mContext, R.style.cm_re40);
			txt_TitleName.setLineSpacing(0f, 0.94f);
			txt_TitleName.setSelected(true);
		} 	
	}
	
    private void measureTextView() {
    	// The height spec is UNSPECIFIED, so the line count comes from the width alone.
    	int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(MAX_WIDTH_1_LINE, View.MeasureSpec.AT_MOST);
    	int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	txt_TitleName.measure(widthMeasureSpec, heightMeasureSpec);
    }
	
	/**
	 * Both show methods pin the popup to the top with no offset. This one uses a view from the
	 * caller's window, while show passes the popup's own root view.
	 */
	public void showDialog(View view) {
		showAtLocation(view, Gravity.TOP, 0, 0);
	}
	
	public void show() {
		showAtLocation(mMenuView, Gravity.TOP, 0, 0);

	}

	/**
	 * Adds a button with no listener, so clicking it neither runs anything nor dismisses the
	 * popup. It has no background, stays on one line, and scrolls as a marquee forever (repeat
	 * limit -1). setSelected is what starts the marquee.
	 */
	public void addTextView(String text) {
		Button b = addButton(text, null);
		b.setSingleLine();
		b.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		b.setBackgroundResource(0);

		b.setMarqueeRepeatLimit(-1);
		b.setHorizontallyScrolling(true);
		b.setSelected(true);
	}

	/**
	 * Hides the option list, so the area shows either the list or added buttons. Buttons are
	 * stacked in the order they are added.
	 */
	public Button addButton(String text, final View.OnClickListener onClick) {
		Button localButton = new Button(mContext);
		
		mOptionListV.setVisibility(View.GONE);
		localButton.setText(text);
		localButton.setGravity(Gravity.CENTER_VERTICAL);
		localButton.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.cm_btn_white_bg));
		  

        float btn_h = mContext.getResources().getDimension(
                R.dimen.open_mode_popup_button_height);
        float btn_paddingLeft = mContext.getResources().getDimension(
                R.dimen.open_mode_popup_button_list_padding_left);
        // getDimension returns fractional pixels. Adding 1 when the fraction is at least .5, then
        // truncating, rounds half up: 47.5 becomes 48.5 and then 48, while 47.4 stays 47.
        if (btn_h - (int) btn_h >= 0.5) {
            btn_h += 1.0f;
        }
        if (btn_paddingLeft - (int) btn_paddingLeft >= 0.5) {
            btn_paddingLeft += 1.0f;
        }
        localButton.setPadding((int) btn_paddingLeft, 
                localButton.getPaddingTop(), localButton.getPaddingRight(),
                localButton.getPaddingBottom());
        localButton.setHeight((int) btn_h);
		
		localButton.setTextAppearance(mContext, R.style.cm_re50);
		localButton.setTextColor(mContext.getResources().getColor(
				R.color.cm_text_1));
		localButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup closes only after a non-null callback has run; a null callback leaves
				// the click with no effect.
				if (onClick != null) {
					onClick.onClick(v);
					dismiss();
				}
			}
		});
		

		btn_AreaLayout.addView(localButton);
		

		// These parameters apply to the whole button area, giving equal side margins, and are set
		// again on every call.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		param.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.listview_left_margin), 0, mContext.getResources().getDimensionPixelSize(R.dimen.listview_left_margin), 0);
		
		btn_AreaLayout.setLayoutParams(param);
		
		return localButton;
	}

	/**
	 * Also removes the option list, since the list is found inside this area.
	 */
	public void RemoveAllButtons() {
		if (btn_AreaLayout.getChildCount() > 0) {
			btn_AreaLayout.removeAllViews();
		}
	}

	/**
	 * The guard only excludes an empty area and a negative index; the index must still be below
	 * getChildsCount.
	 */
	public void RemoveButtonAt(int index) {
		if (btn_AreaLayout.getChildCount() >= 1 && index >= 0) {
			btn_AreaLayout.removeViewAt(index);
		}
	}

	/**
	 * The count includes the view that holds the option list, not only added buttons.
	 */
	public int getChildsCount() {
		return btn_AreaLayout.getChildCount();
	}

	public View getChildAt(int index) {
		if (btn_AreaLayout.getChildCount() >= 1 && index >= 0) {
			return btn_AreaLayout.getChildAt(index);
		} else {
			return null;
		}

	}
	

	/**
	 * Reuses the same adapter across calls and keeps the caller's list by reference, so changes to
	 * that list appear after notifyDataSetChanged. Each call replaces the click listener.
	 */
	public void setPopupListData(ArrayList<OptionData> optionList, final AdapterView.OnItemClickListener onItemlistener) {
		if(mOptionAdapter==null){
			mOptionAdapter = new OptionsAdapter(mContext,0);		
		}	
		mOptionAdapter.setOptionList(optionList);
		mOptionListV.setAdapter(mOptionAdapter);
		
		mOptionListV.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Order on click: the caller's listener, then stop speech, then dismiss unless
				// mIsDismiss is true.
				if(onItemlistener != null){
					onItemlistener.onItemClick(parent, view, position, id);	
				}
				if ( mEmpTTS != null) {
					mEmpTTS.cancelTTS();
				}
				if ( !mIsDismiss) {
					dismiss();
				}
			}					
		});
		// Decided once per call from the current row count. Seven or more rows get the header
		// background, cm_text_2 colours, no list margin and inset scrollbars. Six or fewer rows
		// get no header background, cm_text_1 colours, a right margin of listview_left_margin and
		// overlay scrollbars.
		if(mOptionListV.getCount()>6){
			
			mPopup_option_header.setBackgroundResource(R.drawable.general_header_bg);
			txt_TitleName.setTextColor(mContext.getResources().getColor(R.color.cm_text_2));
			btn_back.setTextColor(mContext.getResources().getColor(R.color.cm_text_2));
			btn_back.setBackgroundResource(R.drawable.cm_btn_back_bg);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(0, 0, 0, 0);
			mOptionListV.setLayoutParams(param);
			mOptionListV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		}else{
			
			mPopup_option_header.setBackgroundDrawable(null);
			txt_TitleName.setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
			btn_back.setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
			btn_back.setBackgroundResource(R.drawable.cm_btn_white_bg);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(0, 0, mContext.getResources()
					.getDimensionPixelSize(R.dimen.listview_left_margin), 0);
			
			mOptionListV.setLayoutParams(param);
			mOptionListV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		
		
	}
	/**
	 * Wraps each string as an enabled row. A null or empty list leaves the adapter's previous rows
	 * in place, because setOptionListString does not clear them.
	 */
	public void setPopupList(ArrayList<String> optionList, final AdapterView.OnItemClickListener onItemlistener) {
		if(mOptionAdapter==null){
			mOptionAdapter = new OptionsAdapter(mContext,0);		
		}	
		mOptionAdapter.setOptionListString(optionList);
		mOptionListV.setAdapter(mOptionAdapter);
		
		mOptionListV.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if(onItemlistener != null){
					onItemlistener.onItemClick(parent, view, position, id);	
				}
				if ( mEmpTTS != null) {
					mEmpTTS.cancelTTS();
				}
				if ( !mIsDismiss) {
					dismiss();
				}
			}					
		});
		if(mOptionListV.getCount()>6){
			
			mPopup_option_header.setBackgroundResource(R.drawable.general_header_bg);
			txt_TitleName.setTextColor(mContext.getResources().getColor(R.color.cm_text_2));
			btn_back.setTextColor(mContext.getResources().getColor(R.color.cm_text_2));
			btn_back.setBackgroundResource(R.drawable.cm_btn_back_bg);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(0, 0, 0, 0);
			mOptionListV.setLayoutParams(param);
			mOptionListV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		}else{
			
			mPopup_option_header.setBackgroundDrawable(null);
			txt_TitleName.setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
			btn_back.setTextColor(mContext.getResources().getColor(R.color.cm_text_1));
			btn_back.setBackgroundResource(R.drawable.cm_btn_white_bg);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
					(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(0, 0, mContext.getResources()
					.getDimensionPixelSize(R.dimen.listview_left_margin), 0);
			
			mOptionListV.setLayoutParams(param);
			mOptionListV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		
		
	}
	
	/**
	 * Shows the caller's adapter, but mOptionAdapter is not changed, so getAdapter and
	 * setDisableList still refer to any earlier OptionsAdapter, or to null. Click and styling
	 * rules match the other list setters.
	 */
	public <T> void setPopupCommonList(CommonAdapter<T> optionAdapter,
			final AdapterView.OnItemClickListener onItemlistener) {
		mOptionListV.setAdapter(optionAdapter);
		mOptionListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (onItemlistener != null) {
					onItemlistener.onItemClick(parent, view, position, id);
				}
				if (mEmpTTS != null) {
					mEmpTTS.cancelTTS();
				}
				if (!mIsDismiss) {
					dismiss();
				}
			}
		});
		if (mOptionListV.getCount() > 6) {

			mPopup_option_header
					.setBackgroundResource(R.drawable.general_header_bg);
			txt_TitleName.setTextColor(mContext.getResources().getColor(
					R.color.cm_text_2));
			btn_back.setTextColor(mContext.getResources().getColor(
					R.color.cm_text_2));
			btn_back.setBackgroundResource(R.drawable.cm_btn_back_bg);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(0, 0, 0, 0);
			mOptionListV.setLayoutParams(param);
			mOptionListV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		} else {

			mPopup_option_header.setBackgroundDrawable(null);
			txt_TitleName.setTextColor(mContext.getResources().getColor(
					R.color.cm_text_1));
			btn_back.setTextColor(mContext.getResources().getColor(
					R.color.cm_text_1));
			btn_back.setBackgroundResource(R.drawable.cm_btn_white_bg);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			param.setMargins(
					0,
					0,
					mContext.getResources().getDimensionPixelSize(
							R.dimen.listview_left_margin), 0);

			mOptionListV.setLayoutParams(param);
			mOptionListV.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}

	}
	
	public OptionsAdapter getAdapter(){
		return mOptionAdapter;
	}
	
	public void setOnItemClickNotDismiss(boolean isDismiss){
		mIsDismiss = isDismiss;
	}
	
	public void setAdjustStatusBar(boolean isAdjust){
		mAdjustBar = isAdjust;
	}
	
	/**
	 * Runs for the back button, for list row clicks when mIsDismiss is false, and for clicks on
	 * buttons that have a listener. Speech is torn down after the window closes.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if ( mEmpTTS != null) {
			mEmpTTS.onDestoryTTS();
		}
	}
		
	/**
	 * Turns a list of OptionData into rows that show a label, with a background that depends on
	 * the row's disabled flag.
	 */
	public class OptionsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<OptionData> mOptionList;
		private int mAdapterType;

		public OptionsAdapter(Context context,int type) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mAdapterType = type;
		}

		/**
		 * Adds rows to the existing list, creating it if needed, and refreshes the view. Empty or
		 * null input changes nothing.
		 */
		public void changeArrayList(ArrayList<String> optionList) {
			if (optionList != null && optionList.size() > 0) {
				for (int i = 0; i < optionList.size(); i++) {
					OptionData mOptionData = new OptionData();
					mOptionData.setDisable(false);
					mOptionData.setListString(optionList.get(i));
					if (mOptionList == null) {
						mOptionList = new ArrayList<OptionData>();
					}
					mOptionList.add(mOptionData);
				}
				notifyDataSetChanged();
			}

		}
		
		public ArrayList<OptionData> getmOptionList() {
			return mOptionList;
		}

		/**
		 * Replaces the rows but does not notify. The caller's following setAdapter call is what
		 * makes the list redraw.
		 */
		public void setOptionListString(ArrayList<String> optionList) {
			if (optionList != null && optionList.size() > 0) {
				mOptionList = new ArrayList<OptionData>();
				for (int i = 0; i < optionList.size(); i++) {
					OptionData mOptionData = new OptionData();
					mOptionData.setDisable(false);
					mOptionData.setListString(optionList.get(i));
					mOptionList.add(mOptionData);
				}

			}
		}

		public void setOptionList(ArrayList<OptionData> optionList) {

			this.mOptionList = optionList;

		}

		@Override
		public int getCount() {

			// A null list counts as zero rows, so the adapter can be attached before any data is
			// set.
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

		/**
		 * Reuses recycled row views through the holder. The background is set on every bind, so a
		 * recycled row never keeps the disabled look of the row it last showed.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
	
				convertView = mInflater.inflate(
						R.layout.cm_list_dialog_item, null);

				holder.optionItems = 
						(TextView) convertView.findViewById(R.id.tv_option_items);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String mString = mOptionList.get(position).getListString();
			Boolean mDisableBoolean = mOptionList.get(position).getDisable();
			holder.optionItems.setText(mString);
			holder.optionItems.setSelected(true);
			if(mDisableBoolean){
				convertView.setBackgroundResource(R.drawable.general_btn_main_inactive);
			} else {
			convertView.setBackgroundResource(R.drawable.cm_btn_white_for_lv_selected_bg);
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView optionItems;
		}
	}
	/**
	 * One list row: a label and a disabled flag, which start as null and false.
	 */
	private class OptionData{
		private String mListString ;
		private boolean isDisable ;
		
		public OptionData() {
			mListString = null;
			isDisable = false;
		}
		
		public void setListString(String mString){
			this.mListString = mString;
		}
		public String getListString(){
			return mListString;
		}
		public void setDisable(boolean b){
			this.isDisable = b;
		}
		public boolean getDisable(){
			return isDisable;
		}
		
	}

	

}
