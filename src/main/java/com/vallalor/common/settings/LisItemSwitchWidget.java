/*
 * Base settings row that inflates a layout with a title, subtitle, icon, switch and left button
 * into itself, then wires them up. When the row is inflated from XML, onFinishInflate runs init,
 * which finds the views, attaches listeners and then calls updateUI, so subclass state must be
 * ready by that point. A tap on the left button calls onClick, and a switch change calls
 * toggleState with the new state.
 */
package com.vallalor.common.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalor.common.OnCheckedChangeListener;
import com.vallalor.common.R;
import com.vallalor.common.SwitchVallalor;

public abstract class LisItemSwitchWidget extends FrameLayout implements View.OnClickListener ,OnCheckedChangeListener{

    protected Context mContext;

    protected TextView mTitle;

    protected TextView mSubTitle;

    protected ImageView mIcon;

    protected SwitchVallalor mSwitchButton;

    protected View mLeftButton;

    public LisItemSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onCreateView runs before mContext is assigned, so overrides must use the context
        // argument and not mContext.
        onCreateView(context, this);
        mContext = context;
    }

    protected void onCreateView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cm_list_item_with_switch, parent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after the whole constructor chain, subclass constructors included, so updateUI
        // can use fields that subclasses set there.
        init();
    }
    protected void init() {
        initializeParameters();
        initializeListeners();
        updateUI();
    }

    protected void initializeParameters() {
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mIcon = (ImageView) findViewById(R.id.icon);
        mSwitchButton = (SwitchVallalor) findViewById(R.id.switch_button);
        mLeftButton = findViewById(R.id.left_button);
        mSubTitle.setText(" ");

        mTitle.setSelected(true);
        mSubTitle.setSelected(true);

        setSubtitleGravityVertical(false);
    }

    protected void initializeListeners() {
        mLeftButton.setOnClickListener(this);
        mSwitchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // The switch's new checked state is passed straight through as the requested state.
        toggleState(mContext, isChecked);
    }

    /**
     * Only true changes anything, and it requires the title's parent to carry
     * LinearLayout.LayoutParams, or the cast throws.
     */
    protected void setSubtitleGravityVertical(boolean isVertical) {
        if (isVertical) {
            ViewGroup parent = ((ViewGroup) mTitle.getParent());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)parent.getLayoutParams();
            lp.gravity = Gravity.CENTER_VERTICAL;
            parent.setLayoutParams(lp);
        }
    }

    /**
     * When state is true, info is shown and text gets the two-line top margin; when false, info is
     * hidden and text gets the one-line margin. text must sit in a LinearLayout.
     */
    protected void lineToggle(TextView text ,TextView info , boolean state){
        if (state){
            info.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
            lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.quick_setting_text_2line_margin_top);
            text.setLayoutParams(lp);
        }else{
            info.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
            lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.quick_setting_text_1line_margin_top);
            text.setLayoutParams(lp);
        }
    }

    public abstract void updateUI();

    /**
     * Returns the current on state that updateUI should show.
     */
    public abstract boolean isOn(Context context);

    /**
     * Receives the switch's new checked state after a user change.
     */
    public abstract void toggleState(Context context, boolean enabled);

    @Override
    public abstract void onClick(View view);
}
