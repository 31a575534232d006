/*
 * Shows a non-cancelable dialog asking the user to allow auto start. Its confirm button opens the
 * auto-start screen when the manufacturer contains "xiaomi", and otherwise the app details
 * settings for pkgName. After dismissing, each button reports through the optional DialogListener.
 * Every TextView in the shown dialog is then restyled with one text appearance. A separate model
 * and manufacturer filter decides whether the dialog is worth showing at all.
 */
package com.vallalor.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.vallalor.common.R;

public class AutoStartPermissionDialogUtils {
	
	public interface DialogListener {
		void onOkListener(DialogInterface dialog, int which);
		void onCancelListener(DialogInterface dialog, int which);
	}
	
	public static AlertDialog showNoPermissionDialog(final Context context, final String pkgName, final DialogListener listener) {
        // The name shown comes from the passed context, not from pkgName.
        String applicationName = PackageUtil.getApplicationName(context);
        String title = context.getResources().getString(R.string.auto_start_title, applicationName);
        String content = context.getResources().getString(R.string.auto_start_content, applicationName, applicationName, applicationName);
        AlertDialog updateDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(content).setNegativeButton(R.string.auto_start_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null){
                	listener.onCancelListener(dialog, which);
                }
            }
        }).setPositiveButton(R.string.auto_start_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                    Intent xiaomiIntent = new Intent();
                    xiaomiIntent.setAction("miui.intent.action.OP_AUTO_START");
                    xiaomiIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    xiaomiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(xiaomiIntent);
                } else {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  					
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds the "package:" URI that the app details settings screen expects for
                    // pkgName.
                    Uri uri = Uri.fromParts("package", pkgName, null);
                    intent.setData(uri);					
                    context.startActivity(intent);
                }
                dialog.dismiss();
                if (listener != null){
                	listener.onOkListener(dialog, which);
                }
            }
        }).create();
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();       
		// Runs after show, so it walks the view tree the dialog has already built, buttons
		// included.
		setDialogFontSize(context, updateDialog, R.style.cm_re35);
        return updateDialog;
    }
	private static void setDialogFontSize(Context context, Dialog dialog, int resId) {
		Window window = dialog.getWindow();
		View v = window.getDecorView();
		setViewFontSize(context, v, resId);
	}

	/**
	 * Recurses into every ViewGroup first. Any other view that is a TextView, including Button
	 * subclasses, gets the text appearance.
	 */
	private static void setViewFontSize(Context context, View v, int resId) {
		if (v instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) v;
			final int viewCount = viewGroup.getChildCount();
			for (int i = 0; i < viewCount; ++i) {
				final View child = viewGroup.getChildAt(i);
				setViewFontSize(context, child, resId);
			}
		} else if (v instanceof TextView) {
			final TextView textview = (TextView) v;
			textview.setTextAppearance(context, resId);
		}
	}
	// 判断该机型要不要显示弹框
	public static boolean isShowNoPermissionDialog() {
		// A model containing any keyword returns true without looking at the manufacturer. For
		// example, model "redmi note" contains "mi" and gives true. When neither the model nor the
		// manufacturer contains a keyword, the result is false.
		boolean isShow = true;
		String model = Build.MODEL.toLowerCase();
		System.out.println("phone model:" + model);
		if (!(model.contains("mi") || model.contains("meizu")
				|| model.contains("huawei") || model.contains("vivo")
				|| model.contains("oppo") || model.contains("nubia") || model
					.contains("360"))) {
			String product = Build.MANUFACTURER.toLowerCase();
			System.out.println("phone product:" + product);
			if (product != null
					&& (product.contains("xiaomi") || product.contains("meizu")
							|| product.contains("huawei")
							|| product.contains("vivo")
							|| product.contains("oppo")
							|| product.contains("nubia") || product
								.contains("360"))) {
				isShow = true;
			} else {
				isShow = false;
			}
		}
		return isShow;
	}
}
