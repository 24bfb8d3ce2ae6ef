/*
 * Routes the cancel and ok buttons in an EditProfileDialogFragment layout to the target's
 * cancelDialog and createDRMIssues methods, and detaches both listeners in unbind. No fields of
 * the target are bound, so only the two clicked views are kept for unbinding.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class EditProfileDialogFragment_ViewBinding implements Unbinder {
  private EditProfileDialogFragment target;

  /**
   * Held only so unbind can remove this view's click listener.
   */
  private View view7f0800b6;

  private View view7f0802be;

  @UiThread
  public EditProfileDialogFragment_ViewBinding(EditProfileDialogFragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails at bind time if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelDialog'");
    view7f0800b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "method 'createDRMIssues'");
    view7f0802be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createDRMIssues();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call finds target already null and throws.
    EditProfileDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f0800b6.setOnClickListener(null);
    view7f0800b6 = null;
    view7f0802be.setOnClickListener(null);
    view7f0802be = null;
  }
}
