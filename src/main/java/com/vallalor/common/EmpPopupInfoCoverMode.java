/*
 * A full-width popup shown at the top of the screen with a title, a scrollable tips text and left
 * and right footer labels. It stays open until dismissed by a key or by a broadcast. Construction
 * needs an Activity context: it builds a StatusBarUtil for that Activity and registers a receiver
 * for ACTION_COVER. A global-layout listener then calls hiddenStatusBar on every layout pass. When
 * the receiver gets that action with a false or missing "cover" extra, it dismisses the popup.
 * dismiss unregisters the receiver, so the popup reacts to the broadcast only until its first
 * dismissal. With focus handling enabled, keys on the tips view can close the popup and finish the
 * Activity.
 */
package com.vallalor.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallalor.common.util.StatusBarUtil;

public class EmpPopupInfoCoverMode extends PopupWindow {
    private static final String ACTION_COVER = "com.vallalor.broadcast.ACTION_COVER";
    public static final int KEYCODE_UP = 19;
    public static final int KEYCODE_DEL = 67;
    public static final int KEYCODE_DOWN = 20;
    private TextView cm_footer_left;
    private TextView cm_footer_right;
    private TextView tipsTextView;
    private View mMenuView;
    private String contactsIdString = "";
    private String mTips = null;
    private TextVallalor mTitle;
    private Context mContext;
    private StatusBarUtil mStatusBarUtil;

    private BroadcastReceiver mCoverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so an ACTION_COVER broadcast without "cover" also
            // closes the popup.
            boolean bMode = intent.getBooleanExtra("cover", false);
            if (!bMode) {
                dismiss();
            }
        }

    };


    public EmpPopupInfoCoverMode(Context context) {
        super();
        createObject(context, true);
    }

    public EmpPopupInfoCoverMode(Context context, boolean bFocusable) {
        super();
        createObject(context, bFocusable);
    }

    private void createObject(Context context, boolean bFocusable) {
        mContext = context;
        // The unchecked cast throws ClassCastException for a non-Activity context, so callers must
        // pass an Activity.
        this.mStatusBarUtil = new StatusBarUtil((Activity) context, new Handler());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.cm_covermode_popup, null);
        cm_footer_right = (TextView) mMenuView.findViewById(R.id.right_foot_emp357);
        cm_footer_left = (TextView) mMenuView.findViewById(R.id.left_foot_emp357);
        tipsTextView = (TextView) mMenuView.findViewById(R.id.cover_tip_txtView);
        // Lets the tips text scroll when it is longer than its view, for example with up and down
        // keys once it has focus.
        tipsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        this.mTitle = (TextVallalor) mMenuView.findViewById(R.id.headtitle_emp357);

        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        // Focusable regardless of bFocusable; that flag only controls whether the key listener
        // below is installed.
        this.setFocusable(true);
        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        float btn_h = mContext.getResources().getDimension(R.dimen.cover_mode_height);
        // Rounds half up: 120.5 px becomes 121, while 120.3 is left fractional.
        if (btn_h - (int) btn_h >= 0.5) {
            btn_h = (int) btn_h + 1;
        }

        if (true == bFocusable) {
            setRightOnKeyListener();
        }
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Registered once per instance here, while dismiss unregisters it, so the registration
        // lasts from construction to the first dismiss.
        registerBoradCast();

        mMenuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mStatusBarUtil.hiddenStatusBar();
            }
        });
    }


    private void registerBoradCast() {
        IntentFilter coverIntent = new IntentFilter(
                ACTION_COVER);
        mContext.registerReceiver(mCoverReceiver, coverIntent);
    }

    public void setTitle(String text) {
        mTitle.setText(text);
    }

    public void setTitle(int text) {
        mTitle.setText(text);
    }

    public void setTips(String text) {
        this.tipsTextView.setText(text);
    }

    public void setTips(int text) {
        this.tipsTextView.setText(text);
    }

    public void setFooterRightVisibility(int iflag) {
        this.cm_footer_right.setVisibility(iflag);
    }

    public void setFooterRightText(String text) {
        this.cm_footer_right.setText(text);
    }

    public void setFooterRightText(int text) {
        this.cm_footer_right.setText(text);
    }

    public void setFooterLeftVisibility(int iflag) {
        this.cm_footer_left.setVisibility(iflag);
    }

    public void setFooterLeftText(String text) {
        this.cm_footer_left.setText(text);
    }

    public void setFooterLeftText(int text) {
        this.cm_footer_left.setText(text);
    }

    public void setRightOnKeyListener() {
        mMenuView.findViewById(R.id.cover_tip_txtView).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Switches on the event's key code, and BACK dismisses on both its down and up
                // events; KEYCODE_DEL is handled only on ACTION_DOWN.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        dismiss();
                        break;

                    case KEYCODE_DEL:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            dismiss();
                            // Finishing the host Activity also closes the screen behind the popup;
                            // the cast relies on the same Activity context required at
                            // construction.
                            Activity act = (Activity) mContext;
                            act.finish();
                        }
                        break;
                    default:
                        break;

                }
                // Always false, so the key event still reaches the view's default handling after
                // this listener.
                return flag;
            }
        });
    }

    @Override
    public void dismiss() {
        try {

            // Dismissing first means the popup closes even if unregistering fails;
            // unregisterReceiver throws IllegalArgumentException for a receiver no longer
            // registered, for example on a second dismiss, and the catch only prints it.
            super.dismiss();
            mContext.unregisterReceiver(mCoverReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(final View view) {
        // Shows at once, with no posted delay, anchored at the top of the given view's window.
        showAtLocation(view, Gravity.TOP, 0, 0);
    }
}
