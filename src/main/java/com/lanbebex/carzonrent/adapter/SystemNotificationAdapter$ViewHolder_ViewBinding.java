/*
 * Finds the date and message TextViews of a notification row by id and assigns them to the holder,
 * failing if either view is absent or has another type. unbind clears both fields and the stored
 * holder, so a second call throws.
 */
package com.lanbebex.carzonrent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class SystemNotificationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SystemNotificationAdapter.ViewHolder target;

  public SystemNotificationAdapter$ViewHolder_ViewBinding(SystemNotificationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.date = Utils.findRequiredViewAsType(source, R.id.messageDate, "field 'date'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.messageText, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    SystemNotificationAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.message = null;
  }
}
