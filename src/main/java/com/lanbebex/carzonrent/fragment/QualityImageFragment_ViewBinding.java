/*
 * Fills QualityImageFragment's Done button and screen-name text view from the inflated layout and
 * nulls them on unbind. Missing or wrongly typed views make findRequiredViewAsType fail.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class QualityImageFragment_ViewBinding implements Unbinder {
  private QualityImageFragment target;

  public QualityImageFragment_ViewBinding(QualityImageFragment target, View source) {
    this.target = target;

    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btnDone'", Button.class);
    target.tvScreenName = Utils.findRequiredViewAsType(source, R.id.quality_check_images_screen_name, "field 'tvScreenName'", TextView.class);
  }

  @Override
  public void unbind() {
    QualityImageFragment target = this.target;
    // A cleared target means unbind already ran, so a repeat call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDone = null;
    target.tvScreenName = null;
  }
}
