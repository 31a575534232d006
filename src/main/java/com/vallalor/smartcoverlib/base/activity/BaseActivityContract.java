/*
 * Pairs the cover activity with its presenter and interactor through callbacks that
 * BaseActivityPresenter drives in a fixed order: onCreate calls setView with the main cover layout
 * id, onViewCreated adds the cover-screen fragment and then the keypad of the selected cover,
 * onKeypadAdded sets the keypad listeners and onSetupFinished starts the standby animation. Torch,
 * the three favourite contacts, enter, deny, up, down and camera each have four show and hide
 * methods, two of them with Immediately in the name. The torch also has separate off, auto and on
 * flashlight icons.
 */
package com.vallalor.smartcoverlib.base.activity;

import com.vallalor.smartcoverlib.base.fragment.BaseFragment;

/**
 * Contract of a cover screen: the activity (View) owns the cover layout, the cover-screen
 * fragment and the keypad icons; the presenter builds the screen step by step and gets the key
 * presses the cover-screen fragment's presenter leaves unhandled.
 */
public interface BaseActivityContract {

    interface View {
        /**
         * BaseActivityPresenter passes the main layout id from CoverDataUtil here; the fragment
         * and keypad are added only after this, in onViewCreated.
         */
        void setView(int layoutId);

        /**
         * Takes a keypad layout id, which BaseActivityPresenter looks up from the selected cover
         * type through CoverDataUtil; it is called right after the fragment is added.
         */
        void addKeypad(int keypadLayoutId);

        void addCoverScreenFragmentToLayout();

        /**
         * Called from onKeypadAdded in BaseActivityPresenter, so the listeners go onto the keypad
         * added by the previous step.
         */
        void setupCoverKeypadListeners();

        void startStandbyAnimation();

        void hideAllButtonsImmediately();

        void showDownOnCameraImmediately();

        void showDownOnCameraWithFadeIn();

        void hideDownOnCameraImmediately();

        void hideDownOnCameraWithFadeOut();

        void showUpOnTorchImmediately();

        void showUpOnTorchWithFadeIn();

        void hideUpOnTorchImmediately();

        void hideUpOnTorchWithFadeOut();

        void showFlashlightOffOnTorchImmediately();

        void showFlashlightAutoOnTorchImmediately();

        void showFlashlightOnOnTorchImmediately();

        void showFlashlightOnOnTorchWithFadeIn();

        void showFlashlightOffOnTorchWithFadeIn();

        void showFlashlightAutoOnTorchWithFadeIn();

        void hideFlashlightOnOnTorchImmediately();

        void hideFlashlightOffOnTorchImmediately();

        void hideFlashlightAutoOnTorchImmediately();

        void hideFlashlightOnOnTorchWithFadeOut();

        void hideFlashlightOffOnTorchWithFadeOut();

        void hideFlashlightAutoOnTorchWithFadeOut();

        void showTorchButtonWithFadeIn();

        void hideTorchButtonWithFadeOut();

        void showTorchButtonWithFadeInImmediately();

        void hideTorchButtonWithFadeOutImmediately();

        void showFavouriteContactOneButtonWithFadeIn();

        void hideFavouriteContactOneButtonWithFadeOut();

        void showFavouriteContactOneButtonWithFadeInImmediately();

        void hideFavouriteContactOneButtonWithFadeOutImmediately();

        void showFavouriteContactTwoButtonWithFadeIn();

        void hideFavouriteContactTwoButtonWithFadeOut();

        void showFavouriteContactTwoButtonWithFadeInImmediately();

        void hideFavouriteContactTwoButtonWithFadeOutImmediately();

        void showFavouriteContactThreeButtonWithFadeIn();

        void hideFavouriteContactThreeButtonWithFadeOut();

        void showFavouriteContactThreeButtonWithFadeInImmediately();

        void hideFavouriteContactThreeButtonWithFadeOutImmediately();

        void showEnterButtonWithFadeIn();

        void hideEnterButtonWithFadeOut();

        void showEnterButtonWithFadeInImmediately();

        void hideEnterButtonWithFadeOutImmediately();

        void makeEnterButtonBlinking();

        void showDenyButtonWithFadeIn();

        void hideDenyButtonWithFadeOut();

        void showDenyButtonWithFadeInImmediately();

        void hideDenyButtonWithFadeOutImmediately();

        void showUpButtonWithFadeIn();

        void hideUpButtonWithFadeOut();

        void showUpButtonWithFadeInImmediately();

        void hideUpButtonWithFadeOutImmediately();

        void showDownButtonWithFadeIn();

        void hideDownButtonWithFadeOut();

        void showDownButtonWithFadeInImmediately();

        void hideDownButtonWithFadeOutImmediately();

        void showCameraButtonWithFadeIn();

        void hideCameraButtonWithFadeOut();

        void showCameraButtonWithFadeInImmediately();

        void hideCameraButtonWithFadeOutImmediately();

        void showError(String message);

        void showInfoMessage(String message);

        /**
         * Its getPresenter gives the fragment presenter whose boolean key callbacks come before
         * this contract's Presenter.
         */
        BaseFragment getCoverScreenFragment();
    }

    interface Presenter {
        void onCreate();

        void onViewCreated();

        void onContentFragmentAddedToScreen();

        void onKeypadAdded();

        void onSetupFinished();

        void onResume();

        void onPause();

        void onDestroy();

        void onFavoriteContactOnePressed();

        void onFavoriteContactTwoPressed();

        void onFavoriteContactThreePressed();

        void onEnterPressed();

        void onDenyPressed();

        void onUpPressed();

        void onDownPressed();

        /**
         * Camera has three callbacks, a click, the start of a long press and its release, so a
         * held key can be followed from start to end.
         */
        void onCameraClicked();

        void onCameraLongPress();

        void onCameraLongPressReleased();

        void onTorchPressed();
    }

    interface Interactor {
        /**
         * BaseActivityPresenter calls this at most once per interactor and then drops its
         * reference.
         */
        void onDestroy();
    }
}
