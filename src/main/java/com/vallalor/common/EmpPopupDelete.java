/*
 * A full-screen yes/no confirmation popup with an info text and an optional icon, built on
 * VallalorImmersivePopup. The constructor inflates the layout and gives it a transparent
 * background. A global-layout listener calls StatusBarUtil.hiddenStatusBar unless setKeepStatusBar
 * was called or the context is not an Activity. Both show methods post showAtLocation 20 ms later
 * on a Handler. setAutoDismiss queues a handler message that calls dismiss after 2000 ms. While
 * that auto-close is armed, dismiss sends a broadcast and removes the pending message. Every
 * dismiss then notifies the optional dismiss listener before closing.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.vallalor.common.util.StatusBarUtil;

public class EmpPopupDelete extends VallalorImmersivePopup {

    private static final int ATUO_CLOSE = 1;
    private TextVallalor cm_popup_delete_icon;
    private ButtonVallalor btn_yes;
    private ButtonVallalor btn_no;
    private TextVallalor txt_info;
    private View mMenuView;
    private Context mContext;
    /**
     * Set by setAutoDismiss and cleared in dismiss, so the broadcast and message removal happen
     * once per arming.
     */
    private boolean isAutoclose = false;
    private boolean isKeepStatusBar = false;
    /**
     * Stays null when the context is not an Activity, which the layout listener checks.
     */
    private StatusBarUtil mStatusBarUtil;

    public interface onDismissListener {
        void onDismissFinish();
    }

    private onDismissListener mDismissListener;

    public void setOnDismissListener(onDismissListener listener) {
        mDismissListener = listener;
    }

    public EmpPopupDelete(Context context) {
        super(context);
        mContext = context;
        if (mContext instanceof Activity) {
            mStatusBarUtil = new StatusBarUtil((Activity) mContext, new Handler());
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.cm_popup_delete, null);

        cm_popup_delete_icon = (TextVallalor) mMenuView.findViewById(R.id.cm_popup_delete_icon);
        btn_yes = (ButtonVallalor) mMenuView.findViewById(R.id.cm_popup_btn_yes);
        btn_no = (ButtonVallalor) mMenuView.findViewById(R.id.cm_popup_btn_no);
        txt_info = (TextVallalor) mMenuView.findViewById(R.id.cm_popup_delete_info);

        this.setFocusable(true);

        // Color 0 is fully transparent, so only the inflated layout's own drawing is visible over
        // the screen.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setContentView(mMenuView);

        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs on every layout pass of the content, so the status-bar call is repeated whenever
        // the popup's layout changes.
        mMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!isKeepStatusBar) {
                    if (mStatusBarUtil != null) {
                        mStatusBarUtil.hiddenStatusBar();
                    }
                }
            }
        });
    }

    /**
     * popup icon
     *
     * @return icon
     */
    public TextVallalor getPopupIcon() {
        return cm_popup_delete_icon;
    }

    /**
     * popup display after a short delay
     *
     * @param view : anchor view
     */
    public void showDialog(final View view) {
        // Uses a Handler on the calling thread's Looper, so this must be called from a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showAtLocation(view, Gravity.TOP, 0, 0);
            }

        }, 20);
    }

    public void show() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Anchors on the popup's own content view rather than a caller-supplied view.
                showAtLocation(mMenuView, Gravity.TOP, 0, 0);
            }

        }, 20);
    }

    /**
     * popup icon display
     *
     * @param isShow : show／hidden flag
     */
    public void showPopupIcon(boolean isShow) {
        if (isShow) {
            cm_popup_delete_icon.setVisibility(View.VISIBLE);
        } else {
            cm_popup_delete_icon.setVisibility(View.GONE);
        }
    }

    public void setPopupIcon(int resId) {
        cm_popup_delete_icon.setBackgroundResource(resId);
    }

    @Override
    public void dismiss() {
        // Example: after setAutoDismiss the message fires at 2000 ms and calls dismiss with the
        // flag still true, so the broadcast is sent. A manual dismiss before then also sends it,
        // and removeAutoDissmiss keeps the queued message from calling dismiss a second time.
        if (isAutoclose) {
            isAutoclose = false;
            sendAutoCloseMessage();
            removeAutoDissmiss();
        }
        // The listener runs before super.dismiss, so it sees the popup still showing.
        if (mDismissListener != null) {
            mDismissListener.onDismissFinish();
        }

        super.dismiss();
    }


    public ButtonVallalor getDeleteYesButton() {
        return btn_yes;
    }

    public ButtonVallalor getDeleteNoButton() {
        return btn_no;
    }

    public TextVallalor getTxtInfo() {
        return txt_info;

    }

    public void setTxtInfo(String txt_info) {
        this.txt_info.setText(txt_info);
    }

    public void setTxtInfo(int resid) {
        this.txt_info.setText(resid);
    }


    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ATUO_CLOSE:
                    dismiss();
                    break;
            }
        }
    };


    /**
     * setAutoDismiss
     */
    public void setAutoDismiss() {
        Message msg = Message.obtain();
        msg.what = ATUO_CLOSE;
        // Each call queues another message; removeMessages in dismiss clears all of them at once.
        mHandle.sendMessageDelayed(msg, 2000);
        isAutoclose = true;
    }

    public void setKeepStatusBar() {
        isKeepStatusBar = true;
    }

    private void removeAutoDissmiss() {
        mHandle.removeMessages(ATUO_CLOSE);
    }

    private void sendAutoCloseMessage() {
        Intent intent = new Intent(
                "com.vallalor.EmpPopupDeleteAutoClose");
        this.mContext.sendBroadcast(intent);

    }
}
