/*
 * Wires DutySlipActivity's text, layout and button fields to views found by id, throwing if any
 * required view is missing or has the wrong type. Five views also get click listeners that call
 * the activity's matching handler. Each listener goes through DebouncingOnClickListener, so a
 * burst of rapid taps triggers the handler once. Those clickable views are kept in fields so
 * unbind can detach their listeners after nulling every activity field. unbind may run only once.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class DutySlipActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private DutySlipActivity target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View rejectButtonView;

  private View acceptButtonView;

  private View reachingOnTimeBtnView;

  private View gettingDelayedBtnView;

  private View notGoingBtnView;

  public DutySlipActivity_ViewBinding(DutySlipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below call its methods.
   */
  public DutySlipActivity_ViewBinding(final DutySlipActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: one lookup feeds the field cast, the saved reference and the
    // listener.
    View view;
    // Throws IllegalStateException, naming the field, when the id is absent or the view is not a
    // TextView.
    target.dutySlipNo = Utils.findRequiredViewAsType(source, R.id.corId, "field 'dutySlipNo'", TextView.class);
    target.dutyType = Utils.findRequiredViewAsType(source, R.id.dutyType, "field 'dutyType'", TextView.class);
    target.pickUpDate = Utils.findRequiredViewAsType(source, R.id.pickUpDate, "field 'pickUpDate'", TextView.class);
    target.pickUpTime = Utils.findRequiredViewAsType(source, R.id.pickUpTime, "field 'pickUpTime'", TextView.class);
    target.dutyAddress = Utils.findRequiredViewAsType(source, R.id.dutyAddress, "field 'dutyAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rejectButton, "field 'rejectButton' and method 'rejectDutyEvent'");
    // The reject control is bound as a TextView, not a Button, and castView fails if the found
    // view is not one.
    target.rejectButton = Utils.castView(view, R.id.rejectButton, "field 'rejectButton'", TextView.class);
    rejectButtonView = view;
    // The debouncing wrapper forwards a tap to rejectDutyEvent only when no earlier tap in the
    // same burst went through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rejectDutyEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.acceptButton, "field 'acceptButton' and method 'acceptDutyEvent'");
    target.acceptButton = Utils.castView(view, R.id.acceptButton, "field 'acceptButton'", TextView.class);
    acceptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Accepting runs acceptDutyEvent; like the other handlers, it takes no view argument.
        target.acceptDutyEvent();
      }
    });
    target.timeLeft = Utils.findRequiredViewAsType(source, R.id.timeLeft, "field 'timeLeft'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    target.pickUpDay = Utils.findRequiredViewAsType(source, R.id.pickUpDay, "field 'pickUpDay'", TextView.class);
    target.dutyDetailLayout = Utils.findRequiredViewAsType(source, R.id.dutyDetailLayout, "field 'dutyDetailLayout'", LinearLayout.class);
    target.acceptRejectLayout = Utils.findRequiredViewAsType(source, R.id.acceptRejectLayout, "field 'acceptRejectLayout'", LinearLayout.class);
    target.reminderLayout = Utils.findRequiredViewAsType(source, R.id.reminderLayout, "field 'reminderLayout'", LinearLayout.class);
    // The three reminder controls are Buttons, unlike the accept and reject TextViews.
    view = Utils.findRequiredView(source, R.id.reachingOnTimeBtn, "field 'reachingOnTimeBtn' and method 'reachingOnTime'");
    target.reachingOnTimeBtn = Utils.castView(view, R.id.reachingOnTimeBtn, "field 'reachingOnTimeBtn'", Button.class);
    reachingOnTimeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reachingOnTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.gettingDelayedBtn, "field 'gettingDelayedBtn' and method 'gettingDelayed'");
    target.gettingDelayedBtn = Utils.castView(view, R.id.gettingDelayedBtn, "field 'gettingDelayedBtn'", Button.class);
    gettingDelayedBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gettingDelayed();
      }
    });
    view = Utils.findRequiredView(source, R.id.notGoingBtn, "field 'notGoingBtn' and method 'notGoing'");
    target.notGoingBtn = Utils.castView(view, R.id.notGoingBtn, "field 'notGoingBtn'", Button.class);
    notGoingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // notGoing is the last of the five handlers wired here; each one has a saved view that
        // unbind clears.
        target.notGoing();
      }
    });
  }

  @Override
  public void unbind() {
    DutySlipActivity target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbind.
    target.dutySlipNo = null;
    target.dutyType = null;
    target.pickUpDate = null;
    target.pickUpTime = null;
    target.dutyAddress = null;
    target.rejectButton = null;
    target.acceptButton = null;
    target.timeLeft = null;
    target.category = null;
    target.pickUpDay = null;
    target.dutyDetailLayout = null;
    target.acceptRejectLayout = null;
    target.reminderLayout = null;
    target.reachingOnTimeBtn = null;
    target.gettingDelayedBtn = null;
    target.notGoingBtn = null;

    // Listeners are removed through the saved views because the activity's fields were already
    // nulled above.
    rejectButtonView.setOnClickListener(null);
    rejectButtonView = null;
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    reachingOnTimeBtnView.setOnClickListener(null);
    reachingOnTimeBtnView = null;
    gettingDelayedBtnView.setOnClickListener(null);
    gettingDelayedBtnView = null;
    notGoingBtnView.setOnClickListener(null);
    notGoingBtnView = null;
  }
}
