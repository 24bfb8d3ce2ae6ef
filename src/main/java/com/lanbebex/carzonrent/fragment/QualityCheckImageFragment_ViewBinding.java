/*
 * Binds the fragment's Done button and screen-name text to views in the inflated layout. The
 * constructor looks each one up by id as a required view of the given type. unbind nulls both
 * fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class QualityCheckImageFragment_ViewBinding implements Unbinder {
  private QualityCheckImageFragment target;

  public QualityCheckImageFragment_ViewBinding(QualityCheckImageFragment target, View source) {
    this.target = target;

    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btnDone'", Button.class);
    target.tvScreenName = Utils.findRequiredViewAsType(source, R.id.quality_check_images_screen_name, "field 'tvScreenName'", TextView.class);
  }

  @Override
  public void unbind() {
    QualityCheckImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDone = null;
    target.tvScreenName = null;
  }
}
