/*
 * Finds the required ExpandableListView in the given root, or in the window decor view for the
 * one-argument constructor, and assigns it to the activity's field. unbind clears the field and
 * throws if called a second time.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class DRMIssueActivity_ViewBinding implements Unbinder {
  private DRMIssueActivity target;

  public DRMIssueActivity_ViewBinding(DRMIssueActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DRMIssueActivity_ViewBinding(DRMIssueActivity target, View source) {
    this.target = target;

    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.expandableListView, "field 'expandableListView'", ExpandableListView.class);
  }

  @Override
  public void unbind() {
    DRMIssueActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandableListView = null;
  }
}
