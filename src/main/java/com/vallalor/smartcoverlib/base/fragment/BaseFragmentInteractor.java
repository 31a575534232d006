package com.vallalor.smartcoverlib.base.fragment;

/**
 * Base of a cover-screen fragment's data side.
 */
public abstract class BaseFragmentInteractor implements BaseFragmentContract.Interactor {

    public BaseFragmentInteractor() {
    }
}
