/*
 * Full-screen update prompt with a header title, a message and two buttons, update now and later
 * on. The constructor inflates and wires the layout, so setTitle and setMessage can be called
 * right after creation. Both buttons go through one click handler, which passes the click to the
 * optional OnUpdateClickListener and then dismisses the dialog.
 */
package com.vallalor.autoupdatelib.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vallalor.autoupdatelib.R;
import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.VallalorImmersiveDialog;
import com.vallalor.common.Header1LineButtonVallalor;
import com.vallalor.common.TextVallalor;

public class NewVersionDialog extends VallalorImmersiveDialog implements View.OnClickListener {

    private View mLauncherSetupView;
    private TextVallalor mHeaderTitle;
    private ButtonVallalor mHeaderBack;
    private Header1LineButtonVallalor mHeaderLine;
    private TextVallalor mMessage;
    private ButtonVallalor mUpdateNow;
    private ButtonVallalor mLaterOn;
    private OnUpdateClickListener mOnUpdateClickListener;

    private Context mContext;

    public NewVersionDialog(Context context) {
        super(context, R.style.FullScreenDialogStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The view is inflated without a parent because setContentView below makes it the dialog's
        // content.
        mLauncherSetupView = LayoutInflater.from(context)
                .inflate(R.layout.new_version_dialog_view, null);
        mHeaderLine = (Header1LineButtonVallalor) mLauncherSetupView.findViewById(R.id.permission_header_container);
        mHeaderTitle = (TextVallalor) mHeaderLine.findViewById(R.id.cm_tv_1line);
        mHeaderBack = (ButtonVallalor) mHeaderLine.findViewById(R.id.cm_btn_back);
        // The header's back button is hidden, leaving the two buttons as the on-screen way out.
        mHeaderBack.setVisibility(View.GONE);
        mMessage = (TextVallalor) mLauncherSetupView.findViewById(R.id.mt_decrip);
        mUpdateNow = (ButtonVallalor) mLauncherSetupView.findViewById(R.id.update_now);
        mUpdateNow.setOnClickListener(this);
        mLaterOn = (ButtonVallalor) mLauncherSetupView.findViewById(R.id.later_on);
        mLaterOn.setOnClickListener(this);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLauncherSetupView);
        setFullScreenStyle();
    }

    private void setFullScreenStyle() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current attributes are copied so that only width and height change and the style's
        // other window settings are kept.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        mHeaderTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener) {
        mOnUpdateClickListener = onUpdateClickListener;
    }

    @Override
    public void onClick(View v) {
        // Branches on the view id, and either button then reaches dismiss, so the callback runs
        // while the dialog is still showing.
        int id = v.getId();
        if (id == R.id.update_now) {
            if (mOnUpdateClickListener != null) {
                mOnUpdateClickListener.updateNow(this);
            }
        } else if (id == R.id.later_on) {
            if (mOnUpdateClickListener != null) {
                mOnUpdateClickListener.laterOn(this);
            }
        }
        dismiss();
    }

    /**
     * Each callback receives the dialog itself, which is dismissed right after the callback
     * returns, so neither callback needs to close it.
     */
    public interface OnUpdateClickListener {
        void updateNow(NewVersionDialog dialog);

        void laterOn(NewVersionDialog dialog);
    }
}
