/*
 * Binds the profile activity's ButterKnife view fields to views found by id under a root view, and
 * sets them back to null on unbind.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class ChaufferProfileActivityNew_ViewBinding implements Unbinder {
  private ChaufferProfileActivityNew target;

  public ChaufferProfileActivityNew_ViewBinding(ChaufferProfileActivityNew target) {
    // The window's decor view is the root, so ids anywhere in the activity's layout are found.
    this(target, target.getWindow().getDecorView());
  }

  public ChaufferProfileActivityNew_ViewBinding(ChaufferProfileActivityNew target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is absent or the view
    // has another type, so a layout change fails here rather than later.
    target.chauffeurImage = Utils.findRequiredViewAsType(source, R.id.chauffeurImage, "field 'chauffeurImage'", ImageView.class);
    target.registrationNumber = Utils.findRequiredViewAsType(source, R.id.registrationNumber, "field 'registrationNumber'", TextView.class);
    target.chauffeurname = Utils.findRequiredViewAsType(source, R.id.chauffeurname, "field 'chauffeurname'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", TextView.class);
    target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", TextView.class);
    target.carModel = Utils.findRequiredViewAsType(source, R.id.carModel, "field 'carModel'", TextView.class);
    // loggedImage is typed View, so no type check is made.
    target.loggedImage = Utils.findRequiredView(source, R.id.loggedImage, "field 'loggedImage'");
    target.availabilityStatus = Utils.findRequiredViewAsType(source, R.id.availabilityStatus, "field 'availabilityStatus'", TextView.class);
    target.layout1 = Utils.findRequiredViewAsType(source, R.id.layout1, "field 'layout1'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ChaufferProfileActivityNew target = this.target;
    // A second unbind throws; target is cleared so this binding keeps no reference to the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chauffeurImage = null;
    target.registrationNumber = null;
    target.chauffeurname = null;
    target.rating = null;
    target.group = null;
    target.carModel = null;
    target.loggedImage = null;
    target.availabilityStatus = null;
    target.layout1 = null;
  }
}
