/*
 * Holds VendorProfile's view bindings: the constructors find each annotated view by id and store
 * it in the activity's fields, and unbind clears them again. The one-argument form, used when
 * binding an activity, searches the window's decor view, so setContentView must already have run.
 * app_bar is not assigned here, which is why the activity looks it up itself.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class VendorProfile_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is what makes a second unbind fail.
   */
  private VendorProfile target;

  @UiThread
  public VendorProfile_ViewBinding(VendorProfile target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VendorProfile_ViewBinding(VendorProfile target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change fails at bind time rather than leaving a null field; the quoted
    // name is used in that error message.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.rmName = Utils.findRequiredViewAsType(source, R.id.rmName, "field 'rmName'", TextView.class);
    target.rmPhone = Utils.findRequiredViewAsType(source, R.id.rmPhone, "field 'rmPhone'", TextView.class);
    target.language = Utils.findRequiredViewAsType(source, R.id.language, "field 'language'", TextView.class);
    target.bankAccountNumber = Utils.findRequiredViewAsType(source, R.id.bankAccountNumber, "field 'bankAccountNumber'", TextView.class);
    target.ifscCode = Utils.findRequiredViewAsType(source, R.id.ifscCode, "field 'ifscCode'", TextView.class);
    target.panNumber = Utils.findRequiredViewAsType(source, R.id.panNumber, "field 'panNumber'", TextView.class);
    target.emailId = Utils.findRequiredViewAsType(source, R.id.emailId, "field 'emailId'", TextView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'contactName'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VendorProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any repeated call hits the check above.
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.name = null;
    target.city = null;
    target.phone = null;
    target.rmName = null;
    target.rmPhone = null;
    target.language = null;
    target.bankAccountNumber = null;
    target.ifscCode = null;
    target.panNumber = null;
    target.emailId = null;
    target.contactName = null;
    target.toolbar = null;
    target.background = null;
  }
}
