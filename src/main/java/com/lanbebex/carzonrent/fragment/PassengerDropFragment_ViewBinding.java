/*
 * Binds five views of the passenger-drop layout to PassengerDropFragment's fields with
 * ButterKnife, and clears them again on unbind; no click handlers are wired.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class PassengerDropFragment_ViewBinding implements Unbinder {
  private PassengerDropFragment target;

  public PassengerDropFragment_ViewBinding(PassengerDropFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is of another type, so a
    // mismatched layout fails at bind time.
    target.tvDutySlipNo = Utils.findRequiredViewAsType(source, R.id.tvDutySlipNo, "field 'tvDutySlipNo'", TextView.class);
    target.tvPName = Utils.findRequiredViewAsType(source, R.id.tvPName, "field 'tvPName'", TextView.class);
    target.tvPJdate = Utils.findRequiredViewAsType(source, R.id.tvPJdate, "field 'tvPJdate'", TextView.class);
    target.passengerDropView = Utils.findRequiredViewAsType(source, R.id.passengerDropView, "field 'passengerDropView'", TextView.class);
    target.upcomingDutyView = Utils.findRequiredViewAsType(source, R.id.upcomingDutyView, "field 'upcomingDutyView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PassengerDropFragment target = this.target;
    // unbind can run only once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDutySlipNo = null;
    target.tvPName = null;
    target.tvPJdate = null;
    target.passengerDropView = null;
    target.upcomingDutyView = null;
  }
}
