/*
 * A full-screen dialog showing a header title, a message and a single next button, with an
 * optional label beside the button. The whole layout is built once in the constructor and the
 * setters only change its texts afterwards. Clicking next calls the listener with the dialog and
 * then dismisses it.
 */
package com.vallalor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vallalor.common.ButtonVallalor;
import com.vallalor.common.Header1LineButtonVallalor;
import com.vallalor.common.R;
import com.vallalor.common.TextVallalor;

public class LauncherSetupDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextVallalor mHeaderTitle;
    private ButtonVallalor mHeaderBack;
    private TextVallalor mMessage;
    private ButtonVallalor mNext;
    private TextVallalor mNextRightText;
    private Header1LineButtonVallalor mHeaderLine;
    private View mLauncherSetupView;
    private OnNextClickListener mOnNextClickListener;

    public LauncherSetupDialog(Context context) {
        super(context, R.style.FullScreenDialogStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated without a parent and then set as the dialog's content.
        mLauncherSetupView = LayoutInflater.from(context).inflate(R.layout.launcher_setup_view, null);
        mHeaderLine = (Header1LineButtonVallalor) mLauncherSetupView.findViewById(R.id.permission_header_container);
        mHeaderTitle = (TextVallalor) mHeaderLine.findViewById(R.id.cm_tv_1line);
        mHeaderBack = (ButtonVallalor) mHeaderLine.findViewById(R.id.cm_btn_back);
        // The header back button is hidden, so next is the only action on screen.
        mHeaderBack.setVisibility(View.GONE);
        mMessage = (TextVallalor) mLauncherSetupView.findViewById(R.id.mt_decrip);
        mNext = (ButtonVallalor) mLauncherSetupView.findViewById(R.id.fbt_button);
        mNextRightText = (TextVallalor) mLauncherSetupView.findViewById(R.id.fbt_text);
        // INVISIBLE rather than GONE keeps the label's space, so the button doesn't move when a
        // label is set.
        mNextRightText.setVisibility(View.INVISIBLE);
        mNext.setText(R.string.permission_new_next);
        mNext.setOnClickListener(this);
        mNext.setSelected(true);
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLauncherSetupView);
        // Runs after setContentView, and copies the current attributes so that only width and
        // height change to fill the screen.
        setFullScreenStyle();
    }

    private void setFullScreenStyle() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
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

    public void setNextText(CharSequence nextText) {
        mNext.setText(nextText);
    }

    public void setNextRightText(CharSequence nextRightText) {
        // Null or empty text hides the label while keeping its space.
        if (!TextUtils.isEmpty(nextRightText)) {
            mNextRightText.setVisibility(View.VISIBLE);
            mNextRightText.setText(nextRightText);
        } else {
            mNextRightText.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        mOnNextClickListener = onNextClickListener;
    }

    @Override
    public void onClick(View v) {
        if (null != mOnNextClickListener) {
            // The listener runs before dismiss and can still use the dialog; the dialog closes
            // even when no listener is set.
            mOnNextClickListener.next(this);
        }
        dismiss();
    }

    public interface OnNextClickListener {
        void next(LauncherSetupDialog dialog);
    }
}
