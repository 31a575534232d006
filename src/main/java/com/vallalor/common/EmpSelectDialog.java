/*
 * A bottom-anchored, full-width dialog for choosing among three SIM options shown as radio
 * buttons, plus an info line, an icon and yes/no buttons. init() inflates the layout, looks up the
 * views once, and sets the window to the parent's width with bottom gravity. Callers label the
 * options with the setSIM...Text methods, where an empty label hides that option. They preselect
 * one with setSimSelectSlotId or the ...Dul methods, attach click listeners to the options and to
 * the buttons returned by the getters, and read the choice back with getSimSelectSlotId.
 */
package com.vallalor.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class EmpSelectDialog extends Dialog {

	private View mContentView;

	private TextVallalor mIcon;

	private TextView mInfo;

	private ButtonVallalor mPositiveButton;
	private ButtonVallalor mNegativeButton;
	
	private RadioGroup mRadion;
    private RadioButton mRadioButtonOne;
    private RadioButton mRadioButtonTwo;
    private RadioButton mRadioButtonBoth;
    /**
     * Slot ids returned by getSimSelectSlotId and accepted by setSimSelectSlotId; they map in
     * order to the first, second and third radio buttons.
     */
    public static final int SIM_CARD_1 = 0;
    public static final int SIM_CARD_2 = 1;
    public static final int SIM_CARD_3 = 2;
    
	public interface onDismissListener {
		public void onDismissFinish();
	}

	private EmpPopupDelete.onDismissListener mDismissListener;

	private View.OnClickListener mOKListener;
	private View.OnClickListener mCancelListener;

	public EmpSelectDialog(Context context) {

		super(context, R.style.MyDialogStyle);
		
		init(context);
	}

	public void setOnDismissListener(EmpPopupDelete.onDismissListener listener) {
		mDismissListener = listener;
	}

	private void init(Context context) {
		mContentView = LayoutInflater.from(context).inflate(
				 R.layout.cm_select_dialog, null);

		mInfo = (TextView) mContentView.findViewById(R.id.cm_popup_select_info);
		
		setContentView(mContentView);
		mRadioButtonOne = (RadioButton) mContentView.findViewById(R.id.sim_default_call_sim1);
		mRadioButtonTwo = (RadioButton) mContentView.findViewById(R.id.sim_default_call_sim2);
		mRadioButtonBoth = (RadioButton) mContentView.findViewById(R.id.sim_default_call_sim3);
		mPositiveButton = (ButtonVallalor) mContentView.findViewById(R.id.cm_select_popup_btn_yes);
		mNegativeButton = (ButtonVallalor) mContentView.findViewById(R.id.cm_select_popup_btn_no);
		mIcon = (TextVallalor) mContentView.findViewById(R.id.cm_popup_delete_icon);
	

		initAttriubutes();
		
		// A touch outside the window cancels the dialog.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * initial the attribute of dialog
	 */
	private void initAttriubutes() {
		// Copies the current window attributes so that only width, height and gravity change and
		// the theme's other settings are kept.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
	}

    private void addListeners(){
    	mRadion = (RadioGroup) mContentView.findViewById(R.id.sim_defulat);
    	mRadion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
    }

	/**
	 * Each of these three setters replaces the click listener of one radio button and does nothing
	 * if that button was not found in the layout.
	 */
	public void setSIMOneListener(View.OnClickListener listener) {
		if (mRadioButtonOne != null) {
			mRadioButtonOne.setOnClickListener(listener);
		}
	}

	public void setSIMTwoListener(View.OnClickListener listener) {
		if (mRadioButtonTwo != null) {
			mRadioButtonTwo.setOnClickListener(listener);
		}
	}
	public void setSIMbothListener(View.OnClickListener listener) {
		if (mRadioButtonBoth != null) {
			mRadioButtonBoth.setOnClickListener(listener);
		}
	}
	/**
	 * Ids other than 0, 1 and 2 change nothing, as does a button that was not found.
	 */
	public void setSimSelectSlotId(int slotId) {
		switch (slotId) {
		case SIM_CARD_1:
			if (mRadioButtonOne != null) {
				mRadioButtonOne.setChecked(true);
			}
			break;

		case SIM_CARD_2:
			if (mRadioButtonTwo != null) {
				mRadioButtonTwo.setChecked(true);
			}
			break;
		case SIM_CARD_3:
			if (mRadioButtonBoth != null) {
				mRadioButtonBoth.setChecked(true);
			}	
		default:
			break;

		}
	}

	/**
	 * Checks the buttons in order one, two, three and returns the first checked one. With none
	 * checked it falls back to SIM_CARD_1, so the result is always 0, 1 or 2.
	 */
	public int getSimSelectSlotId() {
		int simSlotId = SIM_CARD_1;
		if (mRadioButtonOne != null && mRadioButtonOne.isChecked()) {
			simSlotId = SIM_CARD_1;
		} else if (mRadioButtonTwo != null && mRadioButtonTwo.isChecked()) {
			simSlotId = SIM_CARD_2;
		}else if(mRadioButtonBoth != null && mRadioButtonBoth.isChecked()){
			simSlotId = SIM_CARD_3;
		}

		return simSlotId;
	}
	
	public TextView getInfo() {
		return mInfo;
	}

	public void setTxtInfo(CharSequence s) {
		mInfo.setText(s);
	}

	public void setTxtInfo(int resid) {
		mInfo.setText(resid);
	}

	public void setInfo(String info_id) {
		mInfo.setText(info_id);
	}
	
	/**
	 * Looks the button up again if it is null. It then shows the button for a non-empty label and
	 * sets it to GONE for a null or empty one, setting the text in both cases; the two methods
	 * below do the same.
	 */
	public void setSIMoneText(String info_name){
		if(mRadioButtonOne == null){
			mRadioButtonOne = (RadioButton) mContentView.findViewById(R.id.sim_default_call_sim1);
		}
		mRadioButtonOne.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(info_name)){
			mRadioButtonOne.setVisibility(View.GONE);
		}
		mRadioButtonOne.setText(info_name);
		
	}
	public void setSIMtwoText(String info_name){
		if(mRadioButtonTwo == null){
			mRadioButtonTwo = (RadioButton) mContentView.findViewById(R.id.sim_default_call_sim2);
		}
		mRadioButtonTwo.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(info_name)){
			mRadioButtonTwo.setVisibility(View.GONE);
		}
		mRadioButtonTwo.setText(info_name);
	}
	public void setSIMbothText(String info_name){
		if(mRadioButtonBoth == null){
			mRadioButtonBoth = (RadioButton) mContentView.findViewById(R.id.sim_default_call_sim3);
		}
		mRadioButtonBoth.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(info_name)){
			mRadioButtonBoth.setVisibility(View.GONE);
		}
		mRadioButtonBoth.setText(info_name);	
	}
    /**
     * Same effect as setSimSelectSlotId with SIM_CARD_1; the next two methods do the same for
     * slots two and three.
     */
    public void setSIMOneDul() {
    	if (mRadioButtonOne != null) {
			mRadioButtonOne.setChecked(true);
		}
	}

	public void setSIMTwoDul() {
		if (mRadioButtonTwo != null) {
			mRadioButtonTwo.setChecked(true);
		}
	}
	public void setSIMBothDul() {
		if (mRadioButtonBoth != null) {
			mRadioButtonBoth.setChecked(true);
		}
	}
	
	/**
	 * Only switches between GONE and VISIBLE, so a button left INVISIBLE stays invisible. The same
	 * rule holds for the yes/no button and icon toggles below.
	 */
	public void showButtonBoth(boolean isshow){
		if(mRadioButtonBoth != null){
			if(isshow){
				if(mRadioButtonBoth.getVisibility() == View.GONE){
					mRadioButtonBoth.setVisibility(View.VISIBLE);
				}
			}else{
				if(mRadioButtonBoth.getVisibility() == View.VISIBLE){
					mRadioButtonBoth.setVisibility(View.GONE);
				}
			}
		}
	}
	public void showPositiveButton(boolean show) {
		if (mPositiveButton != null) {
			if (show) {
				if (mPositiveButton.getVisibility() == View.GONE) {
					mPositiveButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (mPositiveButton.getVisibility() == View.VISIBLE) {
					mPositiveButton.setVisibility(View.GONE);
				}
			}
		}
	}

	public void showNegativeButton(boolean show) {
		if (mNegativeButton != null) {
			if (show) {
				if (mNegativeButton.getVisibility() == View.GONE) {
					mNegativeButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (mNegativeButton.getVisibility() == View.VISIBLE) {
					mNegativeButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void showPopupIcon(boolean show) {
		if (mIcon != null) {
			if (show) {
				if (mIcon.getVisibility() == View.GONE) {
					mIcon.setVisibility(View.VISIBLE);
				}
			} else {
				if (mIcon.getVisibility() == View.VISIBLE) {
					mIcon.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Applies the resource as the icon's background and leaves its text as it is.
	 */
	public void setPopupIcon(int resid) {
		if (mIcon != null) {
			mIcon.setBackgroundResource(resid);
		}
	}

	/**
	 * Returns the yes button so callers can attach their own click listener; this class sets none
	 * on either button.
	 */
	public ButtonVallalor getDeleteYesButton() {
		return mPositiveButton;
	}

	public ButtonVallalor getDeleteNoButton() {
		return mNegativeButton;
	}

}
