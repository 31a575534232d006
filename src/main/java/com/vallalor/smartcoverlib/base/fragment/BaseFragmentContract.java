package com.vallalor.smartcoverlib.base.fragment;

/**
 * Contract of the fragment shown on the cover screen. Its presenter gets each key press first and
 * returns true when it handled it, so the activity's presenter is skipped.
 */
public interface BaseFragmentContract {

    interface View {
        void showEnableNfcScreen();
    }

    interface Presenter {
        boolean onFavoriteContactOnePressed();

        boolean onFavoriteContactTwoPressed();

        boolean onFavoriteContactThreePressed();

        boolean onEnterPressed();

        boolean onDenyPressed();

        boolean onUpPressed();

        boolean onDownPressed();

        boolean onCameraClicked();

        boolean onCameraLongPress();

        boolean onCameraLongPressReleased();

        boolean onTorchPressed();
    }

    interface Interactor {
    }
}
