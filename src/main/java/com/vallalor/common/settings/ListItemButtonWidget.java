/*
 * Row base that hides the switch, icon and subtitle, leaving only the title and the left button.
 * Its state methods do nothing and report off, so subclasses act through onClick.
 */
package com.vallalor.common.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class ListItemButtonWidget extends LisItemSwitchWidget {

    public ListItemButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateUI() {
    }

    @Override
    protected void initializeParameters() {
        super.initializeParameters();
        mSwitchButton.setVisibility(View.GONE);
        mIcon.setVisibility(View.GONE);
        mSubTitle.setVisibility(View.GONE);
    }

    @Override
    public boolean isOn(Context context) {
        return false;
    }

    @Override
    public void toggleState(Context context, boolean enabled) {

    }

    @Override
    public void onClick(View view) {

    }
}
