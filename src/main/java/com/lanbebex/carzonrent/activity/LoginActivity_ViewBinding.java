/*
 * Connects a LoginActivity's layout to the activity: the constructor looks up each view by its
 * resource id under a root view, stores typed views in the activity's fields, and attaches click
 * listeners that call the activity's handler methods. Each view that gets a listener is also kept
 * in a field here so that unbind can detach it later. unbind undoes all of this and may run only
 * once.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings have already been
   * released.
   */
  private LoginActivity target;

  private View view7f0802cb;

  private View view7f0800e0;

  private View view7f0800db;

  private View view7f080487;

  private View view7f0802c7;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not under source, and the quoted description names the
    // field in that error.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.cardOnBoarding = Utils.findRequiredView(source, R.id.card_onboarding, "field 'cardOnBoarding'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.onboard_show_options, "field 'showOnboardOptions' and method 'showOnboardingOptions'");
    target.showOnboardOptions = Utils.castView(view, R.id.onboard_show_options, "field 'showOnboardOptions'", Button.class);
    view7f0802cb = view;
    // The debouncing listener ignores a click that follows another too soon, so a quick double tap
    // calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOnboardingOptions();
      }
    });
    target.loginPageScrollView = Utils.findRequiredViewAsType(source, R.id.loginPageScrollView, "field 'loginPageScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.chauffeurRegister, "field 'chauffeurRegister' and method 'showRegistrationForm'");
    target.chauffeurRegister = Utils.castView(view, R.id.chauffeurRegister, "field 'chauffeurRegister'", Button.class);
    view7f0800e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRegistrationForm();
      }
    });
    // This view gets a listener but no activity field, so the field here is its only reference and
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.chauffeurLogin, "method 'makeLogin'");
    view7f0800db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.makeLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.vendorLogin, "method 'showLoginFormForVendor'");
    view7f080487 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLoginFormForVendor();
      }
    });
    view = Utils.findRequiredView(source, R.id.onBoardSubmit, "method 'onBoardSubmit'");
    view7f0802c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBoardSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails with a clear message instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.cardOnBoarding = null;
    target.showOnboardOptions = null;
    target.loginPageScrollView = null;
    target.chauffeurRegister = null;

    // Detaching each listener stops the views from holding the anonymous listeners, which hold the
    // activity.
    view7f0802cb.setOnClickListener(null);
    view7f0802cb = null;
    view7f0800e0.setOnClickListener(null);
    view7f0800e0 = null;
    view7f0800db.setOnClickListener(null);
    view7f0800db = null;
    view7f080487.setOnClickListener(null);
    view7f080487 = null;
    view7f0802c7.setOnClickListener(null);
    view7f0802c7 = null;
  }
}
