/*
 * A list view that plays the cm_slide_right_left animation on its children when they are laid out,
 * and reports each change of its pressed state to an optional OnPressedListener after the normal
 * handling.
 */
package com.vallalor.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

public class ListViewVallalor extends ListView implements ViewVallalor {

    private OnPressedListener mOnPressedListener;
    public interface OnPressedListener{
        void onPressed(View view, boolean pressed);
    }

    public void setOnPressedListener(OnPressedListener onPressedListener) {
        mOnPressedListener = onPressedListener;
    }

    public ListViewVallalor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ListViewVallalor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        setPopulationAnimation();
    }

    private void setPopulationAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = AnimationUtils.loadAnimation(getContext()
                , R.anim.cm_slide_right_left);
        set.addAnimation(animation);

        LayoutAnimationController cntlr =
                new LayoutAnimationController(animation);
        // The delay is a fraction of the animation's duration: with 0.2, each child starts one
        // fifth of the duration after the previous one.
        cntlr.setDelay(0.2f);
        setLayoutAnimation(cntlr);
    }

    @Override
    public void setCoverMode(boolean coverMode) {

    }

    @Override
    public void setPressed(boolean pressed) {
        // super runs first so the view's pressed state is already updated when the listener is
        // told; with no listener set, only the normal behaviour happens.
        super.setPressed(pressed);

        if (mOnPressedListener != null){
            mOnPressedListener.onPressed(this, pressed);
        }
    }
}
