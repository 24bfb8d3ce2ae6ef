/*
 * Fills QualityCheckQueFragment's submit button and screen-name text view from the inflated layout
 * and clears them again on unbind. findRequiredViewAsType fails when a view is missing or has the
 * wrong type.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class QualityCheckQueFragment_ViewBinding implements Unbinder {
  private QualityCheckQueFragment target;

  public QualityCheckQueFragment_ViewBinding(QualityCheckQueFragment target, View source) {
    this.target = target;

    target.btnSubmitQuestions = Utils.findRequiredViewAsType(source, R.id.btn_submit_questions, "field 'btnSubmitQuestions'", Button.class);
    target.tvScreenName = Utils.findRequiredViewAsType(source, R.id.quality_check_questions_screen_name, "field 'tvScreenName'", TextView.class);
  }

  @Override
  public void unbind() {
    QualityCheckQueFragment target = this.target;
    // The target is cleared after the first unbind, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSubmitQuestions = null;
    target.tvScreenName = null;
  }
}
