/*
 * Connects DrmIssuesDialogFragment to its inflated layout. The constructor assigns the six view
 * fields and routes the cancel and ok buttons to cancelDialog and createDRMIssues, and unbind
 * undoes all of it. The constructor needs the inflated view, and unbind can succeed only once.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;
import com.google.android.material.textfield.TextInputLayout;

public class DrmIssuesDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null value means the bindings were already released.
   */
  private DrmIssuesDialogFragment target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View view7f0800b6;

  private View view7f0802be;

  @UiThread
  public DrmIssuesDialogFragment_ViewBinding(DrmIssuesDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at bind time if the id is missing from the layout or the view has another
    // type; the quoted text names the field in that error.
    target.input_booking_id = Utils.findRequiredViewAsType(source, R.id.input_booking_id, "field 'input_booking_id'", TextInputLayout.class);
    target.input_description = Utils.findRequiredViewAsType(source, R.id.input_description, "field 'input_description'", TextInputLayout.class);
    target.edit_booking_id = Utils.findRequiredViewAsType(source, R.id.edit_booking_id, "field 'edit_booking_id'", EditText.class);
    target.edit_description = Utils.findRequiredViewAsType(source, R.id.edit_description, "field 'edit_description'", EditText.class);
    target.complaint_type = Utils.findRequiredViewAsType(source, R.id.complaint_type, "field 'complaint_type'", TextView.class);
    target.complaint_sub_type = Utils.findRequiredViewAsType(source, R.id.complaint_sub_type, "field 'complaint_sub_type'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancelDialog'");
    view7f0800b6 = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap calls the method once.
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
    DrmIssuesDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input_booking_id = null;
    target.input_description = null;
    target.edit_booking_id = null;
    target.edit_description = null;
    target.complaint_type = null;
    target.complaint_sub_type = null;

    view7f0800b6.setOnClickListener(null);
    view7f0800b6 = null;
    view7f0802be.setOnClickListener(null);
    view7f0802be = null;
  }
}
