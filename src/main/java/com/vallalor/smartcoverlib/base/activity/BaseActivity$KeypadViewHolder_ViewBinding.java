/*
 * Binds the views of an inflated keypad layout into the fields of a BaseActivity.KeypadViewHolder,
 * and clears those fields again on request. The constructor looks up every view by id under the
 * given source view. Each lookup is optional, so a keypad layout that lacks an id leaves the
 * matching field null instead of failing. unbind() releases the holder and nulls every field it
 * filled, and it may only succeed once per binding.
 */
package com.vallalor.smartcoverlib.base.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallalor.smartcoverlib.R;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;

/**
 * Holds on to the filled holder so that unbind() can later clear the same fields.
 * BaseActivity.addKeypad creates one of these through ButterKnife.bind(holder, keypadLayout).
 */
public class BaseActivity$KeypadViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder that was filled. It is non-null from construction until the first unbind(), and
   * that null state is how a repeated unbind() is detected.
   */
  private BaseActivity.KeypadViewHolder target;

  /**
   * Must run on the UI thread, because it walks the view tree of source. Source is expected to be
   * the root of the inflated keypad layout, so the ids are only searched for inside the keypad.
   */
  @UiThread
  public BaseActivity$KeypadViewHolder_ViewBinding(BaseActivity.KeypadViewHolder target, View source) {
    this.target = target;

    // The quoted text names the target field for the library's error messages. A missing id yields
    // null here rather than an exception, and that is why every icon field in the holder is
    // @Nullable.
    target.favoriteContactOneVerticalBarIcon = Utils.findOptionalViewAsType(source, R.id.vmv_favorites_contact_one_vertical_bar, "field 'favoriteContactOneVerticalBarIcon'", VectorMasterView.class);
    target.favoriteContactTwoVerticalBarIcon = Utils.findOptionalViewAsType(source, R.id.vmv_favorites_contact_two_vertical_bar, "field 'favoriteContactTwoVerticalBarIcon'", VectorMasterView.class);
    target.favoriteContactThreeVerticalBarIcon = Utils.findOptionalViewAsType(source, R.id.vmv_favorites_contact_three_vertical_bar, "field 'favoriteContactThreeVerticalBarIcon'", VectorMasterView.class);
    target.favoriteContactOneIcon = Utils.findOptionalViewAsType(source, R.id.vmv_favorites_contact_one, "field 'favoriteContactOneIcon'", VectorMasterView.class);
    target.favoriteContactTwoIcon = Utils.findOptionalViewAsType(source, R.id.vmv_favorites_contact_two, "field 'favoriteContactTwoIcon'", VectorMasterView.class);
    target.favoriteContactThreeIcon = Utils.findOptionalViewAsType(source, R.id.vmv_favorites_contact_three, "field 'favoriteContactThreeIcon'", VectorMasterView.class);
    target.enterIcon = Utils.findOptionalViewAsType(source, R.id.vmv_answer_call, "field 'enterIcon'", VectorMasterView.class);
    target.denyIcon = Utils.findOptionalViewAsType(source, R.id.vmv_deny_call, "field 'denyIcon'", VectorMasterView.class);
    target.upIcon = Utils.findOptionalViewAsType(source, R.id.vmv_up, "field 'upIcon'", VectorMasterView.class);
    target.downIcon = Utils.findOptionalViewAsType(source, R.id.vmv_down, "field 'downIcon'", VectorMasterView.class);
    target.cameraIcon = Utils.findOptionalViewAsType(source, R.id.vmv_camera, "field 'cameraIcon'", VectorMasterView.class);
    target.torchIcon = Utils.findOptionalViewAsType(source, R.id.vmv_torch, "field 'torchIcon'", VectorMasterView.class);
    target.upIconOnTorch = Utils.findOptionalViewAsType(source, R.id.vmv_up_on_torch, "field 'upIconOnTorch'", VectorMasterView.class);
    target.downIconOnCamera = Utils.findOptionalViewAsType(source, R.id.vmv_down_on_camera, "field 'downIconOnCamera'", VectorMasterView.class);
    target.flashlightOnOnTorch = Utils.findOptionalViewAsType(source, R.id.vmv_flashlight_on_on_torch, "field 'flashlightOnOnTorch'", VectorMasterView.class);
    target.flashlightOffOnTorch = Utils.findOptionalViewAsType(source, R.id.vmv_flashlight_off_on_torch, "field 'flashlightOffOnTorch'", VectorMasterView.class);
    target.flashlightAutoOnTorch = Utils.findOptionalViewAsType(source, R.id.vmv_flashlight_auto_on_torch, "field 'flashlightAutoOnTorch'", VectorMasterView.class);
    // The touch areas are plain Views, so findViewById is used directly with no cast. A null
    // result here means BaseActivity attaches no touch listener for that key.
    target.favoriteContactOneTouchArea = source.findViewById(R.id.vw_favorite_contact_one_touch_area);
    target.favoriteContactTwoTouchArea = source.findViewById(R.id.vw_favorite_contact_two_touch_area);
    target.favoriteContactThreeTouchArea = source.findViewById(R.id.vw_favorite_contact_three_touch_area);
    target.enterTouchArea = source.findViewById(R.id.vw_answer_call_touch_area);
    target.denyTouchArea = source.findViewById(R.id.vw_deny_call_touch_area);
    target.cameraTouchArea = source.findViewById(R.id.vw_camera_touch_area);
    target.torchTouchArea = source.findViewById(R.id.vw_torch_touch_area);
    target.upTouchArea = source.findViewById(R.id.vw_up_touch_area);
    target.downTouchArea = source.findViewById(R.id.vw_down_touch_area);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The holder is copied to a local and the field is cleared before any view is released, so a
    // second call sees null and throws instead of running the clean-up twice.
    BaseActivity.KeypadViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the keypad views, so a holder that
    // outlives the layout does not keep those views in memory.
    target.favoriteContactOneVerticalBarIcon = null;
    target.favoriteContactTwoVerticalBarIcon = null;
    target.favoriteContactThreeVerticalBarIcon = null;
    target.favoriteContactOneIcon = null;
    target.favoriteContactTwoIcon = null;
    target.favoriteContactThreeIcon = null;
    target.enterIcon = null;
    target.denyIcon = null;
    target.upIcon = null;
    target.downIcon = null;
    target.cameraIcon = null;
    target.torchIcon = null;
    target.upIconOnTorch = null;
    target.downIconOnCamera = null;
    target.flashlightOnOnTorch = null;
    target.flashlightOffOnTorch = null;
    target.flashlightAutoOnTorch = null;
    target.favoriteContactOneTouchArea = null;
    target.favoriteContactTwoTouchArea = null;
    target.favoriteContactThreeTouchArea = null;
    target.enterTouchArea = null;
    target.denyTouchArea = null;
    target.cameraTouchArea = null;
    target.torchTouchArea = null;
    target.upTouchArea = null;
    target.downTouchArea = null;
  }
}
