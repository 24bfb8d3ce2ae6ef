/*
 * Binds MappingActivity's views, found under a root view, into the activity's fields and routes
 * clicks on the mappingSubmit view to submitMapping; unbind undoes both. Every lookup is required
 * and throws if an id is missing, so binding must happen after the activity's content view is set.
 * Unbind may run only once.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class MappingActivity_ViewBinding implements Unbinder {
  private MappingActivity target;

  /**
   * Kept so that unbind can detach the click listener set on the mappingSubmit view.
   */
  private View view7f080250;

  @UiThread
  public MappingActivity_ViewBinding(MappingActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's layout
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MappingActivity_ViewBinding(final MappingActivity target, View source) {
    this.target = target;

    View view;
    target.mappingList = Utils.findRequiredViewAsType(source, R.id.mappingList, "field 'mappingList'", ListView.class);
    target.inputCar = Utils.findRequiredViewAsType(source, R.id.inputCar, "field 'inputCar'", Spinner.class);
    target.inputChauffeur = Utils.findRequiredViewAsType(source, R.id.inputChauffeur, "field 'inputChauffeur'", Spinner.class);
    target.nonEmptyCardView = Utils.findRequiredViewAsType(source, R.id.nonEmptyCardView, "field 'nonEmptyCardView'", CardView.class);
    target.emptyCardView = Utils.findRequiredViewAsType(source, R.id.emptyCardView, "field 'emptyCardView'", CardView.class);
    target.emptyCardMessage = Utils.findRequiredViewAsType(source, R.id.emptyCardMessage, "field 'emptyCardMessage'", TextView.class);
    target.carCount = Utils.findRequiredViewAsType(source, R.id.carCount, "field 'carCount'", TextView.class);
    target.chauffeurCount = Utils.findRequiredViewAsType(source, R.id.chauffeurCount, "field 'chauffeurCount'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.mappingSubmit, "method 'submitMapping'");
    view7f080250 = view;
    // The debouncing listener drops extra clicks that arrive together, so a quick double tap does
    // not call submitMapping twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitMapping();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MappingActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw rather than silently nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mappingList = null;
    target.inputCar = null;
    target.inputChauffeur = null;
    target.nonEmptyCardView = null;
    target.emptyCardView = null;
    target.emptyCardMessage = null;
    target.carCount = null;
    target.chauffeurCount = null;
    target.toolbar = null;

    // Removing the listener breaks the reference the view held, through the anonymous listener,
    // back to the activity.
    view7f080250.setOnClickListener(null);
    view7f080250 = null;
  }
}
