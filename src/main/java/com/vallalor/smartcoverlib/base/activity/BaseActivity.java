/*
 * An abstract activity that shows a cover-screen fragment and a keypad over the lock screen and
 * passes keypad presses to two presenters. onCreate builds the presenter and the data interactor,
 * sets the window flags and the brightness, and then hands control to the presenter. setView,
 * addKeypad, addCoverScreenFragmentToLayout and setupCoverKeypadListeners each end by notifying
 * the presenter, so the presenter decides the order of the build steps. Each key press is offered
 * first to the fragment's presenter, and the activity presenter handles it only when that call
 * returns false. Icon show and hide requests are turned into colour fades on one ColorAnimator per
 * keypad icon, and a sticky CoverStatus event closes the activity once the cover is no longer on
 * and enabled.
 */
package com.vallalor.smartcoverlib.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vallalor.common.util.SApp;
import com.vallalor.smartcoverlib.R2;
import com.vallalor.smartcoverlib.base.animation.ColorAnimator;
import com.vallalor.smartcoverlib.base.data.CoverDataInteractor;
import com.vallalor.smartcoverlib.base.fragment.BaseFragment;
import com.vallalor.smartcoverlib.base.model.CoverStatus;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends BaseImmersiveActivity implements
        BaseActivityContract.View {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Created by instantiatePresenter() in onCreate and called from every lifecycle callback and
     * key handler, so a subclass must return a non-null presenter.
     */
    protected BaseActivityPresenter mPresenter;

    /**
     * Instantiated reflectively with newInstance() in addCoverScreenFragmentToLayout, so the class
     * needs an accessible no-argument constructor. If instantiation fails, the fragment is never
     * added and no key listeners get attached.
     */
    protected abstract Class<? extends BaseFragment> getFragmentClass();

    public abstract BaseActivityPresenter instantiatePresenter();

    /**
     * Constructed with this activity in onCreate and released in onDestroy. It is protected so
     * that subclasses can read cover data through it.
     */
    protected CoverDataInteractor mCoverDataInteractor;

    @BindView(R2.id.ll_cover_screen_fragment) LinearLayout mCoverScreenContainer;
    @BindView(R2.id.ll_keypad) LinearLayout mKeypadLayoutContainer;

    /**
     * Stays null until addCoverScreenFragmentToLayout succeeds. setupPressListeners attaches no
     * key listener at all while it is null, because every handler calls its presenter.
     */
    private BaseFragment mCoverScreenFragment;
    /**
     * Stays null until addKeypad runs. The show and hide methods read its fields without checking
     * the holder itself, so none of them may be called before addKeypad.
     */
    private KeypadViewHolder mKeypadViewHolder;

    /**
     * There is one animator per keypad icon, created in instantiateColorAnimators only when the
     * icon exists in the keypad layout. A null animator turns every show or hide call for that
     * icon into a no-op.
     */
    private ColorAnimator mFavoriteContactOneColorAnimator;
    private ColorAnimator mFavoriteContactTwoColorAnimator;
    private ColorAnimator mFavoriteContactThreeColorAnimator;
    private ColorAnimator mEnterColorAnimator;
    private ColorAnimator mDenyColorAnimator;
    private ColorAnimator mUpColorAnimator;
    private ColorAnimator mDownColorAnimator;
    private ColorAnimator mCameraColorAnimator;
    private ColorAnimator mTorchColorAnimator;
    private ColorAnimator mUpOnTorchColorAnimator;
    private ColorAnimator mDownOnCameraColorAnimator;
    private ColorAnimator mFlashlightOnOnTorchColorAnimator;
    private ColorAnimator mFlashlightOffOnTorchColorAnimator;
    private ColorAnimator mFlashlightAutoOnTorchColorAnimator;
    @SuppressWarnings("unused")
    private ColorAnimator mHandsFreeOnOnTorchColorAnimator;
    @SuppressWarnings("unused")
    private ColorAnimator mHandsFreeOffOnTorchColorAnimator;

    /**
     * May be null if the system service is unavailable. vibrateOnClick checks for that before each
     * buzz.
     */
    private Vibrator mVibrator;

    /**
     * The steps run in a set order. The window flags must be set before the presenter's onCreate,
     * because that call may lead to setView and setContentView, and requestWindowFeature has to
     * come before content is set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = instantiatePresenter();
        mCoverDataInteractor = new CoverDataInteractor(this);

        // Runs before any content is set, since requestWindowFeature throws once the content view
        // exists.
        ensureActivityRunOverLockScreen();
        ensureFullBrightness();

        // The presenter starts only after the interactor and the window setup exist, so its
        // callbacks can rely on both.
        mPresenter.onCreate();

        // The vibrator is fetched last. A key press handled before this line simply does not
        // vibrate, because vibrateOnClick skips a null vibrator.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration happens in onStart and is paired with unregister in onStop. The CoverStatus
        // subscription is sticky, so registering delivers the last posted status at once, and the
        // activity finishes straight away if the cover is already off.
        EventBus.getDefault().register(this);
    }

    /**
     * setContentView must come before ButterKnife.bind(this), because the binder looks up the two
     * containers in the content just set. The presenter is told only after the views exist.
     */
    @Override
    public void setView(int layoutId) {
        setContentView(layoutId);
        ButterKnife.bind(this);
        mPresenter.onViewCreated();
        getLocalClassName();
    }

    @Override
    public void addKeypad(int keypadLayoutId) {
        // The layout is inflated with a null parent, so any layout parameters on its root are
        // dropped. MATCH_PARENT in both directions is therefore applied explicitly when it is
        // added to the container.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View mKeypadLayout = inflater.inflate(keypadLayoutId, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mKeypadLayoutContainer.addView(mKeypadLayout, layoutParams);

        // The holder is bound against the keypad view only, not the whole activity, so the ids
        // resolve inside this keypad. The animators are created next because they need the bound
        // icons.
        mKeypadViewHolder = new KeypadViewHolder();
        ButterKnife.bind(mKeypadViewHolder, mKeypadLayout);

        instantiateColorAnimators();

        mPresenter.onKeypadAdded();
    }

    /**
     * INVISIBLE hides both containers but keeps their space in the layout. Nothing in this class
     * makes them visible again.
     */
    protected void hideCoverView() {
        mKeypadLayoutContainer.setVisibility(View.INVISIBLE);
        mCoverScreenContainer.setVisibility(View.INVISIBLE);
    }

    class KeypadViewHolder {
        @Nullable @BindView(R2.id.vmv_favorites_contact_one_vertical_bar) VectorMasterView favoriteContactOneVerticalBarIcon;
        @Nullable @BindView(R2.id.vmv_favorites_contact_two_vertical_bar) VectorMasterView favoriteContactTwoVerticalBarIcon;
        @Nullable @BindView(R2.id.vmv_favorites_contact_three_vertical_bar) VectorMasterView favoriteContactThreeVerticalBarIcon;
        @Nullable @BindView(R2.id.vmv_favorites_contact_one) VectorMasterView favoriteContactOneIcon;
        @Nullable @BindView(R2.id.vmv_favorites_contact_two) VectorMasterView favoriteContactTwoIcon;
        @Nullable @BindView(R2.id.vmv_favorites_contact_three) VectorMasterView favoriteContactThreeIcon;

        @Nullable @BindView(R2.id.vmv_answer_call) VectorMasterView enterIcon;
        @Nullable @BindView(R2.id.vmv_deny_call) VectorMasterView denyIcon;

        @Nullable @BindView(R2.id.vmv_up) VectorMasterView upIcon;
        @Nullable @BindView(R2.id.vmv_down) VectorMasterView downIcon;
        @Nullable @BindView(R2.id.vmv_camera) VectorMasterView cameraIcon;
        @Nullable @BindView(R2.id.vmv_torch) VectorMasterView torchIcon;

        @Nullable @BindView(R2.id.vmv_up_on_torch) VectorMasterView upIconOnTorch;
        @Nullable @BindView(R2.id.vmv_down_on_camera) VectorMasterView downIconOnCamera;

        @Nullable @BindView(R2.id.vmv_flashlight_on_on_torch) VectorMasterView flashlightOnOnTorch;
        @Nullable @BindView(R2.id.vmv_flashlight_off_on_torch) VectorMasterView flashlightOffOnTorch;
        @Nullable @BindView(R2.id.vmv_flashlight_auto_on_torch) VectorMasterView flashlightAutoOnTorch;

        @Nullable @BindView(R2.id.vw_favorite_contact_one_touch_area) View favoriteContactOneTouchArea;
        @Nullable @BindView(R2.id.vw_favorite_contact_two_touch_area) View favoriteContactTwoTouchArea;
        @Nullable @BindView(R2.id.vw_favorite_contact_three_touch_area) View favoriteContactThreeTouchArea;
        @Nullable @BindView(R2.id.vw_answer_call_touch_area) View enterTouchArea;
        @Nullable @BindView(R2.id.vw_deny_call_touch_area) View denyTouchArea;
        @Nullable @BindView(R2.id.vw_camera_touch_area) View cameraTouchArea;
        @Nullable @BindView(R2.id.vw_torch_touch_area) View torchTouchArea;
        @Nullable @BindView(R2.id.vw_up_touch_area) View upTouchArea;
        @Nullable @BindView(R2.id.vw_down_touch_area) View downTouchArea;
    }

    /**
     * Only the icons that were found get an animator. The vertical-bar icons never get one, so no
     * show or hide method in this class changes them.
     */
    private void instantiateColorAnimators() {
        if (mKeypadViewHolder.favoriteContactOneIcon != null)
            mFavoriteContactOneColorAnimator = new ColorAnimator(mKeypadViewHolder.favoriteContactOneIcon);
        if (mKeypadViewHolder.favoriteContactTwoIcon != null)
            mFavoriteContactTwoColorAnimator = new ColorAnimator(mKeypadViewHolder.favoriteContactTwoIcon);
        if (mKeypadViewHolder.favoriteContactThreeIcon != null)
            mFavoriteContactThreeColorAnimator = new ColorAnimator(mKeypadViewHolder.favoriteContactThreeIcon);

        if (mKeypadViewHolder.enterIcon != null)
            mEnterColorAnimator = new ColorAnimator(mKeypadViewHolder.enterIcon);
        if (mKeypadViewHolder.denyIcon != null)
            mDenyColorAnimator = new ColorAnimator(mKeypadViewHolder.denyIcon);

        if (mKeypadViewHolder.upIcon != null)
            mUpColorAnimator = new ColorAnimator(mKeypadViewHolder.upIcon);
        if (mKeypadViewHolder.downIcon != null)
            mDownColorAnimator = new ColorAnimator(mKeypadViewHolder.downIcon);
        if (mKeypadViewHolder.cameraIcon != null)
            mCameraColorAnimator = new ColorAnimator(mKeypadViewHolder.cameraIcon);
        if (mKeypadViewHolder.torchIcon != null)
            mTorchColorAnimator = new ColorAnimator(mKeypadViewHolder.torchIcon);

        if (mKeypadViewHolder.upIconOnTorch != null)
            mUpOnTorchColorAnimator = new ColorAnimator(mKeypadViewHolder.upIconOnTorch);
        if (mKeypadViewHolder.downIconOnCamera != null)
            mDownOnCameraColorAnimator = new ColorAnimator(mKeypadViewHolder.downIconOnCamera);

        if (mKeypadViewHolder.flashlightOnOnTorch != null)
            mFlashlightOnOnTorchColorAnimator = new ColorAnimator(mKeypadViewHolder.flashlightOnOnTorch);
        if (mKeypadViewHolder.flashlightOffOnTorch != null)
            mFlashlightOffOnTorchColorAnimator = new ColorAnimator(mKeypadViewHolder.flashlightOffOnTorch);
        if (mKeypadViewHolder.flashlightAutoOnTorch != null)
            mFlashlightAutoOnTorchColorAnimator = new ColorAnimator(mKeypadViewHolder.flashlightAutoOnTorch);
    }

    @Override
    public void addCoverScreenFragmentToLayout() {
        try {
            mCoverScreenFragment = getFragmentClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        if (mCoverScreenFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The fragment goes into the cover-screen container by its view id. commit() schedules
            // the transaction rather than running it, so the fragment may not be attached yet when
            // the presenter is told it was added.
            fragmentTransaction.add(mCoverScreenContainer.getId(), mCoverScreenFragment);
            fragmentTransaction.commit();
            mPresenter.onContentFragmentAddedToScreen();
        }
    }

    @Override
    public void setupCoverKeypadListeners() {
        // Must run after both addKeypad and addCoverScreenFragmentToLayout: without the holder it
        // fails, and without the fragment it attaches nothing.
        setupPressListeners();
    }

    @Override
    public void startStandbyAnimation() {
        showFavouriteContactOneButtonWithFadeIn();
        showFavouriteContactTwoButtonWithFadeIn();
        showFavouriteContactThreeButtonWithFadeIn();

        showEnterButtonWithFadeIn();
        showDenyButtonWithFadeIn();
        showCameraButtonWithFadeIn();
        showTorchButtonWithFadeIn();

        showUpButtonWithFadeIn();
        showDownButtonWithFadeIn();
        showUpOnTorchWithFadeIn();
        showDownOnCameraWithFadeIn();
    }

    @Override
    public void hideAllButtonsImmediately() {
        hideCameraButtonWithFadeOutImmediately();
        hideTorchButtonWithFadeOutImmediately();
        hideUpButtonWithFadeOutImmediately();
        hideDownButtonWithFadeOutImmediately();
        hideEnterButtonWithFadeOutImmediately();
        hideDenyButtonWithFadeOutImmediately();

        hideFavouriteContactOneButtonWithFadeOutImmediately();
        hideFavouriteContactTwoButtonWithFadeOutImmediately();
        hideFavouriteContactThreeButtonWithFadeOutImmediately();

        hideUpOnTorchImmediately();
        hideDownOnCameraImmediately();
    }

    @Override
    public void showDownOnCameraImmediately() {
        if (mKeypadViewHolder.downIconOnCamera != null && mDownOnCameraColorAnimator != null)
            mDownOnCameraColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void showDownOnCameraWithFadeIn() {
        // The view is made visible before the fade starts, so the colour change from black to
        // white can be seen.
        if (mKeypadViewHolder.downIconOnCamera != null && mDownOnCameraColorAnimator != null) {
            mKeypadViewHolder.downIconOnCamera.setVisibility(View.VISIBLE);
            mDownOnCameraColorAnimator.fadeInIconColorFromBlackToWhite();
        }
    }

    @Override
    public void hideDownOnCameraImmediately() {
        if (mKeypadViewHolder.downIconOnCamera != null && mDownOnCameraColorAnimator != null) {
            mDownOnCameraColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
        }
    }

    @Override
    public void hideDownOnCameraWithFadeOut() {
        if (mKeypadViewHolder.downIconOnCamera != null && mDownOnCameraColorAnimator != null)
            mDownOnCameraColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showUpOnTorchImmediately() {
        if (mKeypadViewHolder.upIconOnTorch != null && mUpOnTorchColorAnimator != null)
            mUpOnTorchColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void showUpOnTorchWithFadeIn() {
        if (mKeypadViewHolder.upIconOnTorch != null && mUpOnTorchColorAnimator != null) {
            mKeypadViewHolder.upIconOnTorch.setVisibility(View.VISIBLE);
            mUpOnTorchColorAnimator.fadeInIconColorFromBlackToWhite();
        }
    }

    @Override
    public void hideUpOnTorchImmediately() {
        if (mKeypadViewHolder.upIconOnTorch != null && mUpOnTorchColorAnimator != null) {
            mUpOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
        }
    }

    @Override
    public void hideUpOnTorchWithFadeOut() {
        if (mKeypadViewHolder.upIconOnTorch != null && mUpOnTorchColorAnimator != null)
            mUpOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showFlashlightOffOnTorchImmediately() {
        if (mKeypadViewHolder.flashlightOffOnTorch != null && mFlashlightOffOnTorchColorAnimator != null) {
            mKeypadViewHolder.flashlightOffOnTorch.setVisibility(View.VISIBLE);
            mFlashlightOffOnTorchColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    @Override
    public void showFlashlightAutoOnTorchImmediately() {
        if (mKeypadViewHolder.flashlightAutoOnTorch != null && mFlashlightAutoOnTorchColorAnimator != null) {
            mKeypadViewHolder.flashlightAutoOnTorch.setVisibility(View.VISIBLE);
            mFlashlightAutoOnTorchColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    @Override
    public void showFlashlightOnOnTorchImmediately() {
        if (mKeypadViewHolder.flashlightOnOnTorch != null && mFlashlightOnOnTorchColorAnimator != null) {
            mKeypadViewHolder.flashlightOnOnTorch.setVisibility(View.VISIBLE);
            mFlashlightOnOnTorchColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
        }
    }

    @Override
    public void showFlashlightOnOnTorchWithFadeIn() {
        if (mKeypadViewHolder.flashlightOnOnTorch != null && mFlashlightOnOnTorchColorAnimator != null) {
            mKeypadViewHolder.flashlightOnOnTorch.setVisibility(View.VISIBLE);
            mFlashlightOnOnTorchColorAnimator.fadeInIconColorFromBlackToWhite();
        }
    }

    @Override
    public void showFlashlightOffOnTorchWithFadeIn() {
        if (mKeypadViewHolder.flashlightOffOnTorch != null && mFlashlightOffOnTorchColorAnimator != null) {
            mKeypadViewHolder.flashlightOffOnTorch.setVisibility(View.VISIBLE);
            mFlashlightOffOnTorchColorAnimator.fadeInIconColorFromBlackToWhite();
        }
    }

    @Override
    public void showFlashlightAutoOnTorchWithFadeIn() {
        if (mKeypadViewHolder.flashlightAutoOnTorch != null && mFlashlightAutoOnTorchColorAnimator != null) {
            mKeypadViewHolder.flashlightAutoOnTorch.setVisibility(View.VISIBLE);
            mFlashlightAutoOnTorchColorAnimator.fadeInIconColorFromBlackToWhite();
        }
    }

    @Override
    public void hideFlashlightOnOnTorchImmediately() {
        if (mKeypadViewHolder.flashlightOnOnTorch != null && mFlashlightOnOnTorchColorAnimator != null)
            mFlashlightOnOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void hideFlashlightOffOnTorchImmediately() {
        if (mKeypadViewHolder.flashlightOffOnTorch != null && mFlashlightOffOnTorchColorAnimator != null)
            mFlashlightOffOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void hideFlashlightAutoOnTorchImmediately() {
        if (mKeypadViewHolder.flashlightAutoOnTorch != null && mFlashlightAutoOnTorchColorAnimator != null)
            mFlashlightAutoOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void hideFlashlightOnOnTorchWithFadeOut() {
        if (mKeypadViewHolder.flashlightOnOnTorch != null && mFlashlightOnOnTorchColorAnimator != null)
            mFlashlightOnOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void hideFlashlightOffOnTorchWithFadeOut() {
        if (mKeypadViewHolder.flashlightOffOnTorch != null && mFlashlightOffOnTorchColorAnimator != null)
            mFlashlightOffOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void hideFlashlightAutoOnTorchWithFadeOut() {
        if (mKeypadViewHolder.flashlightAutoOnTorch != null && mFlashlightAutoOnTorchColorAnimator != null)
            mFlashlightAutoOnTorchColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showTorchButtonWithFadeIn() {
        if (mKeypadViewHolder.torchIcon != null && mTorchColorAnimator != null) {
            mTorchColorAnimator.fadeInIconColorFromBlackToWhite();
        }
    }

    @Override
    public void hideTorchButtonWithFadeOut() {
        if (mKeypadViewHolder.torchIcon != null && mTorchColorAnimator != null)
            mTorchColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showTorchButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.torchIcon != null && mTorchColorAnimator != null)
            mTorchColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideTorchButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.torchIcon != null && mTorchColorAnimator != null)
            mTorchColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void showFavouriteContactOneButtonWithFadeIn() {
        if (mKeypadViewHolder.favoriteContactOneIcon != null && mFavoriteContactOneColorAnimator != null)
            mFavoriteContactOneColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideFavouriteContactOneButtonWithFadeOut() {
        if (mKeypadViewHolder.favoriteContactOneIcon != null && mFavoriteContactOneColorAnimator != null)
            mFavoriteContactOneColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showFavouriteContactOneButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.favoriteContactOneIcon != null && mFavoriteContactOneColorAnimator != null)
            mFavoriteContactOneColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideFavouriteContactOneButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.favoriteContactOneIcon != null && mFavoriteContactOneColorAnimator != null)
            mFavoriteContactOneColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void showFavouriteContactTwoButtonWithFadeIn() {
        if (mKeypadViewHolder.favoriteContactTwoIcon != null && mFavoriteContactTwoColorAnimator != null)
            mFavoriteContactTwoColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideFavouriteContactTwoButtonWithFadeOut() {
        if (mKeypadViewHolder.favoriteContactTwoIcon != null && mFavoriteContactTwoColorAnimator != null)
            mFavoriteContactTwoColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showFavouriteContactTwoButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.favoriteContactTwoIcon != null && mFavoriteContactTwoColorAnimator != null)
            mFavoriteContactTwoColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideFavouriteContactTwoButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.favoriteContactTwoIcon != null && mFavoriteContactTwoColorAnimator != null)
            mFavoriteContactTwoColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void showFavouriteContactThreeButtonWithFadeIn() {
        if (mKeypadViewHolder.favoriteContactThreeIcon != null && mFavoriteContactThreeColorAnimator != null)
            mFavoriteContactThreeColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideFavouriteContactThreeButtonWithFadeOut() {
        if (mKeypadViewHolder.favoriteContactThreeIcon != null && mFavoriteContactThreeColorAnimator != null)
            mFavoriteContactThreeColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showFavouriteContactThreeButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.favoriteContactThreeIcon != null && mFavoriteContactThreeColorAnimator != null)
            mFavoriteContactThreeColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideFavouriteContactThreeButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.favoriteContactThreeIcon != null && mFavoriteContactThreeColorAnimator != null)
            mFavoriteContactThreeColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void showEnterButtonWithFadeIn() {
        if (mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null)
            mEnterColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideEnterButtonWithFadeOut() {
        if (mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null)
            mEnterColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showEnterButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null)
            mEnterColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideEnterButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null)
            mEnterColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void makeEnterButtonBlinking() {
        if (mKeypadViewHolder.enterIcon != null && mEnterColorAnimator != null)
            mEnterColorAnimator.makeButtonIconColorBlinking(Color.WHITE, Color.BLACK, 300);
    }

    @Override
    public void showDenyButtonWithFadeIn() {
        if (mKeypadViewHolder.denyIcon != null && mDenyColorAnimator != null)
            mDenyColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideDenyButtonWithFadeOut() {
        if (mKeypadViewHolder.denyIcon != null && mDenyColorAnimator != null)
            mDenyColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showDenyButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.denyIcon != null && mDenyColorAnimator != null)
            mDenyColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideDenyButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.denyIcon != null && mDenyColorAnimator != null)
            mDenyColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void showUpButtonWithFadeIn() {
        if (mKeypadViewHolder.upIcon != null && mUpColorAnimator != null)
            mUpColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideUpButtonWithFadeOut() {
        if (mKeypadViewHolder.upIcon != null && mUpColorAnimator != null)
            mUpColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showUpButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.upIcon != null && mUpColorAnimator != null)
            mUpColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideUpButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.upIcon != null && mUpColorAnimator != null)
            mUpColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void showDownButtonWithFadeIn() {
        if (mKeypadViewHolder.downIcon != null && mDownColorAnimator != null)
            mDownColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideDownButtonWithFadeOut() {
        if (mKeypadViewHolder.downIcon != null && mDownColorAnimator != null)
            mDownColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showDownButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.downIcon != null && mDownColorAnimator != null)
            mDownColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideDownButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.downIcon != null && mDownColorAnimator != null)
            mDownColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    @Override
    public void showCameraButtonWithFadeIn() {
        if (mKeypadViewHolder.cameraIcon != null && mCameraColorAnimator != null)
            mCameraColorAnimator.fadeInIconColorFromBlackToWhite();
    }

    @Override
    public void hideCameraButtonWithFadeOut() {
        if (mKeypadViewHolder.cameraIcon != null && mCameraColorAnimator != null)
            mCameraColorAnimator.fadeOutIconColorFromWhiteToBlack();
    }

    @Override
    public void showCameraButtonWithFadeInImmediately() {
        if (mKeypadViewHolder.cameraIcon != null && mCameraColorAnimator != null)
            mCameraColorAnimator.fadeInIconColorFromBlackToWhiteImmediately();
    }

    @Override
    public void hideCameraButtonWithFadeOutImmediately() {
        if (mKeypadViewHolder.cameraIcon != null && mCameraColorAnimator != null)
            mCameraColorAnimator.fadeOutIconColorFromWhiteToBlackImmediately();
    }

    /**
     * Runs on the main thread, so calling finish() here is allowed. Any status whose
     * isCoverOnAndEnabled() is false closes the activity; a status of true does nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CoverStatus coverStatus) {
        if (!coverStatus.isCoverOnAndEnabled()) {
            finish();
        }
    }

    /**
     * Set by the camera key's long-click listener, then read and cleared on ACTION_UP. This lets a
     * release after a long press be reported as a release instead of as a click.
     */
    private boolean isCameraLongPress = false;

    /**
     * The whole listener block is skipped when the fragment is null, but onSetupFinished is still
     * called at the end. For every key except camera, the action fires on ACTION_DOWN: first a
     * vibration, then the NFC check, then the fragment presenter, and the activity presenter only
     * if the fragment presenter returns false.
     */
    private void setupPressListeners() {
        if (mCoverScreenFragment != null) {
            if (mKeypadViewHolder.favoriteContactOneTouchArea != null)
                mKeypadViewHolder.favoriteContactOneTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Only ACTION_DOWN returns true, which consumes the press. Moves and
                        // releases fall through with false.
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "FavoriteContactOne pressed");
                                ret = true;

                                onKeyClick();
                                // While the NFC message flag is set, the press still vibrates but
                                // reaches neither presenter.
                                if (showEnableNfcAdapterMessage)
                                    break;
                                // The fragment presenter gets first refusal. For example, if it
                                // returns true for this contact, the activity presenter never
                                // hears of the press; if it returns false, the activity presenter
                                // handles it.
                                if (!mCoverScreenFragment.getPresenter().onFavoriteContactOnePressed())
                                    mPresenter.onFavoriteContactOnePressed();
                                break;
                        }
                        return ret;
                    }
                });
            if (mKeypadViewHolder.favoriteContactTwoTouchArea != null)
                mKeypadViewHolder.favoriteContactTwoTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "FavoriteContactTwo pressed");
                                ret = true;

                                onKeyClick();
                                if (showEnableNfcAdapterMessage)
                                    break;
                                if (!mCoverScreenFragment.getPresenter().onFavoriteContactTwoPressed())
                                    mPresenter.onFavoriteContactTwoPressed();
                                break;
                        }
                        return ret;
                    }
                });
            if (mKeypadViewHolder.favoriteContactThreeTouchArea != null)
                mKeypadViewHolder.favoriteContactThreeTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "FavoriteContactThree pressed");
                                ret = true;

                                onKeyClick();
                                if (showEnableNfcAdapterMessage)
                                    break;
                                if (!mCoverScreenFragment.getPresenter().onFavoriteContactThreePressed())
                                    mPresenter.onFavoriteContactThreePressed();
                                break;
                        }
                        return ret;
                    }
                });

            if (mKeypadViewHolder.enterTouchArea != null)
                mKeypadViewHolder.enterTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "Enter pressed");
                                ret = true;

                                onKeyClick();
                                // The enter key is the only key with its own action while the NFC
                                // flag is set. It opens the system NFC settings screen and closes
                                // this activity instead of going to either presenter.
                                if (showEnableNfcAdapterMessage) {
                                    // If NFC adapter is disabled -- show system default NFC settings
                                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                    startActivity(intent);
                                    finish();
                                    break;
                                }
                                if (!mCoverScreenFragment.getPresenter().onEnterPressed())
                                    mPresenter.onEnterPressed();
                                break;
                        }
                        return ret;
                    }
                });

            if (mKeypadViewHolder.denyTouchArea != null)
                mKeypadViewHolder.denyTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "Deny pressed");
                                ret = true;

                                onKeyClick();
                                if (showEnableNfcAdapterMessage)
                                    break;
                                if (!mCoverScreenFragment.getPresenter().onDenyPressed())
                                    mPresenter.onDenyPressed();
                                break;
                        }
                        return ret;
                    }
                });

            if (mKeypadViewHolder.upTouchArea != null)
                mKeypadViewHolder.upTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "Up pressed");
                                ret = true;

                                onKeyClick();
                                if (showEnableNfcAdapterMessage)
                                    break;
                                if (!mCoverScreenFragment.getPresenter().onUpPressed())
                                    mPresenter.onUpPressed();
                                break;
                        }
                        return ret;
                    }
                });

            if (mKeypadViewHolder.downTouchArea != null)
                mKeypadViewHolder.downTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "Down pressed");
                                ret = true;

                                onKeyClick();
                                if (showEnableNfcAdapterMessage)
                                    break;
                                if (!mCoverScreenFragment.getPresenter().onDownPressed())
                                    mPresenter.onDownPressed();
                                break;
                        }
                        return ret;
                    }
                });

            if (mKeypadViewHolder.cameraTouchArea != null) {
                // The camera key works differently from the other keys: ACTION_DOWN only vibrates,
                // and the action is decided on ACTION_UP. That lets a short tap and a long press
                // lead to different calls.
                mKeypadViewHolder.cameraTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                onKeyClick();
                                break;

                            case MotionEvent.ACTION_UP:
                                // For a long press, the long-click listener first sets the flag
                                // and reports onCameraLongPress. The release then clears the flag
                                // and reports onCameraLongPressReleased, and no click is sent.
                                if (isCameraLongPress) {
                                    isCameraLongPress = false;
                                    if (!mCoverScreenFragment.getPresenter().onCameraLongPressReleased())
                                        mPresenter.onCameraLongPressReleased();
                                    break;
                                }
                                // For a short tap, the flag is still false, so the release is
                                // reported as onCameraClicked, unless the NFC flag blocks it. The
                                // long-press path above does not check the NFC flag.
                                isCameraLongPress = false;
                                if (showEnableNfcAdapterMessage)
                                    break;
                                if (!mCoverScreenFragment.getPresenter().onCameraClicked())
                                    mPresenter.onCameraClicked();
                                break;
                        }
                        return false; // need to propagate further to make onLongClick() event work as expected
                    }
                });

                // Returning true consumes the long click. The flag is set before the presenters
                // are called, so the ACTION_UP that follows takes the release path.
                mKeypadViewHolder.cameraTouchArea.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        isCameraLongPress = true;
                        if (!mCoverScreenFragment.getPresenter().onCameraLongPress())
                            mPresenter.onCameraLongPress();
                        return true;
                    }
                });
            }

            if (mKeypadViewHolder.torchTouchArea != null)
                mKeypadViewHolder.torchTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.d(TAG, "Torch pressed");
                                ret = true;

                                onKeyClick();
                                if (showEnableNfcAdapterMessage)
                                    break;
                                if (!mCoverScreenFragment.getPresenter().onTorchPressed())
                                    mPresenter.onTorchPressed();
                                break;
                        }
                        return ret;
                    }
                });
        }

        // Called even when no listener was attached because the fragment was null, so the
        // presenter is always told that setup has ended.
        mPresenter.onSetupFinished();
    }

    /**
     * The single place every key press passes through for feedback. Currently it only vibrates.
     */
    private void onKeyClick() {
        vibrateOnClick();
    }

    private void vibrateOnClick() {
        if (mVibrator != null) {
            // On API 26 and later, the 45 ms buzz is built as a one-shot VibrationEffect at the
            // default amplitude. Older releases use the plain vibrate call with the same 45 ms
            // length.
            if (Build.VERSION.SDK_INT >= 26) {
                mVibrator.vibrate(VibrationEffect.createOneShot(45, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                mVibrator.vibrate(45);
            }
        }
    }

    private void ensureActivityRunOverLockScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passing the same bits as both value and mask sets exactly these three flags and leaves
        // every other window flag as it was. Together they make the window full screen, show it
        // above the lock screen and wake the screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    private void ensureFullBrightness() {
        // screenBrightness is a fraction from 0 to 1, so 0.6f asks for 60% brightness. The value
        // overrides the user's brightness setting only while this window is in front.
        WindowManager.LayoutParams ly = getWindow().getAttributes();
        ly.screenBrightness = 0.6f;
        getWindow().setAttributes(ly);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing 0 for both animations turns off the activity transition, so the cover screen
        // appears without a slide or fade. onPause does the same.
        overridePendingTransition(0, 0);
        mPresenter.onResume();

        checkNfcAdapter();
    }

    private void checkNfcAdapter() {
    }

    /**
     * Read on every key press. When true, all keys vibrate but skip both presenters, except that
     * enter opens the NFC settings, and a camera long press is still reported.
     */
    boolean showEnableNfcAdapterMessage = false;

    @Override
    public Resources getResources() {
        // Resource lookups go to the application's Resources whenever SApp.getApplication()
        // returns non-null. Otherwise they fall back to the activity's own resources.
        return SApp.getApplication() != null ? SApp.getApplication().getResources() : super.getResources();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before super.onPause(), while the activity is still in its
        // resumed state.
        mPresenter.onPause();
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // After this line, CoverStatus events are no longer delivered, so the cover closing while
        // the activity is stopped is only noticed when the sticky event comes back on the next
        // onStart.
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Each animator is released with a null check, because only the icons present in the
        // keypad ever got one. The presenter and the interactor are released before
        // super.onDestroy().
        if (mFavoriteContactOneColorAnimator != null)
            mFavoriteContactOneColorAnimator.onDestroy();
        if (mFavoriteContactTwoColorAnimator != null)
            mFavoriteContactTwoColorAnimator.onDestroy();
        if (mFavoriteContactThreeColorAnimator != null)
            mFavoriteContactThreeColorAnimator.onDestroy();
        if (mEnterColorAnimator != null)
            mEnterColorAnimator.onDestroy();
        if (mDenyColorAnimator != null)
            mDenyColorAnimator.onDestroy();
        if (mUpColorAnimator != null)
            mUpColorAnimator.onDestroy();
        if (mDownColorAnimator != null)
            mDownColorAnimator.onDestroy();
        if (mCameraColorAnimator != null)
            mCameraColorAnimator.onDestroy();
        if (mTorchColorAnimator != null)
            mTorchColorAnimator.onDestroy();
        if (mUpOnTorchColorAnimator != null)
            mUpOnTorchColorAnimator.onDestroy();
        if (mDownOnCameraColorAnimator != null)
            mDownOnCameraColorAnimator.onDestroy();
        if (mFlashlightOnOnTorchColorAnimator != null)
            mFlashlightOnOnTorchColorAnimator.onDestroy();
        if (mFlashlightOffOnTorchColorAnimator != null)
            mFlashlightOffOnTorchColorAnimator.onDestroy();
        if (mFlashlightAutoOnTorchColorAnimator != null)
            mFlashlightAutoOnTorchColorAnimator.onDestroy();
        if (mHandsFreeOnOnTorchColorAnimator != null)
            mHandsFreeOnOnTorchColorAnimator.onDestroy();
        if (mHandsFreeOffOnTorchColorAnimator != null)
            mHandsFreeOffOnTorchColorAnimator.onDestroy();

        mPresenter.onDestroy();
        mCoverDataInteractor.onDestroy();
        super.onDestroy();
    }

    /**
     * An empty body swallows the back key, so the cover screen cannot be dismissed with back.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is reported as handled, and because of the short-circuit, super.onKeyDown
        // is not called for it. Every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_MENU ||
                super.onKeyDown(keyCode, event);
    }

    @Override
    public void showError(final String message) {
    }

    @Override
    public void showInfoMessage(final String message) {
    }

    @Override
    public BaseFragment getCoverScreenFragment() {
        return mCoverScreenFragment;
    }
}
