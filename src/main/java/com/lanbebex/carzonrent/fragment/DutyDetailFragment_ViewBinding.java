/*
 * Assigns DutyDetailFragment's dutyRemark field from the inflated view in the constructor and sets
 * it back to null in unbind, which throws if called a second time.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class DutyDetailFragment_ViewBinding implements Unbinder {
  private DutyDetailFragment target;

  @UiThread
  public DutyDetailFragment_ViewBinding(DutyDetailFragment target, View source) {
    this.target = target;

    // The lookup fails at bind time if the layout has no TextView with this id.
    target.dutyRemark = Utils.findRequiredViewAsType(source, R.id.dutyRemark, "field 'dutyRemark'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DutyDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dutyRemark = null;
  }
}
