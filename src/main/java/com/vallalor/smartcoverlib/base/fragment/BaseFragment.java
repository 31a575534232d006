package com.vallalor.smartcoverlib.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragment a cover screen shows above its keypad. The activity creates it through the public
 * no-argument constructor; the presenter is set up in onCreate, the view is inflated from
 * getLayoutResourceId and handed to bindView.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseFragmentContract.Presenter mPresenter;

    public BaseFragment() {
    }

    public abstract void setupPresenter();

    public abstract int getLayoutResourceId();

    public abstract void bindView(View view);

    public BaseFragmentContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        bindView(view);
        return view;
    }
}
