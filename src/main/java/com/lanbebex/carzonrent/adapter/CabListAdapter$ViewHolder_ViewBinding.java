/*
 * Binds one list row's views into a CabListAdapter.ViewHolder and clears them in unbind. The
 * ViewHolder constructor's ButterKnife.bind call reaches this class with the inflated row as the
 * source. Each lookup fails at bind time if the row layout lacks the id.
 */
package com.lanbebex.carzonrent.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class CabListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CabListAdapter.ViewHolder target;

  @UiThread
  public CabListAdapter$ViewHolder_ViewBinding(CabListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.deviceId = Utils.findRequiredViewAsType(source, R.id.deviceId, "field 'deviceId'", TextView.class);
    target.timeInfo = Utils.findRequiredViewAsType(source, R.id.timeInfo, "field 'timeInfo'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.loggedState = Utils.findRequiredViewAsType(source, R.id.loggedState, "field 'loggedState'", TextView.class);
    target.lastLocationText = Utils.findRequiredViewAsType(source, R.id.lastLocationText, "field 'lastLocationText'", TextView.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.addressLayout, "field 'addressLayout'", LinearLayout.class);
    // loggedImage is declared as a plain View, so it is fetched without a type check; the adapter
    // recolours its background.
    target.loggedImage = Utils.findRequiredView(source, R.id.loggedImage, "field 'loggedImage'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CabListAdapter.ViewHolder target = this.target;
    // A second unbind throws here, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceId = null;
    target.timeInfo = null;
    target.address = null;
    target.loggedState = null;
    target.lastLocationText = null;
    target.addressLayout = null;
    target.loggedImage = null;
  }
}
