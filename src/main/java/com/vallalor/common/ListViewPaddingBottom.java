/*
 * Gives a list view bottom padding equal to the navigation bar height when the device has one, and
 * otherwise a fixed dimension resource. Clipping to padding is turned off so rows scroll through
 * that padded strip, and scrollbars are drawn over the content at the outer edge.
 */
package com.vallalor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.vallalor.common.util.NvBarUtil;

public class ListViewPaddingBottom extends ListView {
    public ListViewPaddingBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ListViewPaddingBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        int paddingBottom = 0;
        if(NvBarUtil.checkDeviceHasNavigationBar(context)) {
            paddingBottom = NvBarUtil.getNavigationBarHeight(context);
        } else {
            paddingBottom = getResources().getDimensionPixelSize(R.dimen.open_mode_listitem_margin_bottom);
        }
        setPadding(getPaddingLeft()
                , getPaddingTop()
                , getPaddingRight()
                , paddingBottom);
        setClipToPadding(false);
        setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
    }
}
