/*
 * A progress dialog built on a plain Dialog with a custom layout: title, icon, message, a
 * horizontal bar, two copies of a progress/max label and a bold percentage. The progress setters
 * write straight into the ProgressBar and then call onProgressChanged(), which posts a message to
 * mViewUpdateHandler. The handler reads the bar's current progress and max and rewrites the
 * labels. Values set while the bar is absent are buffered in mProgressVal and mIncrementBy, and
 * the constructor replays them after inflating the layout.
 */
package com.vallalor.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

public class EmpProgressDialog {
    public EmpProgressDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(mContext, R.style.Theme_Vallalor_Translucent_Popup_Fullscreen);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初期化设定progressnumber及progresspercent格式
        initFormats();
        // mProgressStyle gets STYLE_HORIZONTAL from its initializer before this body runs, so this
        // branch is taken at construction. setProgressStyle only affects later calls to
        // onProgressChanged.
        if (mProgressStyle == STYLE_HORIZONTAL) {
            // Created on the constructing thread's Looper, so the label refreshes run on that
            // thread.
            mViewUpdateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // 取得当前进度值及最大值
                    int progress = mProgressBar.getProgress();
                    int max = mProgressBar.getMax();
                    // 更新progressbar下方的进度值
                    if (mProgressNumberFormat != null) {
                        String format = mProgressNumberFormat;
                        // With "%1d/%2d", progress 30 and max 120 give "30/120". A one-digit max
                        // is padded to width two, so 3 and 7 give "3/ 7".
                        mProgressNumber.setText(String.format(format, progress, max));
                        mProgressNumberBottom.setText(String.format(format, progress, max));
                    } else {
                        mProgressNumber.setText("");
                        mProgressNumberBottom.setText("");
                    }
                    // 更新progressbar右侧的百分比数
                    if (mProgressPercentFormat != null) {
                        // The fraction goes to the percent format instead of being multiplied by
                        // 100. With the default format, 30 of 120 is 0.25 and shows as 25% in
                        // English-style locales.
                        double percent = (double) progress / (double) max;
                        // 设定百分比数
                        String s = mProgressPercentFormat.format(percent);
                        SpannableString tmp = new SpannableString(s);
                        // 设定百分比数的显示效果（粗体）
                        tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mProgressPercent.setText(tmp);
                    } else {
                        mProgressPercent.setText("");
                    }
                }
            };

            LayoutInflater inflater = mDialog.getLayoutInflater();
            // 截取progressdialog的部件，处理找出的内容
            mDialogContent = inflater.inflate(R.layout.cm_cust_alertdialog_progress, null);
            mTitleText = (TextView) mDialogContent.findViewById(R.id.popuptitle);
            mTitleText.setSelected(true); // 使文本能够滚动
            mPopupIcon = (ImageView) mDialogContent.findViewById(R.id.popupicon);
            mPopupIcon.setImageResource(R.drawable.note_popup_exclamation);

            mMessage = (TextView) mDialogContent.findViewById(R.id.message);
            mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.progress);
            mProgressPercent = (TextView) mDialogContent.findViewById(R.id.progress_percent);
            mProgressNumber = (TextView) mDialogContent.findViewById(R.id.progress_number);
            mProgressNumberBottom = (TextView) mDialogContent.findViewById(R.id.progress_number_bottom);
            mDialog.setContentView(mDialogContent);
        }

        // Replays values buffered by incrementProgressBy and setProgress while the bar did not
        // exist. The increment is applied first, and then the absolute value overrides it.
        if (mIncrementBy > 0) {
            incrementProgressBy(mIncrementBy);
        }
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
    }

    /** 进度会传给ProgressBar，想获取当前进度时将ProgressBar做参照 */
    private int mProgressVal;
    /**
     * Sum of the increments requested before the bar existed; see incrementProgressBy.
     */
    private int mIncrementBy;
    private ProgressBar mProgressBar;
    private TextView mProgressNumber;
    private TextView mProgressNumberBottom;
    /**
     * String.format pattern that receives progress and then max; null blanks both number labels.
     */
    private String mProgressNumberFormat;
    private TextView mProgressPercent;
    /**
     * Applied to progress/max as a fraction; null blanks the percent label.
     */
    private NumberFormat mProgressPercentFormat;

    private int mProgressStyle = STYLE_HORIZONTAL; // 默认设定为水平progressbar

    private Context mContext;
    private Dialog mDialog;
    private View mDialogContent; // 自定义过的progressdialog
    private Handler mViewUpdateHandler;

    private ImageView mPopupIcon;
    private TextView mTitleText;
    private TextView mMessage;

    private View mButtonsContainer;
    /** 圆型progressbar */
    public static final int STYLE_SPINNER = 0;

    public static final int STYLE_HORIZONTAL = 1;

    /**
     * 初始化progressnumber及progresspercent格式
     */
    private void initFormats() {
        mProgressNumberFormat = "%1d/%2d";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        // Zero fraction digits gives whole percentages, e.g. 0.256 shows as 26%.
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }

    /**
     * 更改progress number的格式
     * 
     * @param format
     */
    public void setProgressNumberFormat(String format) {
        mProgressNumberFormat = format;
        onProgressChanged();
    }

    /**
     * 更改progress percent的格式
     * 
     * @param format
     */
    public void setProgressPercentFormat(NumberFormat format) {
        mProgressPercentFormat = format;
        onProgressChanged();
    }

    /**
     * 进度改变时调用
     */
    private void onProgressChanged() {
        // Coalesces updates: if message 0 is already queued, no second one is sent. The handler
        // reads the bar's latest values when it runs, so one refresh covers every change made
        // before it.
        if (mProgressStyle == STYLE_HORIZONTAL) {
            if ((mViewUpdateHandler != null)
                    && !mViewUpdateHandler.hasMessages(0x0)) {
                mViewUpdateHandler.sendEmptyMessage(0x0);
            }
        }
    }

    public void setTitleVisibile(int visible) {
        mTitleText.setVisibility(visible);
    }

    public void setTitle(CharSequence text) {
        mTitleText.setText(text);
    }

    public void setMessage(CharSequence text) {
        mMessage.setText(text);
    }

    /**
     * 显示progressdialog
     */
    public void show() {
        mDialog.show();
    }

    /**
     * 若progressdialog正在显示，则返回true，否则返回false
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * 取消progressdialog
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /** 关闭監听。注册监听器后dismiss()时会调用 */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
    }
    
    /** 设定是否可取消 */
    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
    }

    /**
     * Does not refresh the labels; they show the new max only on the next progress or format
     * change.
     */
    public void setMax(int max) {
        mProgressBar.setMax(max);
    }

    //  设定进度。必须确定进度最大值后再进行设定
     //
     //  @param value 进度値
     
    public void setProgress(int value) {
        // With no bar yet, the value is stored and neither the bar nor the labels change;
        // getProgress then returns the stored value.
        if (mProgressBar != null) {
            mProgressBar.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    //  获取progressdialog当前进度
     //
     //  @return progressdialog当前进度
     
    public int getProgress() {
        if (mProgressBar != null) {
            return mProgressBar.getProgress();
        }
        return mProgressVal;
    }

    public void setProgressStyle(int style) {
        mProgressStyle = style;
    }

    /**
     * 目前不进行任何动作
     *
     * @param whichButton 指定按钮的种类
     * @param text 按钮的文本
     * @param listener 按钮被按下时的监听器
     */
    public void setButton(int whichButton, CharSequence text,
            android.content.DialogInterface.OnClickListener listener) {
        switch (whichButton) { 
            default:
                return;
        }
    }

    /**
     * Unlike setProgress, the buffered path adds diff to any earlier buffered increments instead
     * of replacing them.
     */
    public void incrementProgressBy(int diff) {
        if (mProgressBar != null) {
            mProgressBar.incrementProgressBy(diff);
            onProgressChanged();
        } else {
            mIncrementBy += diff;
        }
    }

    private static final int POSITIVEBUTTON = 1;
    private static final int NEGATIVEBUTTON = 2;
    private static final int NEUTRALBUTTON = 4;

    /** 确定 */
    private DialogInterface.OnClickListener mPositiveButtonListener;
    /** 取消 */
    private DialogInterface.OnClickListener mNegativeButtonListener;
    /** 位掩码设定。存在哪个按钮 */
    private int mButtons;
}
