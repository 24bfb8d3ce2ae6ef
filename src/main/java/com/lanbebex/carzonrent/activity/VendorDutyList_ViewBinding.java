/*
 * Binds VendorDutyList's toolbar from a view tree through a required ButterKnife lookup and clears
 * it in unbind; construction must follow setContentView, and target being null marks the binding
 * as cleared.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class VendorDutyList_ViewBinding implements Unbinder {
    private VendorDutyList target;

    public VendorDutyList_ViewBinding(VendorDutyList target) {
        this(target, target.getWindow().getDecorView());
    }

    public VendorDutyList_ViewBinding(VendorDutyList target, View source) {
        this.target = target;

        // Fails at bind time if the layout has no toolbar id or it is not an androidx Toolbar.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        VendorDutyList target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
    }
}
