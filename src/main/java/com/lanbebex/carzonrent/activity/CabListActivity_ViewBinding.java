/*
 * Binds the cabList and toolbar views of a CabListActivity to its fields by looking them up by id
 * in a source view. unbind clears those fields again and may be called only once.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

public class CabListActivity_ViewBinding implements Unbinder {
    private CabListActivity target;

    public CabListActivity_ViewBinding(CabListActivity target) {
        // The window's decor view is used as the source, so the ids are searched in the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public CabListActivity_ViewBinding(CabListActivity target, View source) {
        this.target = target;

        target.cabList = Utils.findRequiredViewAsType(source, R.id.cabList, "field 'cabList'", ListView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        CabListActivity target = this.target;
        // A second call fails here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cabList = null;
        target.toolbar = null;
    }
}
