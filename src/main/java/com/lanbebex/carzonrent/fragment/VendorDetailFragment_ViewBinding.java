/*
 * ButterKnife binding for VendorDetailFragment: the constructor finds the required vendorDetail
 * text view in the inflated view and assigns it to the fragment, and unbind clears both that field
 * and the target.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class VendorDetailFragment_ViewBinding implements Unbinder {
  private VendorDetailFragment target;

  public VendorDetailFragment_ViewBinding(VendorDetailFragment target, View source) {
    this.target = target;

    target.vendorDetail = Utils.findRequiredViewAsType(source, R.id.vendorDetail, "field 'vendorDetail'", TextView.class);
  }

  @Override
  public void unbind() {
    VendorDetailFragment target = this.target;
    // A second unbind throws, because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vendorDetail = null;
  }
}
