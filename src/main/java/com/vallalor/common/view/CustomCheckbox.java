/*
 * A checkbox whose label and background follow its checked state and its focus. Changing the
 * checked state writes the on or off label and the focused background for that state, and focus
 * changes switch between focused and unfocused backgrounds for the current state. Each constructor
 * applies the same text appearance, and setListener wraps a caller's listener so the view updates
 * before the caller is told.
 */
package com.vallalor.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vallalor.common.R;

public class CustomCheckbox extends CheckBox {
    public CustomCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTextAppearance(context, R.style.cm_me50);

    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextAppearance(context, R.style.cm_me50);

    }

    public CustomCheckbox(Context context) {
        super(context);
        this.setTextAppearance(context, R.style.cm_me50);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // These are the focused backgrounds whatever the real focus is; the unfocused ones are
        // applied only from onFocusChanged.
        if (checked) {
            setBackgroundResource(R.drawable.cm_btn_check_on_focused);
            setText(R.string.cm_switch_on);
        } else {
            setBackgroundResource(R.drawable.cm_btn_check_off_focused);
            setText(R.string.cm_switch_off);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setFocusBg(focused);
    }

    /**
     * Four cases: focused and checked, focused and unchecked, unfocused and checked, unfocused and
     * unchecked, each with its own drawable.
     */
    private void setFocusBg(boolean focused) {
        if (focused) {
            if (isChecked()) {
                setBackgroundResource(R.drawable.cm_btn_check_on_focused);
            } else {
                setBackgroundResource(R.drawable.cm_btn_check_off_focused);
            }
        } else {
            if (isChecked()) {
                setBackgroundResource(R.drawable.general_pulldown_name);
            } else {
                setBackgroundResource(R.drawable.general_settings_off);
            }
        }
    }

    /**
     * Going through super replaces any listener set earlier with setOnCheckedChangeListener.
     * checkedlistener must not be null, because it is called on every change.
     */
    public void setListener(final OnCheckedChangeListener checkedlistener) {
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setBackgroundResource(R.drawable.cm_btn_check_on_focused);
                    buttonView.setText(R.string.cm_switch_on);
                } else {
                    buttonView.setBackgroundResource(R.drawable.cm_btn_check_off_focused);
                    buttonView.setText(R.string.cm_switch_off);
                }
                // The caller runs after the label and background are set, so it sees the updated
                // view.
                checkedlistener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }
}
