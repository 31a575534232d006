/*
 * Gives cover-screen fragment presenters a base that holds the view and interactor passed in, with
 * all eleven key callbacks of BaseFragmentContract.Presenter answering false.
 */
package com.vallalor.smartcoverlib.base.fragment;

/**
 * Handles no key by default, so every press goes on to the activity's presenter; subclasses
 * return true for the keys they take.
 */
public abstract class BaseFragmentPresenter implements BaseFragmentContract.Presenter {

    /**
     * Protected so subclasses reach the view and interactor directly; the constructor stores both
     * as given, null included, with no check.
     */
    protected BaseFragmentContract.View mView;
    protected BaseFragmentInteractor mInteractor;

    public BaseFragmentPresenter(BaseFragmentContract.View view, BaseFragmentInteractor interactor) {
        this.mView = view;
        this.mInteractor = interactor;
    }

    @Override
    public boolean onFavoriteContactOnePressed() {
        return false;
    }

    @Override
    public boolean onFavoriteContactTwoPressed() {
        return false;
    }

    @Override
    public boolean onFavoriteContactThreePressed() {
        return false;
    }

    @Override
    public boolean onEnterPressed() {
        return false;
    }

    @Override
    public boolean onDenyPressed() {
        return false;
    }

    @Override
    public boolean onUpPressed() {
        return false;
    }

    @Override
    public boolean onDownPressed() {
        return false;
    }

    @Override
    public boolean onCameraClicked() {
        return false;
    }

    /**
     * The long press and its release are answered separately, so a subclass may take one and pass
     * on the other.
     */
    @Override
    public boolean onCameraLongPress() {
        return false;
    }

    @Override
    public boolean onCameraLongPressReleased() {
        return false;
    }

    @Override
    public boolean onTorchPressed() {
        return false;
    }
}
