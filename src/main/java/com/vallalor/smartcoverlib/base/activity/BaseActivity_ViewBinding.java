/*
 * Sets BaseActivity's cover-screen and keypad container fields by looking up their ids in a view
 * tree, and clears them again in unbind. The one-argument constructor searches the whole window
 * from its decor view. unbind nulls the stored target first, so a second call throws rather than
 * clearing twice.
 */
package com.vallalor.smartcoverlib.base.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallalor.smartcoverlib.R;

/**
 * Binds BaseActivity's two cover containers from its content view, for ButterKnife.bind(this) in
 * setView. Both are required: a cover main layout without them fails the bind.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Throws, with this description in the message, when the id is missing from source or its view
    // is not a LinearLayout.
    target.mCoverScreenContainer = Utils.findRequiredViewAsType(source, R.id.ll_cover_screen_fragment, "field 'mCoverScreenContainer'", LinearLayout.class);
    target.mKeypadLayoutContainer = Utils.findRequiredViewAsType(source, R.id.ll_keypad, "field 'mKeypadLayoutContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoverScreenContainer = null;
    target.mKeypadLayoutContainer = null;
  }
}
