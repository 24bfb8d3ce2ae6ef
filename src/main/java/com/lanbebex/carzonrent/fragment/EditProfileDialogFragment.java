/*
 * Shows a dialog from the dialog_edit_profile layout, whose cancel and OK buttons ButterKnife
 * wires to cancelDialog and createDRMIssues. OK records a tracking event, reads the logged-in
 * car's id and status from the app's preferences, opens EditProfileAcctivit with them and closes
 * the dialog. The binding made in onCreateView is released in onDestroyView.
 */
package com.lanbebex.carzonrent.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.EditProfileAcctivit;

/**
 * Asks whether to edit the chauffeur's profile; OK opens the profile editor for the logged-in car.
 */
public class EditProfileDialogFragment extends DialogFragment {

    private Unbinder mUnbinder;

    public EditProfileDialogFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_profile, container, false);
        // The click handlers below only respond after this bind.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog is null when the fragment is not shown as a dialog, so the title is set only
        // when a dialog exists.
        if (getDialog() != null) {
            getDialog().setTitle("Edit Profile");
            // Taps outside the dialog do not close it.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroyView() {
        if (mUnbinder != null) {
            // Unbinding here drops the view references, so nothing is used after the view is gone.
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroyView();
    }

    @OnClick(R.id.cancel)
    public void cancelDialog() {
        getDialog().cancel();
    }

    @OnClick(R.id.ok)
    public void createDRMIssues() {
        // The cast holds only if the application class is LanbeBexFactory.
        LanbeBexFactory lanbeBexFactory = (LanbeBexFactory) requireActivity().getApplication();
        lanbeBexFactory.trackEvent("Edit Profile Dialog", "Action", "Edit");
        SharedPreferences preferences = lanbeBexFactory.getPreferences();
        Intent editProfileIntent = new Intent(requireActivity(), EditProfileAcctivit.class);
        // Missing car_id or car_status values are passed as empty strings.
        editProfileIntent.putExtra("CarId", preferences.getString("car_id", ""));
        editProfileIntent.putExtra("CarStatus", preferences.getString("car_status", ""));
        LanbeBexLogger.getInstance().getLog().info("EditProfileDialogFragment::open profile editor");
        startActivity(editProfileIntent);
        dismiss();
    }
}
