package com.vallalor.smartcoverlib.base.activity;

import com.vallalor.smartcoverlib.base.data.CoverDataUtil;
import com.vallalor.smartcoverlib.base.data.CoverTypeInteractor;

/**
 * Builds a cover screen in order: the main cover layout for this phone model, the cover-screen
 * fragment, the keypad of the selected cover, the keypad listeners and at last the standby
 * animation. Subclasses handle the key presses and the resume/pause steps.
 */
public abstract class BaseActivityPresenter implements BaseActivityContract.Presenter {

    protected BaseActivityContract.View mView;
    private BaseActivityInteractor mInteractor;
    private CoverTypeInteractor mCoverTypeInteractor;

    public BaseActivityPresenter(BaseActivityContract.View view, BaseActivityInteractor interactor, CoverTypeInteractor coverTypeInteractor) {
        this.mView = view;
        this.mInteractor = interactor;
        this.mCoverTypeInteractor = coverTypeInteractor;
    }

    @Override
    public void onCreate() {
        mView.setView(CoverDataUtil.getCoverModeMainLayoutId());
    }

    @Override
    public void onViewCreated() {
        mView.addCoverScreenFragmentToLayout();
        mView.addKeypad(CoverDataUtil.getKeypadLayoutId(mCoverTypeInteractor.loadSelectedCoverTypeSynchronous()));
    }

    @Override
    public void onContentFragmentAddedToScreen() {
    }

    @Override
    public void onKeypadAdded() {
        mView.setupCoverKeypadListeners();
    }

    @Override
    public void onSetupFinished() {
        mView.startStandbyAnimation();
    }

    /**
     * Releases the interactors once; a second call (a subclass's onDestroy and the activity's
     * both reach here) does nothing.
     */
    @Override
    public void onDestroy() {
        if (mInteractor != null) {
            mInteractor.onDestroy();
            mInteractor = null;
        }
        if (mCoverTypeInteractor != null) {
            mCoverTypeInteractor.onDestroy();
            mCoverTypeInteractor = null;
        }
    }
}
