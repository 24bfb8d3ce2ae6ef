/*
 * Holds typed references to the views of the finished duty item layout and to an optional
 * DutyHistoryViewModel. It also offers static factories that either inflate
 * R.layout.finished_duty_item_1 or attach to a view that is already inflated. Each inflate and
 * bind overload goes to ViewDataBinding.inflateInternal or bind, and uses DataBindingUtil's
 * default component when the caller passes none. The library creates the concrete subclass, which
 * fills the final view fields through the protected constructor. Callers assign the view model
 * through the abstract setViewModel, which stores it in mViewModel and schedules a view refresh.
 */
package com.lanbebex.app.carzonrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.dutyhistory.DutyHistoryViewModel;

public abstract class FinishedDutyItem1Binding extends ViewDataBinding {
  @NonNull
  public final TextView bookingClientCarCategory;

  @NonNull
  public final LinearLayout concernLayout;

  @NonNull
  public final TextView dutySlipNumberText;

  @NonNull
  public final TextView dutySlipStatusText;

  @NonNull
  public final LinearLayout garageToGarageLayout;

  @NonNull
  public final TextView garageToGarageText;

  @NonNull
  public final TextView pickUpDateTimeText;

  @NonNull
  public final TextView raiseConcern;

  @NonNull
  public final TextView receiptUploadedText;

  @NonNull
  public final TextView revenueSharing;

  @NonNull
  public final LinearLayout revenueSharingLayout;

  @NonNull
  public final TextView totalCostStr;

  @NonNull
  public final TextView travelDistanceTimeText;

  @NonNull
  public final LinearLayout tripFarLayout;

  /**
   * Written only by the subclass's setViewModel, so it is null until a view model is assigned, and
   * getViewModel can return null.
   */
  @Bindable
  protected DutyHistoryViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks, seven in
   * FinishedDutyItem1BindingImpl. The view arguments arrive already resolved from the layout, so
   * their order must match the subclass's super call exactly.
   */
  protected FinishedDutyItem1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bookingClientCarCategory, LinearLayout concernLayout, TextView dutySlipNumberText,
      TextView dutySlipStatusText, LinearLayout garageToGarageLayout,
      TextView garageToGarageText, TextView pickUpDateTimeText, TextView raiseConcern,
      TextView receiptUploadedText, TextView revenueSharing, LinearLayout revenueSharingLayout,
      TextView totalCostStr, TextView travelDistanceTimeText, LinearLayout tripFarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookingClientCarCategory = bookingClientCarCategory;
    this.concernLayout = concernLayout;
    this.dutySlipNumberText = dutySlipNumberText;
    this.dutySlipStatusText = dutySlipStatusText;
    this.garageToGarageLayout = garageToGarageLayout;
    this.garageToGarageText = garageToGarageText;
    this.pickUpDateTimeText = pickUpDateTimeText;
    this.raiseConcern = raiseConcern;
    this.receiptUploadedText = receiptUploadedText;
    this.revenueSharing = revenueSharing;
    this.revenueSharingLayout = revenueSharingLayout;
    this.totalCostStr = totalCostStr;
    this.travelDistanceTimeText = travelDistanceTimeText;
    this.tripFarLayout = tripFarLayout;
  }

  /**
   * The implementation stores the value and requests a rebind. Passing null is allowed: the next
   * rebind then clears the texts and hides the loading-driven layout.
   */
  public abstract void setViewModel(@Nullable DutyHistoryViewModel viewModel);

  @Nullable
  public DutyHistoryViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FinishedDutyItem1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component. attachToRoot keeps its LayoutInflater meaning: when
    // true, the inflated card is added to root, otherwise root only provides layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FinishedDutyItem1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FinishedDutyItem1Binding>inflateInternal(inflater, R.layout.finished_duty_item_1, root, attachToRoot, component);
  }

  @NonNull
  public static FinishedDutyItem1Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FinishedDutyItem1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FinishedDutyItem1Binding>inflateInternal(inflater, R.layout.finished_duty_item_1, null, false, component);
  }

  public static FinishedDutyItem1Binding bind(@NonNull View view) {
    // The view must come from finished_duty_item_1, because the cast below relies on the binding
    // the library creates for that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FinishedDutyItem1Binding bind(@NonNull View view, @Nullable Object component) {
    return (FinishedDutyItem1Binding)bind(component, view, R.layout.finished_duty_item_1);
  }
}
