/*
 * Looks up the onboarding form's text fields, spinners and toolbar in a view tree and stores them
 * on an OnBoardPersonActivity, then makes taps on the submit button call its submitPersonDetail
 * method. unbind reverses this by nulling those fields and detaching the click listener. It may
 * run only once, because it clears target first and a second call finds it null and throws.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class OnBoardPersonActivity_ViewBinding implements Unbinder {
  private OnBoardPersonActivity target;

  private View view7f0803c7;

  public OnBoardPersonActivity_ViewBinding(OnBoardPersonActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // every required lookup below will fail.
    this(target, target.getWindow().getDecorView());
  }

  public OnBoardPersonActivity_ViewBinding(final OnBoardPersonActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not in source or the view is not of the given
    // class, so a layout missing any of these widgets fails right here.
    target.firstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.lastName, "field 'lastName'", EditText.class);
    target.emailId = Utils.findRequiredViewAsType(source, R.id.emailId, "field 'emailId'", EditText.class);
    target.mobileNumber = Utils.findRequiredViewAsType(source, R.id.mobileNumber, "field 'mobileNumber'", EditText.class);
    target.vendorName = Utils.findRequiredViewAsType(source, R.id.vendorName, "field 'vendorName'", EditText.class);
    target.spinnerCity = Utils.findRequiredViewAsType(source, R.id.spinnerCity, "field 'spinnerCity'", Spinner.class);
    target.spinnerRM = Utils.findRequiredViewAsType(source, R.id.spinnerRM, "field 'spinnerRM'", Spinner.class);
    target.spinnerLanguage = Utils.findRequiredViewAsType(source, R.id.spinnerLanguage, "field 'spinnerLanguage'", Spinner.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.submitPersonDetail, "method 'submitPersonDetail'");
    // The submit view is kept so unbind can remove its listener later.
    view7f0803c7 = view;
    // The debouncing listener drops repeat taps that arrive before the current one is handled, so
    // a quick double tap runs submitPersonDetail once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitPersonDetail();
      }
    });
  }

  @Override
  public void unbind() {
    OnBoardPersonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else is what makes a second unbind call fail the null check
    // above.
    this.target = null;

    target.firstName = null;
    target.lastName = null;
    target.emailId = null;
    target.mobileNumber = null;
    target.vendorName = null;
    target.spinnerCity = null;
    target.spinnerRM = null;
    target.spinnerLanguage = null;
    target.toolbar = null;

    // Detaching the listener removes the anonymous class's reference to the activity, so the
    // button no longer keeps it alive.
    view7f0803c7.setOnClickListener(null);
    view7f0803c7 = null;
  }
}
