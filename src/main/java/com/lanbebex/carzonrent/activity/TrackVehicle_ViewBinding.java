/*
 * Fills TrackVehicle's four TextView fields by id from a view tree, where
 * Utils.findRequiredViewAsType throws when a view is missing or of another type, and unbind sets
 * them back to null.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class TrackVehicle_ViewBinding implements Unbinder {
    private TrackVehicle target;

    public TrackVehicle_ViewBinding(TrackVehicle target) {
        // Uses the activity's whole window as the tree to search.
        this(target, target.getWindow().getDecorView());
    }

    public TrackVehicle_ViewBinding(TrackVehicle target, View source) {
        this.target = target;

        target.deviceId = Utils.findRequiredViewAsType(source, R.id.deviceId, "field 'deviceId'", TextView.class);
        target.modelName = Utils.findRequiredViewAsType(source, R.id.modelName, "field 'modelName'", TextView.class);
        target.loginStatus = Utils.findRequiredViewAsType(source, R.id.loginStatus, "field 'loginStatus'", TextView.class);
        target.isOnLanbeBex = Utils.findRequiredViewAsType(source, R.id.isOnLanbeBex, "field 'isOnLanbeBex'", TextView.class);
    }

    @Override
    public void unbind() {
        TrackVehicle target = this.target;
        // Unbinding works once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.deviceId = null;
        target.modelName = null;
        target.loginStatus = null;
        target.isOnLanbeBex = null;
    }
}
