/*
 * A yes/no prompt view that starts hidden, is laid over an activity's content frame by inject, and
 * appears with a short vibration when shown. Any click on the yes button, the no button or the
 * empty area hides it, and only the yes button first hands the stored object to the listener.
 * Losing window focus hides it too. show and dismiss do nothing until inject has found the content
 * frame, so inject must come first, and release takes the view back out.
 */
package com.vallalor.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.common.R;

public class AskBottomView extends LinearLayout implements View.OnClickListener {
    private TextView mTvMessage;
    private OnAskClickListener mListener;
    private Object mObj;

    private Context mContext;
    private ViewGroup mContentView;

    public AskBottomView(Context context) {
        super(context);
        init(context);
    }

    public AskBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AskBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Passing this as root attaches the inflated children directly to this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_ask_bottom, this);
        mTvMessage = (TextView) findViewById(R.id.tv_ask_message);
        findViewById(R.id.view_ask_empty).setOnClickListener(this);
        findViewById(R.id.btn_ask_yes).setOnClickListener(this);
        findViewById(R.id.btn_ask_no).setOnClickListener(this);
        // Starting hidden lets the first show pass its visibility check.
        setVisibility(GONE);
    }

    public void inject(Activity activity) {
        if (activity != null) {
            // android.R.id.content is the frame holding the activity's own layout, so the prompt
            // is drawn on top of it. Calling inject again without release would add a view that
            // already has a parent, which ViewGroup.addView rejects.
            mContentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            mContentView.addView(this);
        }
    }

    public void inject(Fragment fragment) {
        if (fragment != null) {
            // getActivity is null while the fragment is detached, and inject(Activity) then does
            // nothing.
            Activity activity = fragment.getActivity();
            inject(activity);
        }
    }

    public void release() {
        if (mContentView != null) {
            mContentView.removeView(this);
        }
    }

    public void setAskMessage(String message) {
        mTvMessage.setText(message);
    }

    /**
     * Kept as is and passed back unchanged to onClickYes.
     */
    public void setObject(Object object) {
        mObj = object;
    }

    private void vibrate() {
        Vibrator vib = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
        int vibrateTime = 50;
        // VibrationEffect exists only from API 26, so older devices use the plain millisecond
        // overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(VibrationEffect.createOneShot(vibrateTime, VibrationEffect.DEFAULT_AMPLITUDE));
        } else{
            vib.vibrate(vibrateTime);
        }
    }

    public void show() {
        // Checking visibility keeps a second show from vibrating again.
        if (mContentView != null && getVisibility() != VISIBLE) {
            vibrate();
            setVisibility(VISIBLE);
        }
    }

    public void dismiss() {
        if (mContentView != null && GONE != getVisibility()) {
            setVisibility(GONE);
            // Runs only when the view was actually visible, so repeated dismiss calls report once.
            if (null != mListener) {
                mListener.onDismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A yes click calls onClickYes and then, through dismiss, onDismiss; no and empty-area
        // clicks call only onDismiss.
        if (null != mListener && R.id.btn_ask_yes == id) {
            mListener.onClickYes(mObj);
        }
        dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Another window taking focus closes the prompt as if it had been answered no.
        if (!hasWindowFocus) {
            dismiss();
        }
    }

    public void setOnAskClickListener(OnAskClickListener l) {
        mListener = l;
    }

    public interface OnAskClickListener {
        void onDismiss();
        void onClickYes(Object o);
    }
}
