package com.vallalor.smartcoverlib.base.animation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates the fill colour of the paths named "outline1" to "outline49" in one VectorMasterView.
 * At most one colour-change animator and one blinking animator are held at a time.
 */
public class ColorAnimator {

    private static final String VECTOR_PATH_MODEL_NAME_OUTLINE = "outline";

    private ValueAnimator mColorChangeAnimator;
    private ValueAnimator mBlinkingAnimator;

    private VectorMasterView mVectorView;

    public ColorAnimator(VectorMasterView vectorView) {
        this.mVectorView = vectorView;
    }

    /**
     * Listeners are removed and the blinking animator is cancelled, so a running animator no longer
     * touches the paths. After this call, only the methods that null-check the view are usable.
     */
    public void onDestroy() {
        //  Stop color change animations
        if (mColorChangeAnimator != null) {
            mColorChangeAnimator.removeAllUpdateListeners();
            mColorChangeAnimator = null;
        }

        //  Stop blinking animation
        if (mBlinkingAnimator != null) {
            mBlinkingAnimator.cancel();
            mBlinkingAnimator.removeAllUpdateListeners();
            mBlinkingAnimator = null;
        }

        mVectorView = null;
    }

    public void changeIconColorWithAnimation(final int colorFrom, final int colorTo, int duration) {
        changeButtonIconColorWithAnimation(colorFrom, colorTo, mVectorView, duration);
    }

    /**
     * The null check makes this a no-op after onDestroy.
     */
    public void fadeInIconColorFromBlackToWhite() {
        if (mVectorView != null) {
            mVectorView.setVisibility(View.VISIBLE);
            changeButtonIconColorWithAnimation(Color.BLACK, Color.WHITE, mVectorView, 1000);
        }
    }

    public void fadeInIconColorFromBlackToGreen() {
        // The view is used without a null check, so this must not be called after onDestroy.
        mVectorView.setVisibility(View.VISIBLE);
        changeButtonIconColorWithAnimation(Color.BLACK, Color.GREEN, mVectorView, 1000);
    }

    public void fadeInIconColorFromBlackToRed() {
        mVectorView.setVisibility(View.VISIBLE);
        changeButtonIconColorWithAnimation(Color.BLACK, Color.RED, mVectorView, 1000);
    }

    public void fadeOutIconColorFromWhiteToBlack() {
        changeButtonIconColorWithAnimation(Color.WHITE, Color.BLACK, mVectorView, 1000);
    }

    public void fadeOutIconColorFromGreenToBlack() {
        changeButtonIconColorWithAnimation(Color.GREEN, Color.BLACK, mVectorView, 1000);
    }

    public void fadeOutIconColorFromRedToBlack() {
        changeButtonIconColorWithAnimation(Color.RED, Color.BLACK, mVectorView, 1000);
    }

    public void fadeInIconColorFromBlackToWhiteImmediately() {
        mVectorView.setVisibility(View.VISIBLE);
        // A zero duration jumps straight to the end colour instead of fading.
        changeButtonIconColorWithAnimation(Color.BLACK, Color.WHITE, mVectorView, 0);
    }

    public void fadeOutIconColorFromWhiteToBlackImmediately() {
        changeButtonIconColorWithAnimation(Color.WHITE, Color.BLACK, mVectorView, 0);
        // The zero-length fade to black is started before the view is hidden.
        mVectorView.setVisibility(View.GONE);
    }

    public void fadeInIconColorFromBlackToGreenImmediately() {
        // Visibility is not changed here, so the view must already be visible for the colour to
        // show.
        changeButtonIconColorWithAnimation(Color.BLACK, Color.GREEN, mVectorView, 0);
    }

    public void fadeOutIconColorFromGreenToBlackImmediately() {
        changeButtonIconColorWithAnimation(Color.GREEN, Color.BLACK, mVectorView, 0);
    }

    public void fadeInIconColorFromBlackToRedImmediately() {
        changeButtonIconColorWithAnimation(Color.BLACK, Color.RED, mVectorView, 0);
    }

    public void fadeOutIconColorFromRedToBlackImmediately() {
        changeButtonIconColorWithAnimation(Color.RED, Color.BLACK, mVectorView, 0);
    }

    /**
     * REVERSE with INFINITE repeats colorFrom to colorTo to colorFrom until
     * stopButtonBlinkingAnimation is called or a new blink replaces it. For example, a duration of
     * 500 gives one full blink every 1000 ms.
     */
    public void makeButtonIconColorBlinking(final int colorFrom, final int colorTo, int duration) {
        //  Remove old animator if it is already set
        if (mBlinkingAnimator != null) {
            // The old animator is cancelled and detached here.
            mBlinkingAnimator.cancel();
            mBlinkingAnimator.removeAllUpdateListeners();
            mBlinkingAnimator = null;
        }

        //  Define a blinking animation
        mBlinkingAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        mBlinkingAnimator.setDuration(duration);
        mBlinkingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mBlinkingAnimator.setRepeatCount(ValueAnimator.INFINITE);

        //  Configure updates list that has to be updated
        final List<PathModel> pathModels = new ArrayList<>();
        // Names outline1 to outline49 are probed, and absent names are skipped. Icons with fewer
        // outline paths work, and a path numbered 50 or higher is never coloured.
        for (int i = 1; i < 50; i++) {
            final PathModel pathModelByName = mVectorView.getPathModelByName(VECTOR_PATH_MODEL_NAME_OUTLINE + i);
            if (pathModelByName != null) {
                pathModels.add(pathModelByName);
            }
        }

        //  Assign a function that will update paths instead
        mBlinkingAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {

                    //  Blinking button
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        //  Change color of all vector model paths from list
                        for (PathModel pathModel : pathModels) {
                            // While this listener is attached, the field refers to this same
                            // animator, because the listener is always removed before the field is
                            // replaced.
                            pathModel.setFillColor((Integer) mBlinkingAnimator.getAnimatedValue());
                        }
                        // The view is redrawn each frame so the new fill colour becomes visible.
                        mVectorView.update();
                    }
                });

        //  Start animation
        mBlinkingAnimator.start();
    }

    public void stopButtonBlinkingAnimation() {
        if (mBlinkingAnimator != null) {
            // After cancel, the paths keep whatever colour the last frame set.
            mBlinkingAnimator.cancel();
        }
    }

    /**
     * Replaces any running colour change. When the view is null, it only detaches the previous
     * animator.
     */
    private void changeButtonIconColorWithAnimation(final int colorFrom, final int colorTo, final VectorMasterView vectorMasterView, int duration) {

        //  Remove old animator if it is already set
        if (mColorChangeAnimator != null) {
            mColorChangeAnimator.removeAllUpdateListeners();
            mColorChangeAnimator = null;
        }

        if (vectorMasterView != null) {
            //  Define a new color change animation
            mColorChangeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            mColorChangeAnimator.setDuration(duration);

            //  Configure updates list that has to be updated
            final List<PathModel> pathModels = new ArrayList<>();
            // The path list is captured once, so paths added to the view later are not recoloured
            // by this animation.
            for (int i = 1; i < 50; i++) {
                final PathModel pathModelByName = vectorMasterView.getPathModelByName(VECTOR_PATH_MODEL_NAME_OUTLINE + i);
                if (pathModelByName != null) {
                    pathModels.add(pathModelByName);
                }
            }

            //  Assign a function that will update paths instead
            mColorChangeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {

                        //  Change smoothly from the start color to the target color
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            //  Change color of all vector model paths from list
                            for (PathModel pathModel : pathModels) {
                                pathModel.setFillColor((Integer) mColorChangeAnimator.getAnimatedValue());
                            }
                            //  Set updated color to button icon
                            vectorMasterView.update();
                        }
                    });

            //  Start animation
            mColorChangeAnimator.start();

        }
    }
}
