/*
 * Builds and shows the confirmation, tip and custom-layout dialogs used by the Bluetooth screens,
 * plus screen-size helpers. The confirmation methods share one pattern: the caller passes back the
 * Dialog returned last time, and when it is null a new EmpInfoDialog is built with the message,
 * yes/no buttons and listeners, otherwise the existing one is dismissed if visible and shown
 * again. Buttons cancel the dialog first and then call the matching listener, if any, passing
 * BUTTON_POSITIVE even from the no button, so callers tell buttons apart by which listener fires.
 * showTipsDialog adds a timed auto-close, and createDialog builds an unshown borderless dialog
 * from a layout.
 */
package com.vallalor.emergency.bluetooth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vallalor.common.EmpInfoDialog;
import com.vallalor.common.view.LauncherSetupDialog;
import com.vallalor.emergency.R;

public final class Utils {
    /**
     * Called when a tip dialog closes, whether by timeout or by its OK button.
     */
    public interface AutoDismissListener {
        void onAutoDismiss();
    }

    /**
     * A reused dialog keeps the message and listeners it was built with; only a null dialog picks
     * up new arguments. It is cancelable, so back or an outside touch closes it without calling
     * any listener.
     */
    public static Dialog showRemoveBondDialog(Context context, Dialog removeDeviceDialog , DialogInterface.OnClickListener removeBluetoothListener, CharSequence title, CharSequence message) {
        if (removeDeviceDialog == null) {

            final EmpInfoDialog dlg = new EmpInfoDialog(context);
            removeDeviceDialog = dlg;
            dlg.setInfo(message);
            dlg.setOKButton(R.string.mms_string_yes);
            dlg.setNOButton(R.string.mms_string_no);
            dlg.setCancelable(true);

            dlg.setOKListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();


                    if (removeBluetoothListener != null) {
                        removeBluetoothListener.onClick(dlg,
                                DialogInterface.BUTTON_POSITIVE);
                    }

                }
            });

            dlg.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        } else {
            // Dismissing first makes a visible dialog be shown afresh; the caller must keep the
            // returned reference to reuse it next time.
            if (removeDeviceDialog.isShowing()) {
                removeDeviceDialog.dismiss();
            }
        }
        removeDeviceDialog.show();
        return removeDeviceDialog;
    }

    /**
     * Same build-or-reuse rule, but not cancelable, so the user must pick yes or no, and no is
     * routed to disconnectListener.
     */
    public static Dialog showNotFoundDialog(Context context, Dialog notFoundDeviceDialog,
                                            final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnClickListener disconnectListener, CharSequence message) {
        if (notFoundDeviceDialog == null) {
            final EmpInfoDialog dlg = new EmpInfoDialog(context);
            notFoundDeviceDialog = dlg;
            dlg.setInfo(message);
            dlg.setOKButton(R.string.mms_string_yes);
            dlg.setNOButton(R.string.mms_string_no);
            dlg.setCancelable(false);

            dlg.setOKListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();


                    if (onClickListener != null) {
                        onClickListener.onClick(dlg,
                                DialogInterface.BUTTON_POSITIVE);
                    }

                }
            });

            dlg.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();

                    if (disconnectListener != null) {
                        disconnectListener.onClick(dlg,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        } else {
            if (notFoundDeviceDialog.isShowing()) {
                notFoundDeviceDialog.dismiss();
            }
        }
        notFoundDeviceDialog.show();
        return notFoundDeviceDialog;
    }

    /**
     * Always builds a new dialog; dismissTime is in milliseconds, so 3000 closes it three seconds
     * after this call and calls the listener once.
     */
    public static Dialog showTipsDialog(Context context, CharSequence tips, long dismissTime, final  AutoDismissListener autoDismissListener) {
        final EmpInfoDialog tipsDeviceDialog = new EmpInfoDialog(context);
        tipsDeviceDialog.setCancelable(false);
        tipsDeviceDialog.setInfo(tips);
        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread;
        // being fresh per call, clearing all its messages removes only this dialog's countdown.
        final Handler mHandler = new Handler();
        tipsDeviceDialog.setOKListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending countdown first stops the listener from being called a
                // second time when the delay ends.
                mHandler.removeCallbacksAndMessages(null);
                tipsDeviceDialog.cancel();

                if (autoDismissListener != null) {
                    autoDismissListener.onAutoDismiss();
                }
            }
        });

        final Runnable mCountdown =new Runnable(){
            @Override
            public void run() {
                tipsDeviceDialog.cancel();

                if (autoDismissListener != null) {
                    autoDismissListener.onAutoDismiss();
                }
            }
        };
        // The countdown is posted before show, so the delay is measured from this call rather than
        // from when the dialog appears.
        mHandler.postDelayed(mCountdown,dismissTime);

        tipsDeviceDialog.show();
        return tipsDeviceDialog;
    }

    /**
     * Same build-or-reuse flow as showNotFoundDialog, used for the Bluetooth-off prompt.
     */
    public static Dialog showBluetoothNoEnabled(Context context, Dialog mNotEnabledBluetooth,
                                                final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnClickListener disconnectListener, CharSequence message) {
        if (mNotEnabledBluetooth == null) {
            final EmpInfoDialog dlg = new EmpInfoDialog(context);
            mNotEnabledBluetooth = dlg;
            dlg.setInfo(message);
            dlg.setOKButton(R.string.mms_string_yes);
            dlg.setNOButton(R.string.mms_string_no);
            dlg.setCancelable(false);

            dlg.setOKListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();


                    if (onClickListener != null) {
                        onClickListener.onClick(dlg,
                                DialogInterface.BUTTON_POSITIVE);
                    }

                }
            });

            dlg.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();

                    if (disconnectListener != null) {
                        disconnectListener.onClick(dlg,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        } else {
            if (mNotEnabledBluetooth.isShowing()) {
                mNotEnabledBluetooth.dismiss();
            }
        }
        mNotEnabledBluetooth.show();
        return mNotEnabledBluetooth;
    }

    /**
     * Same build-or-reuse flow, used for the not-paired prompt.
     */
    public static Dialog showBluetoothNoPaired(Context context, Dialog notPairedBluetooth,
                                               final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnClickListener disconnectListener, CharSequence message) {
        if (notPairedBluetooth == null) {
            final EmpInfoDialog dlg = new EmpInfoDialog(context);
            notPairedBluetooth = dlg;
            dlg.setInfo(message);
            dlg.setOKButton(R.string.mms_string_yes);
            dlg.setNOButton(R.string.mms_string_no);
            dlg.setCancelable(false);

            dlg.setOKListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();


                    if (onClickListener != null) {
                        onClickListener.onClick(dlg,
                                DialogInterface.BUTTON_POSITIVE);
                    }

                }
            });

            dlg.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();

                    if (disconnectListener != null) {
                        disconnectListener.onClick(dlg,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
        } else {
            if (notPairedBluetooth.isShowing()) {
                notPairedBluetooth.dismiss();
            }
        }
        notPairedBluetooth.show();
        return notPairedBluetooth;
    }

    /**
     * The dialog is only configured and returned, not shown; the caller must call show().
     */
    public static Dialog showLauncherSetupDialog(Context context,CharSequence title, CharSequence message,LauncherSetupDialog.OnNextClickListener listener) {


        LauncherSetupDialog launcherSetupDialog = new LauncherSetupDialog(context);
        launcherSetupDialog.setTitle(title);
        launcherSetupDialog.setMessage(message);
        launcherSetupDialog.setOnNextClickListener(listener);

        return launcherSetupDialog;
    }

    /**
     * Centered, with 0 as the animations argument and no size given, so createDialog uses full
     * width and wrap-content height; returned unshown.
     */
    public static Dialog showManualPairDialog(Context context, int layoutId) {
        return createDialog(context, layoutId, null, Gravity.CENTER, 0);
    }

    /**
     * Same as above, but sized by the width and height of the given params.
     */
    public static Dialog showManualPairDialog(Context context, int layoutId, ViewGroup.LayoutParams dialogLayoutParams) {
        return createDialog(context, layoutId, dialogLayoutParams, Gravity.CENTER, 0);
    }


    public static Dialog createDialog(Context context, int layoutId, ViewGroup.LayoutParams dialogLayoutParams, int gravity, int animations) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent drops the root view's layout width and height, which is why
        // the window size is set explicitly below.
        View view = inflater.inflate(layoutId, null);

        Dialog customDialog = new Dialog (context);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE );
        customDialog.setCancelable(true);
        customDialog.setContentView(view);
        Window window = customDialog .getWindow();

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(animations);

        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        //设置对话框的位置
        localLayoutParams.gravity = gravity;

        //设置对话框的尺寸
        if(dialogLayoutParams != null){
            // Caller params take over both width and height, e.g. pixel sizes or MATCH_PARENT and
            // WRAP_CONTENT.
            localLayoutParams.width = dialogLayoutParams.width;
            localLayoutParams.height = dialogLayoutParams.height;
        } else {
            localLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Returned unshown; the caller decides when to call show().
        return customDialog;
    }


    /**
     * Pixel width of the default display in the current orientation, as reported by getMetrics.
     */
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    /**
     * Pixel height counterpart; after a rotation the two values swap.
     */
    public static int getScreenHeight(Context context){
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }
}
