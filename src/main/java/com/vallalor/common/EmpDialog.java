/*
 * A full-width Dialog anchored to the bottom of the screen, showing a message with OK and Cancel
 * buttons inflated from one layout. The constructor applies the style, inflates and binds the
 * views, then sizes the window; callers set the message, button texts and click listeners
 * afterwards. Touching outside the dialog cancels it.
 */
package com.vallalor.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class EmpDialog extends Dialog {
    private View mContentView;
    private TextView mInfo;
    private Button mOK;
    private Button mCancel;
    
    private View.OnClickListener mOKListener;
    private View.OnClickListener mCancelListener;
    
    public EmpDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mContentView = inflater.inflate(R.layout.cm_normal_dialog, null);

        mCancel = (Button) mContentView.findViewById(R.id.cm_popup_btn_no);
        mOK = (Button) mContentView.findViewById(R.id.cm_popup_btn_yes);
        mInfo = (TextView) mContentView.findViewById(R.id.cm_popup_delete_info);
        
        setContentView(mContentView);
        initAttriubutes();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Starts from a copy of the window's current attributes so only width, height and gravity
     * change and the style's other settings stay.
     */
    private void initAttriubutes() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }
    
    private void addListeners() {
        Button cancel = (Button) mContentView.findViewById(R.id.cm_popup_btn_no);
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                    dismiss();
                }
            }
        });
        
        Button ok = (Button) mContentView.findViewById(R.id.cm_popup_btn_yes);
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOKListener != null) {
                    mOKListener.onClick(v);
                    dismiss();
                }
            }
        });
    }
    
    /**
     * Replaces the button's click handler directly; the dialog is not dismissed on click unless
     * the listener calls dismiss().
     */
    public void setOKListener(View.OnClickListener listener) {
        mOK.setOnClickListener(listener);
    }
    
    public void setCancelListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }
    
    public void setInfo(CharSequence text) {
        mInfo.setText(text);
    }
    
    public void setInfo(int textId) {
        mInfo.setText(textId);
    }
    
    /**
     * Returns the live view, so callers can restyle the message directly.
     */
    public TextView getInfo() {
        return mInfo;
    }
    
    /**
     * The button is looked up again if the field is null. Null or empty text hides the button; any
     * other text makes it visible, so a button hidden earlier reappears.
     */
    public void setOkButtonText(String buttonOkText) {
    	   
    	   if(mOK==null) mOK = (Button) mContentView.findViewById(R.id.cm_popup_btn_yes);
    	   mOK.setVisibility(View.VISIBLE);
    	   if(TextUtils.isEmpty(buttonOkText)) { mOK.setVisibility(View.GONE);}
    	   mOK.setText(buttonOkText);
     }
    /**
     * Same rule for the Cancel button: null or empty text hides it.
     */
    public void setNoButtonText(String buttonNoText) {
 	   
 	   if(mCancel==null)	mCancel = (Button) mContentView.findViewById(R.id.cm_popup_btn_no);      
 	   mCancel.setVisibility(View.VISIBLE);
 	   if(TextUtils.isEmpty(buttonNoText)) { mCancel.setVisibility(View.GONE);}
 	   mCancel.setText(buttonNoText);
  }
}
