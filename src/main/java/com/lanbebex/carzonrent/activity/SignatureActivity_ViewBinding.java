/*
 * Binds SignatureActivity's five star image views and its bottom-sheet layout from a view tree.
 * Each star's tap is routed to the matching setStarNSelected method. Each star view is looked up
 * once, stored on the activity and also used as its own click target, and the view7f0803b3 to
 * view7f0803b7 fields keep those views so unbind can detach the listeners. unbind nulls the
 * activity's fields and may run only once.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View view7f0803b3;

  private View view7f0803b4;

  private View view7f0803b5;

  private View view7f0803b6;

  private View view7f0803b7;

  public SignatureActivity_ViewBinding(SignatureActivity target) {
    // Searches from the decor view, so setContentView must come first, as SignatureActivity does
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not an
    // ImageView. The description string names both the field and the method that needed it.
    view = Utils.findRequiredView(source, R.id.star_1, "field 'star_1' and method 'setStar1Selected'");
    target.star_1 = Utils.castView(view, R.id.star_1, "field 'star_1'", ImageView.class);
    view7f0803b3 = view;
    // Debounced, so a rapid double tap on a star calls its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStar1Selected();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_2, "field 'star_2' and method 'setStar2Selected'");
    target.star_2 = Utils.castView(view, R.id.star_2, "field 'star_2'", ImageView.class);
    view7f0803b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStar2Selected();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_3, "field 'star_3' and method 'setStar3Selected'");
    target.star_3 = Utils.castView(view, R.id.star_3, "field 'star_3'", ImageView.class);
    view7f0803b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStar3Selected();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_4, "field 'star_4' and method 'setStar4Selected'");
    target.star_4 = Utils.castView(view, R.id.star_4, "field 'star_4'", ImageView.class);
    view7f0803b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStar4Selected();
      }
    });
    view = Utils.findRequiredView(source, R.id.star_5, "field 'star_5' and method 'setStar5Selected'");
    target.star_5 = Utils.castView(view, R.id.star_5, "field 'star_5'", ImageView.class);
    view7f0803b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStar5Selected();
      }
    });
    // The bottom sheet is only a field and gets no click listener, so no view is kept for it.
    target.layoutBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'layoutBottomSheet'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SignatureActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.star_1 = null;
    target.star_2 = null;
    target.star_3 = null;
    target.star_4 = null;
    target.star_5 = null;
    target.layoutBottomSheet = null;

    // Removing each star's listener drops the anonymous listener's reference to the activity.
    view7f0803b3.setOnClickListener(null);
    view7f0803b3 = null;
    view7f0803b4.setOnClickListener(null);
    view7f0803b4 = null;
    view7f0803b5.setOnClickListener(null);
    view7f0803b5 = null;
    view7f0803b6.setOnClickListener(null);
    view7f0803b6 = null;
    view7f0803b7.setOnClickListener(null);
    view7f0803b7 = null;
  }
}
