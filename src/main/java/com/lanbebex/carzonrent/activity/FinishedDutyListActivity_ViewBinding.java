/*
 * Connects FinishedDutyListActivity's annotated fields to views in its layout and sends clicks on
 * the search button to searchRideHistory. The one-argument constructor looks views up from the
 * activity's window, so it works only after setContentView. Each lookup throws if its view is
 * missing or of the wrong type.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class FinishedDutyListActivity_ViewBinding implements Unbinder {
  private FinishedDutyListActivity target;

  /**
   * Kept so that unbind can remove the click listener.
   */
  private View searchRidesView;

  public FinishedDutyListActivity_ViewBinding(FinishedDutyListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FinishedDutyListActivity_ViewBinding(final FinishedDutyListActivity target, View source) {
    this.target = target;

    View view;
    target.monthSelector = Utils.findRequiredViewAsType(source, R.id.monthSelector, "field 'monthSelector'", Spinner.class);
    target.carSelector = Utils.findRequiredViewAsType(source, R.id.carSelector, "field 'carSelector'", Spinner.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    target.dutyCountsContainer = Utils.findRequiredView(source, R.id.dutyCountsContainer, "field 'dutyCountsContainer'");
    target.totalDuties = Utils.findRequiredViewAsType(source, R.id.txtTotalDuties, "field 'totalDuties'", TextView.class);
    target.openDuties = Utils.findRequiredViewAsType(source, R.id.txtOpenDuties, "field 'openDuties'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.searchRides, "method 'searchRideHistory'");
    searchRidesView = view;
    // DebouncingOnClickListener ignores a repeat click until the current one has been handled, so
    // a quick double tap starts one search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchRideHistory();
      }
    });
  }

  @Override
  public void unbind() {
    FinishedDutyListActivity target = this.target;
    // Clears every field and the listener, and can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.monthSelector = null;
    target.carSelector = null;
    target.errorMessage = null;
    target.dutyCountsContainer = null;
    target.totalDuties = null;
    target.openDuties = null;
    target.toolbar = null;

    searchRidesView.setOnClickListener(null);
    searchRidesView = null;
  }
}
