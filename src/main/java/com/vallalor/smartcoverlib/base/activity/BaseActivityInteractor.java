package com.vallalor.smartcoverlib.base.activity;

/**
 * Base of a cover screen's data side; subclasses release what they hold in onDestroy.
 */
public abstract class BaseActivityInteractor implements BaseActivityContract.Interactor {

    public BaseActivityInteractor() {
    }
}
