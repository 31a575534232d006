package com.vallalor.common;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * onStart and onStop are not PopupWindow callbacks, so the owner must call them from its own
 * lifecycle.
 */
public class VallalorImmersivePopup extends PopupWindow {

    private Context mContext;
    private WindowManager mWindowManager;
    private View parent;
    private int gravity;
    private int x;
    private int y;
    private boolean shouldShowOnStart;

    public VallalorImmersivePopup(final Context context) {
        super(context);
        mContext = context;
    }

    public VallalorImmersivePopup(final View contentView,
                                 final int width,
                                 final int height,
                                 final boolean focusable) {
        // A null content view leaves mContext unset.
        if (contentView != null) {
            mContext = contentView.getContext();
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
    }

    /**
     * Shown not focusable so the immersive flags on the content view are set before it takes
     * focus; it is then made focusable again and updated.
     */
    @Override
    public void showAtLocation(final View parent,
                               final int gravity,
                               final int x,
                               final int y) {
        // Set the dialog to not focusable.
        setFocusable(false);
        // A focusable change on a showing popup takes effect only after update() or the next show.
        update();

        // Show the dialog with NavBar hidden.
        super.showAtLocation(parent, gravity, x, y);

        // Hide the NavBar
        fullScreenImmersive(this.getContentView());

        // Set the dialog focusable again.
        setFocusable(true);
        update();

        // The position is stored only after a show, so onStart reopens the popup at its last
        // location.
        this.parent = parent;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
    }

    /**
     * Hides the NavBar. This method only works for API 19 and above.
     *
     * @param view The view that contains the Popup content.
     */
    public void fullScreenImmersive(final View view) {
        // Below API 19 nothing happens and the bars stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    /*
    Shows the popup again at its last location if it was dismissed in onStop().
     */
    public void onStart() {
        if (shouldShowOnStart) {
            // Uses super.showAtLocation, so the focus handling and immersive flags are not
            // reapplied.
            super.showAtLocation(parent, gravity, x, y);
            shouldShowOnStart = false;
        }
    }

    public void onStop() {
        if (isShowing()) {
            shouldShowOnStart = true;
            dismiss();
        }
    }

}
