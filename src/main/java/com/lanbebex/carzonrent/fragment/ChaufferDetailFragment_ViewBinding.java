/*
 * Connects the views of a ChaufferDetailFragment to its fields and releases them again. The
 * constructor looks up each view by id in the given root and assigns it to the matching field on
 * the target. unbind nulls those fields and drops the target, so it may be called only once per
 * binding.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class ChaufferDetailFragment_ViewBinding implements Unbinder {
  private ChaufferDetailFragment target;

  public ChaufferDetailFragment_ViewBinding(ChaufferDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws, using the quoted field description, if the id is absent from the source
    // view or has a different type. The binding therefore fails as soon as any one view is
    // missing.
    target.lastLocationTime = Utils.findRequiredViewAsType(source, R.id.lastLocationTime, "field 'lastLocationTime'", TextView.class);
    target.lastLocation = Utils.findRequiredViewAsType(source, R.id.lastLocation, "field 'lastLocation'", TextView.class);
    target.trackCab = Utils.findRequiredViewAsType(source, R.id.trackCab, "field 'trackCab'", Button.class);
    target.editContact = Utils.findRequiredViewAsType(source, R.id.editContact, "field 'editContact'", Button.class);
    target.smsWaiting = Utils.findRequiredViewAsType(source, R.id.smsWaiting, "field 'smsWaiting'", TextView.class);
    target.verifyContact = Utils.findRequiredViewAsType(source, R.id.verifyContact, "field 'verifyContact'", Button.class);
    target.newContactNumber = Utils.findRequiredViewAsType(source, R.id.newContactNumber, "field 'newContactNumber'", TextView.class);
    target.contactNumber = Utils.findRequiredViewAsType(source, R.id.contactNumber, "field 'contactNumber'", TextView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'contactName'", TextView.class);
  }

  @Override
  public void unbind() {
    ChaufferDetailFragment target = this.target;
    // A second call fails because the target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the fragment's references to views that no longer belong to it.
    target.lastLocationTime = null;
    target.lastLocation = null;
    target.trackCab = null;
    target.editContact = null;
    target.smsWaiting = null;
    target.verifyContact = null;
    target.newContactNumber = null;
    target.contactNumber = null;
    target.contactName = null;
  }
}
