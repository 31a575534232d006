/*
 * A bottom-anchored info dialog with an icon, a message and up to two buttons, built on
 * VallalorImmersiveDialog. By default the OK button shows the platform OK string and Cancel is
 * hidden; the setOKButton and setNOButton overloads either show a button with new text or hide it.
 * Click listeners are set directly on the buttons, so a click dismisses the dialog only if the
 * listener does so.
 */
package com.vallalor.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class EmpInfoDialog extends VallalorImmersiveDialog {
    private View mContentView;
    private TextView mInfo;
    private Button mOK;
    private Button mCancel;
    
    private View.OnClickListener mOKListener;
    private View.OnClickListener mCancelListener;
    private TextView mIcon;
    
    public EmpInfoDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mContentView = inflater.inflate(R.layout.cm_info_dialog, null);

        mOK = (Button) mContentView.findViewById(R.id.cm_popup_btn_yes);
        // A framework string, so the label follows the system language.
        mOK.setText(android.R.string.ok);
        mCancel = (Button) mContentView.findViewById(R.id.cm_popup_btn_no);
        // Hidden by default; setNOButton with text or a positive id shows it.
        mCancel.setVisibility(View.GONE);
        mInfo = (TextView) mContentView.findViewById(R.id.cm_popup_delete_info);
        mIcon = (TextView) mContentView.findViewById(R.id.cm_popup_delete_icon);
        
        setContentView(mContentView);
        initAttriubutes();
        setCanceledOnTouchOutside(true);
    }

    /**
     * Keeps the style's other window attributes and changes only width, height and gravity.
     */
    private void initAttriubutes() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    public void setOKListener(View.OnClickListener listener) {
        mOK.setOnClickListener(listener);
    }
    
    public void setCancelListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }
    
    public void setIcon(int resInt) {
        // Sets the view's background, so the id may name a drawable or a colour resource.
        mIcon.setBackgroundResource(resInt);
    }

    public void setInfo(CharSequence text) {
        mInfo.setText(text);
    }
    
    public void setInfoAppearance(int resId) {
        mInfo.setTextAppearance(getContext(), resId);
    }
    
    /**
     * Null hides the button; an empty string still shows it with no label.
     */
    public void setOKButton(CharSequence text) {
        if(text != null) {
            mOK.setText(text);
            mOK.setVisibility(View.VISIBLE);
        } else {
            mOK.setVisibility(View.GONE);
        }
    }
    
    public void setNOButton(CharSequence text) {
        if(text != null) {
            mCancel.setText(text);
            mCancel.setVisibility(View.VISIBLE);
        } else {
            mCancel.setVisibility(View.GONE);
        }
    }
    
    public void setOKButton(int resId) {
        // An id of 0 or less hides the button, so 0 serves as no button; any positive id sets the
        // text and shows it.
        if(resId > 0) {
            mOK.setText(resId);
            mOK.setVisibility(View.VISIBLE);
        } else {
            mOK.setVisibility(View.GONE);
        }
    }
    
    public void setNOButton(int resId) {
        if(resId > 0) {
            mCancel.setText(resId);
            mCancel.setVisibility(View.VISIBLE);
        } else {
            mCancel.setVisibility(View.GONE);
        }        
    }

    public void setInfo(int textId) {
        mInfo.setText(textId);
    }
    
    public TextView getInfo() {
        return mInfo;
    }
    
    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setIconVisibility(int flag) {
    	mIcon.setVisibility(flag);
    }
}
