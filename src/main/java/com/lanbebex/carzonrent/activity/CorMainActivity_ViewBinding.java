/*
 * Sends clicks on the WhatsApp image and the WhatsApp number views to the activity's whatsappSeva
 * method, and detaches those listeners on unbind.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class CorMainActivity_ViewBinding implements Unbinder {
  private CorMainActivity target;

  /**
   * Kept so unbind can remove this view's click listener.
   */
  private View whatsappImageView;

  private View whatsappNumberView;

  public CorMainActivity_ViewBinding(CorMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CorMainActivity_ViewBinding(final CorMainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.watsppcontactimge, "method 'whatsappSeva'");
    whatsappImageView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap across both views calls whatsappSeva once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whatsappSeva();
      }
    });
    view = Utils.findRequiredView(source, R.id.watsppcontactnum, "method 'whatsappSeva'");
    whatsappNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.whatsappSeva();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws; clearing the listeners stops the views from holding the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    whatsappImageView.setOnClickListener(null);
    whatsappImageView = null;
    whatsappNumberView.setOnClickListener(null);
    whatsappNumberView = null;
  }
}
