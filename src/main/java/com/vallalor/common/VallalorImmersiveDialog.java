package com.vallalor.common;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.WindowManager;

public abstract class VallalorImmersiveDialog extends Dialog {

    private boolean shouldShowOnStart;

    public VallalorImmersiveDialog(@NonNull final Context context) {
        super(context);
    }

    public VallalorImmersiveDialog(@NonNull final Context context,
                                  @StyleRes final int themeResId) {
        super(context, themeResId);
    }

    /**
     * The window is added while not focusable, so the immersive flags are in place before it can
     * take focus. Focus is restored afterwards so keys reach the dialog.
     */
    @Override
    public void show() {
        shouldShowOnStart = false;

        // Set the dialog to not focusable.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Show the dialog with NavBar hidden.
        addImmersiveVisibility();

        // Call the super method and let it do its thing.
        super.show();

        // Set the dialog to focusable again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The addImmersiveVisibility will flag the onscreen popup window to be full immersive
     */
    private void addImmersiveVisibility() {
        final View rootView = getWindow().getDecorView();
        // In sticky immersive mode, a swipe reveals the bars briefly and they hide again on their
        // own.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        rootView.setSystemUiVisibility(uiOptions);
    }

    /**
     * The re-show uses super.show(), so the focus step and immersive flags in show() are not
     * applied again.
     */
    @Override
    public void onStart() {
        if (shouldShowOnStart) {
            shouldShowOnStart = false;
            super.show();
        }
    }

    /**
     * When stopped while showing, the dialog is dismissed and marked to show again on the next
     * onStart.
     */
    @Override
    public void onStop() {
        if (isShowing()) {
            shouldShowOnStart = true;
            dismiss();
        }
    }
}
