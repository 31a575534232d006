package com.vallalor.smartcoverlib.base.activity;

import android.view.View;

import com.vallalor.smartcoverlib.base.data.CoverTypeInteractor;
import com.vallalor.smartcoverlib.base.fragment.BaseFragment;
import com.vallalor.smartcoverlib.base.fragment.BaseFragmentContract;
import com.vallalor.smartcoverlib.base.fragment.BaseFragmentPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A cover screen on the cover library: its presenter records the keys it gets; the fragment's
 * presenter takes the up key itself.
 */
public class CoverScreenActivity extends BaseActivity {

    final List<String> keys = new ArrayList<>();

    @Override
    protected Class<? extends BaseFragment> getFragmentClass() {
        return ScreenFragment.class;
    }

    @Override
    public BaseActivityPresenter instantiatePresenter() {
        return new BaseActivityPresenter(this, new BaseActivityInteractor() {
            @Override
            public void onDestroy() {
            }
        }, new CoverTypeInteractor(this)) {
            public void onResume() {}
            public void onPause() {}
            public void onFavoriteContactOnePressed() { keys.add("favourite1"); }
            public void onFavoriteContactTwoPressed() { keys.add("favourite2"); }
            public void onFavoriteContactThreePressed() { keys.add("favourite3"); }
            public void onEnterPressed() { keys.add("enter"); }
            public void onDenyPressed() { keys.add("deny"); }
            public void onUpPressed() { keys.add("up"); }
            public void onDownPressed() { keys.add("down"); }
            public void onCameraClicked() { keys.add("camera"); }
            public void onCameraLongPress() { keys.add("cameraLong"); }
            public void onCameraLongPressReleased() { keys.add("cameraReleased"); }
            public void onTorchPressed() { keys.add("torch"); }
        };
    }

    public static class ScreenFragment extends BaseFragment implements BaseFragmentContract.View {
        @Override
        public void setupPresenter() {
            mPresenter = new BaseFragmentPresenter(this, null) {
                @Override
                public boolean onUpPressed() {
                    return true;
                }
            };
        }

        @Override
        public int getLayoutResourceId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void bindView(View view) {
        }

        @Override
        public void showEnableNfcScreen() {
        }
    }
}
