/*
 * Fills UserProfileActivity's profile widgets from a view tree with ButterKnife's runtime lookups,
 * and nulls them again in unbind. Construction must follow setContentView, because every lookup is
 * required and fails on a missing id. No click handlers are wired, so the binding only owns the
 * target reference, and its state is only that reference.
 */
package com.lanbebex.carzonrent.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanbebex.app.carzonrent.R;

/**
 * target is the single piece of state; null means unbind has already run.
 */
public class UserProfileActivity_ViewBinding implements Unbinder {
    private UserProfileActivity target;

    /**
     * Uses the decor view as the root, so ids are looked up across the whole window.
     */
    public UserProfileActivity_ViewBinding(UserProfileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each required lookup fails with a message naming the field when the id is missing or the
     * view has the wrong class, so a layout change must keep these ids and widget types.
     */
    public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
        this.target = target;

        target.carModel = Utils.findRequiredViewAsType(source, R.id.carModel, "field 'carModel'", TextView.class);
        target.registrationNumber = Utils.findRequiredViewAsType(source, R.id.registrationNumber, "field 'registrationNumber'", TextView.class);
        target.group = Utils.findRequiredViewAsType(source, R.id.group, "field 'group'", TextView.class);
        target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", TextView.class);
        target.lastLocation = Utils.findRequiredViewAsType(source, R.id.lastLocation, "field 'lastLocation'", TextView.class);
        target.lastLocationTime = Utils.findRequiredViewAsType(source, R.id.lastLocationTime, "field 'lastLocationTime'", TextView.class);
        target.vendorDetail = Utils.findRequiredViewAsType(source, R.id.vendorDetail, "field 'vendorDetail'", TextView.class);
        target.availabilityStatus = Utils.findRequiredViewAsType(source, R.id.availabilityStatus, "field 'availabilityStatus'", TextView.class);
        target.dutyRemark = Utils.findRequiredViewAsType(source, R.id.dutyRemark, "field 'dutyRemark'", TextView.class);
        // Layout containers are bound as LinearLayout, so replacing one with another layout type
        // in XML breaks this cast.
        target.outStandingTitle = Utils.findRequiredViewAsType(source, R.id.outStandingTitle, "field 'outStandingTitle'", LinearLayout.class);
        target.linear_doze = Utils.findRequiredViewAsType(source, R.id.linear_doze, "field 'linear_doze'", LinearLayout.class);
        target.txt_doze_1 = Utils.findRequiredViewAsType(source, R.id.txt_doze_1, "field 'txt_doze_1'", TextView.class);
        target.txt_doze_2 = Utils.findRequiredViewAsType(source, R.id.txt_doze_2, "field 'txt_doze_2'", TextView.class);
        target.txt_doze_status_1 = Utils.findRequiredViewAsType(source, R.id.txt_doze_status_1, "field 'txt_doze_status_1'", TextView.class);
        target.txt_doze_status_2 = Utils.findRequiredViewAsType(source, R.id.txt_doze_status_2, "field 'txt_doze_status_2'", TextView.class);
        target.outStandingAmount = Utils.findRequiredViewAsType(source, R.id.outStandingAmount, "field 'outStandingAmount'", TextView.class);
        target.cabInfoLayout = Utils.findRequiredViewAsType(source, R.id.cabInfoLayout, "field 'cabInfoLayout'", LinearLayout.class);
        target.vendorDetailLayout = Utils.findRequiredViewAsType(source, R.id.vendorDetailLayout, "field 'vendorDetailLayout'", LinearLayout.class);
        target.dutyRemarkLayout = Utils.findRequiredViewAsType(source, R.id.dutyRemarkLayout, "field 'dutyRemarkLayout'", LinearLayout.class);
        target.chauffeurDetailLayout = Utils.findRequiredViewAsType(source, R.id.chauffeurDetailLayout, "field 'chauffeurDetailLayout'", LinearLayout.class);
        target.contactName = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'contactName'", TextView.class);
        target.contactNumber = Utils.findRequiredViewAsType(source, R.id.contactNumber, "field 'contactNumber'", TextView.class);
        // editContact, verifyContact, trackCab and uploadImage are bound as Buttons only; any
        // click handling has to be set up by the activity itself.
        target.editContact = Utils.findRequiredViewAsType(source, R.id.editContact, "field 'editContact'", Button.class);
        target.newContactNumber = Utils.findRequiredViewAsType(source, R.id.newContactNumber, "field 'newContactNumber'", TextView.class);
        target.verifyContact = Utils.findRequiredViewAsType(source, R.id.verifyContact, "field 'verifyContact'", Button.class);
        target.smsWaiting = Utils.findRequiredViewAsType(source, R.id.smsWaiting, "field 'smsWaiting'", TextView.class);
        // findRequiredView returns a plain View with no type check, so loggedImage may be any
        // widget class in the layout.
        target.loggedImage = Utils.findRequiredView(source, R.id.loggedImage, "field 'loggedImage'");
        target.trackCab = Utils.findRequiredViewAsType(source, R.id.trackCab, "field 'trackCab'", Button.class);
        target.uploadImage = Utils.findRequiredViewAsType(source, R.id.uploadImage, "field 'uploadImage'", Button.class);
        target.chauffeurImage = Utils.findRequiredViewAsType(source, R.id.chauffeurImage, "field 'chauffeurImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        UserProfileActivity target = this.target;
        // Calling unbind twice throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field lets the views be collected even if the activity object lives on;
        // the activity must not touch them after unbind.
        target.carModel = null;
        target.registrationNumber = null;
        target.group = null;
        target.rating = null;
        target.lastLocation = null;
        target.lastLocationTime = null;
        target.vendorDetail = null;
        target.availabilityStatus = null;
        target.dutyRemark = null;
        target.outStandingTitle = null;
        target.linear_doze = null;
        target.txt_doze_1 = null;
        target.txt_doze_2 = null;
        target.txt_doze_status_1 = null;
        target.txt_doze_status_2 = null;
        target.outStandingAmount = null;
        target.cabInfoLayout = null;
        target.vendorDetailLayout = null;
        target.dutyRemarkLayout = null;
        target.chauffeurDetailLayout = null;
        target.contactName = null;
        target.contactNumber = null;
        target.editContact = null;
        target.newContactNumber = null;
        target.verifyContact = null;
        target.smsWaiting = null;
        target.loggedImage = null;
        target.trackCab = null;
        target.uploadImage = null;
        target.chauffeurImage = null;
    }
}
