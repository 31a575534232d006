/*
 * Builds the two kinds of prompt used here: an update prompt backed by NewVersionDialog, and a
 * yes/no tips dialog that cannot be cancelled. The tips overloads all lead to the last one.
 * Resource ids are turned into text first, and any empty button text falls back to a default yes
 * or no label. Button clicks are passed to standard DialogInterface listeners, and the dialog is
 * closed afterwards.
 */
package com.vallalor.autoupdatelib.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.vallalor.autoupdatelib.R;
import com.vallalor.common.EmpInfoDialog;

public final class EmpDialogUtils {

    /**
     * The class holds only static helpers, and the private constructor stops anyone from creating
     * an instance.
     */
    private EmpDialogUtils() {
    }

    /**
     * The listener may be null, because NewVersionDialog.onClick dismisses the dialog on either
     * button either way.
     */
    public static Dialog createLauncherSetupDialog(Context context, CharSequence title,
            CharSequence message, NewVersionDialog.OnUpdateClickListener onUpdateClickListener) {
        final NewVersionDialog launcherSetupDialog = new NewVersionDialog(context);
        launcherSetupDialog.setTitle(title);
        launcherSetupDialog.setMessage(message);
        launcherSetupDialog.setOnUpdateClickListener(onUpdateClickListener);
        return launcherSetupDialog;
    }

    public static Dialog createTipsDialog(Context context, int message,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener
            negativeListener) {
        // Passing 0 for both button ids turns them into empty text, so the default yes/no labels
        // are used.
        return createTipsDialog(context, 0, 0, message, positiveListener, negativeListener);
    }

    public static Dialog createTipsDialog(Context context, CharSequence message,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener
            negativeListener) {
        // Empty strings for the button texts select the default yes/no labels in the final
        // overload.
        return createTipsDialog(context, "", "", message, positiveListener, negativeListener);
    }

    public static Dialog createTipsDialog(Context context, int positive, int negative, int message,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener
            negativeListener) {
        // Ids of 0 or below mean "not given" and become empty text. For example, positive = 0
        // yields "" and later the default yes label, while message = 0 leaves the dialog text
        // empty.
        CharSequence positiveText = positive > 0 ? context.getString(positive) : "";
        CharSequence negativeText = negative > 0 ? context.getString(negative) : "";
        CharSequence msg = message > 0 ? context.getString(message) : "";
        return createTipsDialog(context, positiveText, negativeText, msg, positiveListener,
                negativeListener);
    }

    public static Dialog createTipsDialog(Context context, CharSequence positive, CharSequence
            negative, CharSequence message, final DialogInterface.OnClickListener positiveListener,
            final DialogInterface.OnClickListener negativeListener) {
        final EmpInfoDialog tipsDeviceDialog = new EmpInfoDialog(context);
        // The dialog is not cancelable, so the back key does not close it; each button handler
        // below calls dismiss itself.
        tipsDeviceDialog.setCancelable(false);
        tipsDeviceDialog.setInfo(message);
        tipsDeviceDialog.setInfoAppearance(R.style.cm_re50);
        // TextUtils.isEmpty treats null and "" alike, so either one picks the resource default.
        if (TextUtils.isEmpty(positive)) {
            tipsDeviceDialog.setOKButton(R.string.mms_string_yes);
        } else {
            tipsDeviceDialog.setOKButton(positive);
        }
        if (TextUtils.isEmpty(negative)) {
            tipsDeviceDialog.setNOButton(R.string.mms_string_no);
        } else {
            tipsDeviceDialog.setNOButton(negative);
        }
        tipsDeviceDialog.setOKListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. It receives the dialog and BUTTON_POSITIVE, so
                // one shared DialogInterface.OnClickListener can tell the buttons apart, and a
                // null listener just closes the dialog.
                if (positiveListener != null) {
                    positiveListener.onClick(tipsDeviceDialog, DialogInterface.BUTTON_POSITIVE);
                }
                tipsDeviceDialog.dismiss();
            }
        });
        tipsDeviceDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button follows the same pattern, reported as BUTTON_NEGATIVE.
                if (negativeListener != null) {
                    negativeListener.onClick(tipsDeviceDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                tipsDeviceDialog.dismiss();
            }
        });
        return tipsDeviceDialog;
    }
}
