/*
 * Looks up the chauffeur image, cancel and edit views by id in a view tree and stores them in the
 * activity's fields; unbind sets those fields back to null.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class EditProfileAcctivit_ViewBinding implements Unbinder {
  private EditProfileAcctivit target;

  /**
   * Uses the window's decor view as the root to search.
   */
  public EditProfileAcctivit_ViewBinding(EditProfileAcctivit target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditProfileAcctivit_ViewBinding(EditProfileAcctivit target, View source) {
    this.target = target;

    // Each lookup requires the id to exist and have the given type, or binding fails.
    target.chauffeurImage = Utils.findRequiredViewAsType(source, R.id.chauffeurImage, "field 'chauffeurImage'", ImageView.class);
    target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
  }

  @Override
  public void unbind() {
    EditProfileAcctivit target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chauffeurImage = null;
    target.cancel = null;
    target.edit = null;
  }
}
