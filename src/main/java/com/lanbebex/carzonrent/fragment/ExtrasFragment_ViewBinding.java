/*
 * Binds the views of an ExtrasFragment layout to that fragment's fields through ButterKnife, and
 * sends taps on two buttons to its sendRidePin and submitExtras methods. The constructor looks up
 * every view under the given source root, so it must run after that layout is inflated. unbind
 * reverses the work by nulling the fields and detaching the listeners. The two click views are
 * kept in this object as well as on the fragment, so unbind can still reach them after it has
 * cleared the fragment's own references.
 */
package com.lanbebex.carzonrent.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.view.fonts.button.BoldButtonView;

public class ExtrasFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private ExtrasFragment target;

  private View ridePinClickView;

  private View submitClickView;

  public ExtrasFragment_ViewBinding(final ExtrasFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from source or the view is not of the
    // stated class, so a layout change fails at bind time rather than showing up later as a null
    // field.
    target.distanceTravelled = Utils.findRequiredViewAsType(source, R.id.distanceTravelled, "field 'distanceTravelled'", TextView.class);
    target.timeTaken = Utils.findRequiredViewAsType(source, R.id.timeTaken, "field 'timeTaken'", TextView.class);
    target.extraTitle = Utils.findRequiredViewAsType(source, R.id.extraTitle, "field 'extraTitle'", TextView.class);
    target.tollText = Utils.findRequiredViewAsType(source, R.id.tollText, "field 'tollText'", EditText.class);
    target.parkingText = Utils.findRequiredViewAsType(source, R.id.parkingText, "field 'parkingText'", EditText.class);
    target.otherText = Utils.findRequiredViewAsType(source, R.id.otherText, "field 'otherText'", EditText.class);
    target.pinText = Utils.findRequiredViewAsType(source, R.id.pinText, "field 'pinText'", EditText.class);
    target.contactNumberText = Utils.findRequiredViewAsType(source, R.id.contactNumberText, "field 'contactNumberText'", EditText.class);
    // Fetched once as a plain View and then cast for the field, so the same instance is both the
    // field value and the click target.
    View view = Utils.findRequiredView(source, R.id.ridePinView, "field 'ridePinView' and method 'sendRidePin'");
    target.ridePinView = Utils.castView(view, R.id.ridePinView, "field 'ridePinView'", Button.class);
    ridePinClickView = view;
    // The debouncing listener drops rapid repeat taps, so one press leads to one sendRidePin call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendRidePin();
      }
    });
    target.ridePINRequest = Utils.findRequiredViewAsType(source, R.id.ridePINRequest, "field 'ridePINRequest'", LinearLayout.class);
    target.distanceDetailCard = Utils.findRequiredViewAsType(source, R.id.distanceDetailCard, "field 'distanceDetailCard'", CardView.class);
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.otherLayout, "field 'otherLayout'", LinearLayout.class);
    target.passengerDetail = Utils.findRequiredViewAsType(source, R.id.passengerDetail, "field 'passengerDetail'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.submitView, "field 'submitView' and method 'submitExtras'");
    target.submitView = Utils.castView(view, R.id.submitView, "field 'submitView'", BoldButtonView.class);
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitExtras();
      }
    });
  }

  @Override
  public void unbind() {
    ExtrasFragment target = this.target;
    // A second unbind fails here instead of working on state that has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.distanceTravelled = null;
    target.timeTaken = null;
    target.extraTitle = null;
    target.tollText = null;
    target.parkingText = null;
    target.otherText = null;
    target.pinText = null;
    target.contactNumberText = null;
    target.ridePinView = null;
    target.ridePINRequest = null;
    target.distanceDetailCard = null;
    target.otherLayout = null;
    target.passengerDetail = null;
    target.submitView = null;

    // Removing the listeners stops these views from holding the anonymous classes that capture the
    // fragment.
    ridePinClickView.setOnClickListener(null);
    ridePinClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
  }
}
