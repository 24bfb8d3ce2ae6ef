/*
 * Binds the final-bill fragment's views to its fields with ButterKnife and wires four clickable
 * views to its signature methods. Two different views, the click_text label and the
 * signatureContainer image, both open the signature pad; clearSignature wipes the signature and
 * btnCalculateFinalBill submits it. The constructor needs the inflated layout root. unbind may be
 * called once: it nulls the eight fields and removes all four listeners.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class FinalBillFragment_ViewBinding implements Unbinder {
  private FinalBillFragment target;

  /**
   * The click views are held here so unbind can detach them, including the submit button, which
   * has no field on the fragment.
   */
  private View clickTextClickView;

  private View signatureContainerClickView;

  private View clearSignatureClickView;

  private View btnCalculateFinalBillClickView;

  public FinalBillFragment_ViewBinding(final FinalBillFragment target, View source) {
    this.target = target;

    target.tvFinalBillDetails = Utils.findRequiredViewAsType(source, R.id.tvFinalBillDetails, "field 'tvFinalBillDetails'", TextView.class);
    // The description string names both the field and the method, and it appears in the exception
    // if the view is missing.
    View view = Utils.findRequiredView(source, R.id.click_text, "field 'click_text' and method 'launchSignaturePad'");
    target.click_text = Utils.castView(view, R.id.click_text, "field 'click_text'", TextView.class);
    clickTextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchSignaturePad();
      }
    });
    target.pleaseSignBelowContainer = Utils.findRequiredViewAsType(source, R.id.pleaseSignBelowContainer, "field 'pleaseSignBelowContainer'", LinearLayout.class);
    target.checkSignaturelayout = Utils.findRequiredViewAsType(source, R.id.checkSignaturelayout, "field 'checkSignaturelayout'", LinearLayout.class);
    target.checkSignature = Utils.findRequiredViewAsType(source, R.id.checkSignature, "field 'checkSignature'", CheckBox.class);
    // Looked up as a plain View with no cast, so a view of any class with this id fits.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    view = Utils.findRequiredView(source, R.id.signatureContainer, "field 'signatureContainer' and method 'launchSignaturePad'");
    target.signatureContainer = Utils.castView(view, R.id.signatureContainer, "field 'signatureContainer'", ImageView.class);
    signatureContainerClickView = view;
    // Same handler as click_text, so tapping either the prompt or the image opens the pad.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchSignaturePad();
      }
    });
    view = Utils.findRequiredView(source, R.id.clearSignature, "field 'clearSignature' and method 'clearSignature'");
    target.clearSignature = Utils.castView(view, R.id.clearSignature, "field 'clearSignature'", Button.class);
    clearSignatureClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSignature();
      }
    });
    // This view is only a click target: it is required but not stored on the fragment, so this
    // holder is the only reference unbind has for clearing its listener.
    view = Utils.findRequiredView(source, R.id.btnCalculateFinalBill, "method 'submitSignature'");
    btnCalculateFinalBillClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitSignature();
      }
    });
  }

  @Override
  public void unbind() {
    FinalBillFragment target = this.target;
    // A second unbind throws here instead of calling methods on the click views that were nulled
    // the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFinalBillDetails = null;
    target.click_text = null;
    target.pleaseSignBelowContainer = null;
    target.checkSignaturelayout = null;
    target.checkSignature = null;
    target.separator = null;
    target.signatureContainer = null;
    target.clearSignature = null;

    // Removing each listener drops that view's hold on the captured fragment.
    clickTextClickView.setOnClickListener(null);
    clickTextClickView = null;
    signatureContainerClickView.setOnClickListener(null);
    signatureContainerClickView = null;
    clearSignatureClickView.setOnClickListener(null);
    clearSignatureClickView = null;
    btnCalculateFinalBillClickView.setOnClickListener(null);
    btnCalculateFinalBillClickView = null;
  }
}
