/*
 * Looks up each view of a finished-duty row by id inside the given root view and stores it in the
 * matching field of the holder, then clears those fields again on unbind. All lookups happen at
 * once in the constructor, so the holder is fully populated before any row data is written. The
 * class implements ButterKnife's Unbinder, and unbind may run only once per binding.
 */
package com.lanbebex.carzonrent.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class FinishedDutyAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, which is how a second unbind call is detected.
   */
  private FinishedDutyAdapter.ViewHolder target;

  public FinishedDutyAdapter$ViewHolder_ViewBinding(FinishedDutyAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name if the id is absent from source or
    // the view is not of the given class, so a mismatched layout fails here at bind time rather
    // than at first use.
    target.dutySlipNo = Utils.findRequiredViewAsType(source, R.id.dutySlipNumberText, "field 'dutySlipNo'", TextView.class);
    target.dutySlipStatus = Utils.findRequiredViewAsType(source, R.id.dutySlipStatusText, "field 'dutySlipStatus'", TextView.class);
    target.pickupDateTime = Utils.findRequiredViewAsType(source, R.id.pickUpDateTimeText, "field 'pickupDateTime'", TextView.class);
    target.receiptUploaded = Utils.findRequiredViewAsType(source, R.id.receiptUploadedText, "field 'receiptUploaded'", TextView.class);
    target.travelDistanceTime = Utils.findRequiredViewAsType(source, R.id.travelDistanceTimeText, "field 'travelDistanceTime'", TextView.class);
    target.bookingClientCarCategory = Utils.findRequiredViewAsType(source, R.id.bookingClientCarCategory, "field 'bookingClientCarCategory'", TextView.class);
    target.garageToGarageText = Utils.findRequiredViewAsType(source, R.id.garageToGarageText, "field 'garageToGarageText'", TextView.class);
    target.revenueSharing = Utils.findRequiredViewAsType(source, R.id.revenueSharing, "field 'revenueSharing'", TextView.class);
    target.totalCostStr = Utils.findRequiredViewAsType(source, R.id.totalCostStr, "field 'totalCostStr'", TextView.class);
    target.garageToGarageLayout = Utils.findRequiredViewAsType(source, R.id.garageToGarageLayout, "field 'garageToGarageLayout'", LinearLayout.class);
    target.tripFarLayout = Utils.findRequiredViewAsType(source, R.id.tripFarLayout, "field 'tripFarLayout'", LinearLayout.class);
    target.revenueSharingLayout = Utils.findRequiredViewAsType(source, R.id.revenueSharingLayout, "field 'revenueSharingLayout'", LinearLayout.class);
    target.concernLayout = Utils.findRequiredViewAsType(source, R.id.concernLayout, "field 'concernLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copies the holder to a local and nulls the field before clearing views, so a repeated call
    // finds null and throws IllegalStateException.
    FinishedDutyAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row views.
    target.dutySlipNo = null;
    target.dutySlipStatus = null;
    target.pickupDateTime = null;
    target.receiptUploaded = null;
    target.travelDistanceTime = null;
    target.bookingClientCarCategory = null;
    target.garageToGarageText = null;
    target.revenueSharing = null;
    target.totalCostStr = null;
    target.garageToGarageLayout = null;
    target.tripFarLayout = null;
    target.revenueSharingLayout = null;
    target.concernLayout = null;
  }
}
