/*
 * Binds UploadReceiptActivity's text views from a view tree and routes the taps on the three upload
 * buttons, the update button and the finished button to their methods, in the form of the other
 * checked-in *_ViewBinding classes (the annotation processor is off in this build).
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

/**
 * Binds by hand, with ButterKnife's runtime helpers, and keeps the five clicked views so unbind
 * can detach their listeners; target doubles as the "still bound" flag.
 */
public class UploadReceiptActivity_ViewBinding implements Unbinder {
  private UploadReceiptActivity target;
  /**
   * Each view_ field keeps the exact view a listener was set on, so unbind can remove that
   * listener after the activity's own fields have been nulled.
   */
  private View view_uploadTollReceipts;
  private View view_uploadParkingReceipts;
  private View view_uploadOtherReceipts;
  private View view_updateSubmit;
  private View view_finishedUpload;

  /**
   * Uses the window's decor view as the lookup root, so it finds views anywhere in the activity's
   * layout; it must run after setContentView, or the required lookups below find nothing and fail.
   */
  public UploadReceiptActivity_ViewBinding(UploadReceiptActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UploadReceiptActivity_ViewBinding(final UploadReceiptActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view is not a TextView; the quoted
    // text only names the field in that failure.
    target.guestName = Utils.findRequiredViewAsType(source, R.id.tvPName, "field 'guestName'", TextView.class);
    target.dutySlipNo = Utils.findRequiredViewAsType(source, R.id.tvDutySlipNo, "field 'dutySlipNo'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.tvPJdate, "field 'date'", TextView.class);
    // Clickable views are fetched raw first, because the raw view gets the listener and is kept
    // for unbind, while castView gives the typed copy for the activity field.
    view = Utils.findRequiredView(source, R.id.uploadTollReceipts, "field 'uploadTollReceipts' and method 'uploadTollReceipts'");
    target.uploadTollReceipts = Utils.castView(view, R.id.uploadTollReceipts, "field 'uploadTollReceipts'", TextView.class);
    view_uploadTollReceipts = view;
    // The debouncing listener lets a fast double tap call uploadTollReceipts once rather than
    // twice; each anonymous listener captures target, so it holds the activity until unbind
    // removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadTollReceipts();
      }
    });
    target.remainingTollAmount = Utils.findRequiredViewAsType(source, R.id.remainingTollAmount, "field 'remainingTollAmount'", TextView.class);
    target.totalTollAmount = Utils.findRequiredViewAsType(source, R.id.totalTollAmount, "field 'totalTollAmount'", TextView.class);
    target.differenceTollAmount = Utils.findRequiredViewAsType(source, R.id.differenceTollAmount, "field 'differenceTollAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.uploadParkingReceipts, "field 'uploadParkingReceipts' and method 'uploadParkingReceipts'");
    target.uploadParkingReceipts = Utils.castView(view, R.id.uploadParkingReceipts, "field 'uploadParkingReceipts'", TextView.class);
    view_uploadParkingReceipts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadParkingReceipts();
      }
    });
    target.remainingParkingAmount = Utils.findRequiredViewAsType(source, R.id.remainingParkingAmount, "field 'remainingParkingAmount'", TextView.class);
    target.totalParkingAmount = Utils.findRequiredViewAsType(source, R.id.totalParkingAmount, "field 'totalParkingAmount'", TextView.class);
    target.differenceParkingAmount = Utils.findRequiredViewAsType(source, R.id.differenceParkingAmount, "field 'differenceParkingAmount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.uploadOtherReceipts, "field 'uploadOtherReceipts' and method 'uploadOtherReceipts'");
    target.uploadOtherReceipts = Utils.castView(view, R.id.uploadOtherReceipts, "field 'uploadOtherReceipts'", TextView.class);
    view_uploadOtherReceipts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadOtherReceipts();
      }
    });
    target.remainingOtherAmount = Utils.findRequiredViewAsType(source, R.id.remainingOtherAmount, "field 'remainingOtherAmount'", TextView.class);
    target.totalOtherAmount = Utils.findRequiredViewAsType(source, R.id.totalOtherAmount, "field 'totalOtherAmount'", TextView.class);
    target.differenceOtherAmount = Utils.findRequiredViewAsType(source, R.id.differenceOtherAmount, "field 'differenceOtherAmount'", TextView.class);
    target.distanceTravelled = Utils.findRequiredViewAsType(source, R.id.distanceTravelled, "field 'distanceTravelled'", TextView.class);
    target.timeTaken = Utils.findRequiredViewAsType(source, R.id.timeTaken, "field 'timeTaken'", TextView.class);
    view = Utils.findRequiredView(source, R.id.updateSubmit, "field 'updateSubmit' and method 'updateSubmit'");
    target.updateSubmit = Utils.castView(view, R.id.updateSubmit, "field 'updateSubmit'", TextView.class);
    view_updateSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateSubmit();
      }
    });
    // finishedUpload is bound only for its click: the activity has no field for it, so only the
    // listener needs clearing later.
    view = Utils.findRequiredView(source, R.id.finishedUpload, "method 'allReceiptUploaded'");
    view_finishedUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allReceiptUploaded();
      }
    });
  }

  @Override
  public void unbind() {
    UploadReceiptActivity target = this.target;
    // A second unbind throws here instead of failing on the listener views, which are already null
    // by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before any other work, so a failure partway through still leaves the
    // binding marked as cleared.
    this.target = null;

    target.guestName = null;
    target.dutySlipNo = null;
    target.date = null;
    target.uploadTollReceipts = null;
    target.remainingTollAmount = null;
    target.totalTollAmount = null;
    target.differenceTollAmount = null;
    target.uploadParkingReceipts = null;
    target.remainingParkingAmount = null;
    target.totalParkingAmount = null;
    target.differenceParkingAmount = null;
    target.uploadOtherReceipts = null;
    target.remainingOtherAmount = null;
    target.totalOtherAmount = null;
    target.differenceOtherAmount = null;
    target.distanceTravelled = null;
    target.timeTaken = null;
    target.updateSubmit = null;

    // Removing each listener drops the last reference these views keep to the activity through the
    // captured target.
    view_uploadTollReceipts.setOnClickListener(null);
    view_uploadTollReceipts = null;
    view_uploadParkingReceipts.setOnClickListener(null);
    view_uploadParkingReceipts = null;
    view_uploadOtherReceipts.setOnClickListener(null);
    view_uploadOtherReceipts = null;
    view_updateSubmit.setOnClickListener(null);
    view_updateSubmit = null;
    view_finishedUpload.setOnClickListener(null);
    view_finishedUpload = null;
  }
}
