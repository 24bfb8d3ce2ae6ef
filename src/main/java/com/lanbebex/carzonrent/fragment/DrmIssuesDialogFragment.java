/*
 * Dialog that lets a user raise a complaint about a car. It shows the complaint type and subtype
 * passed to newInstance, collects an optional booking id and a description, asks for confirmation
 * in a yes/no alert, and then posts the request through RestApi.sendRentMeter. onCreate copies the
 * arguments into fields and onCreateView binds the views. onViewCreated then prepares the
 * application factory and the progress dialog, so all three must run before the OK button is
 * usable. The text watcher keeps BookingId in step with the booking field, and the network
 * callback shows the server's success or failure message in a further alert.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrmIssuesDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreate; a value written under one of these constants
     * is read back under the same constant, so both sides must keep using them unchanged.
     */
    private static final String COMPLAINTSUBTYPEID = "complaintSubTypeId";
    private static final String COMPLAINTTYPE = "complaintType";
    private static final String COMPLAINTSUBTYPE = "complaintSubType";
    private static final String CARID = "carId";
    private static final String CARSTATUS = "carStaus";
    private static final String CARVENDORID = "carVendorId";
    private static final String COMPLAINTTYPEID = "complaintTypeId";

    /**
     * Set from getActivity in onCreateView; the progress dialog, every alert builder and the
     * toasts use it, so it must be set before getDrmIssues runs.
     */
    Context context;

    @BindView(R.id.input_booking_id)
    TextInputLayout input_booking_id;
    @BindView(R.id.input_description)
    TextInputLayout input_description;

    @BindView(R.id.edit_booking_id)
    EditText edit_booking_id;
    @BindView(R.id.edit_description)
    EditText edit_description;
    @BindView(R.id.complaint_type)
    TextView complaint_type;
    @BindView(R.id.complaint_sub_type)
    TextView complaint_sub_type;

    /**
     * Created on first need, either in the confirm click or in requestDRMIssues, and reused after
     * that.
     */
    RestApi restApi;
    /**
     * Shared by the confirmation alert and the result alerts; each use replaces it with a new
     * builder.
     */
    AlertDialog.Builder builder;
    /**
     * Copied from the arguments in onCreate and sent unchanged in the request.
     */
    private String craId;
    private String craStatus;
    private String carVendorId;
    private String complaintTypeId;
    private String complaintSubTypeId;
    private String complaintType;
    private String complaintSubType;
    /**
     * Null unless the booking field holds 6 to 8 characters; only the text watcher sets it.
     */
    private String BookingId;
    /**
     * Filled on the OK click; an empty description field gives an empty string.
     */
    private String description;
    /**
     * The application object cast to the factory that supplies the Retrofit client; set once in
     * getDrmIssues.
     */
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Created once in initializeProgressDialog and reused for every request.
     */
    private ProgressDialog mProgressDialog;

    public DrmIssuesDialogFragment() {
    }

    /**
     * Puts every value in the argument bundle so the fragment can be recreated with the same data;
     * onCreate reads each value back under the same key.
     */
    public static DrmIssuesDialogFragment newInstance(String carId, String carStaus, String carVendorId, String complaintTypeId, String complaintSubTypeId
            , String complaintType, String complaintSubType) {
        DrmIssuesDialogFragment fragment = new DrmIssuesDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(CARID, carId);
        bundle.putString(CARSTATUS, carStaus);
        bundle.putString(CARVENDORID, carVendorId);
        bundle.putString(COMPLAINTTYPEID, complaintTypeId);
        bundle.putString(COMPLAINTTYPE, complaintType);
        bundle.putString(COMPLAINTSUBTYPEID, complaintSubTypeId);
        bundle.putString(COMPLAINTSUBTYPE, complaintSubType);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading getArguments directly requires the fragment to be built through newInstance; the
        // empty-string default covers a key that is absent or holds null.
        craId = getArguments().getString(CARID, "");
        craStatus = getArguments().getString(CARSTATUS, "");
        carVendorId = getArguments().getString(CARVENDORID, "");
        complaintTypeId = getArguments().getString(COMPLAINTTYPEID, "");
        complaintType = getArguments().getString(COMPLAINTTYPE, "");
        complaintSubTypeId = getArguments().getString(COMPLAINTSUBTYPEID, "");
        complaintSubType = getArguments().getString(COMPLAINTSUBTYPE, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife.bind must run before the setText calls below, because the bound TextViews
        // stay null until it fills them.
        View view = inflater.inflate(R.layout.fragment_drm_issues, container, false);
        ButterKnife.bind(this, view);
        context = getActivity();
        complaint_type.setText(complaintType);
        complaint_sub_type.setText(complaintSubType);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touching outside the dialog does not close it, so only the cancel button, OK on a
        // success alert, or back can end it.
        getDialog().setTitle("DRM ISSUES");
        getDialog().setCanceledOnTouchOutside(false);
        edit_booking_id.addTextChangedListener(textWatcher);
        // Runs after context was set in onCreateView, which initializeProgressDialog needs in
        // order to build the progress dialog.
        getDrmIssues();
    }

    /**
     * Sends nothing itself; it only caches the factory and creates the progress dialog, and each
     * step is skipped when its field is already set.
     */
    public void getDrmIssues() {

        if (mLanbeBexFactory == null) {
            // The cast requires the app's Application class to be LanbeBexFactory.
            mLanbeBexFactory = (LanbeBexFactory) getActivity().getApplication();
        }

        if (mProgressDialog == null) {
            initializeProgressDialog();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing in onStop keeps the progress dialog from staying on screen after the fragment
        // stops; any exception from dismiss is ignored.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bound to the cancel button; cancelling the dialog closes the form and sends no request.
     */
    @OnClick(R.id.cancel)
    public void cancelDialog() {
        getDialog().cancel();
    }

    /**
     * Captures the description, then asks for confirmation. Nothing is sent unless the user taps
     * yes, and the booking id used is whatever the watcher last stored.
     */
    @OnClick(R.id.ok)
    public void createDRMIssues() {
        String descriptionStr = edit_description.getText().toString();
        if (TextUtils.isEmpty(descriptionStr)) {
            description = "";
        } else {
            description = descriptionStr;
        }
        // On Lollipop and newer the alert uses the Material alert theme; older devices get the
        // default builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("DRM Issue")
                .setMessage("Are you sure you want to raise " + complaintSubType + "?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // This message replaces the one set in initializeProgressDialog for as
                            // long as the request runs.
                            mProgressDialog.setMessage(getString(R.string.loading));
                            mProgressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                        // BookingId is null here when the booking field is blank or its length is
                        // outside 6 to 8.
                        String drmIssues = LanbeBexUtility.getJsonRequestForDRMIssues(craId, craStatus, carVendorId, String.valueOf(complaintTypeId), String.valueOf(complaintSubTypeId), description, BookingId);
                        LanbeBexLogger.getInstance().getLog().info("DRM Request::" + drmIssues);
                        // The built string is sent as the body with a form-urlencoded UTF-8
                        // content type.
                        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), drmIssues);
                        requestDRMIssues(body);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Creates restApi itself when the confirm click has not already done so, then sends the body
     * asynchronously.
     */
    public void requestDRMIssues(RequestBody drmIssues) {
        if (restApi == null)
            restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        // enqueue does not block; the result arrives in exactly one of the two callbacks below,
        // and each of them first dismisses the progress dialog.
        final Call<AcknowledgeMessage> drmIssuesMessageCall = restApi.sendRentMeter(drmIssues);
        drmIssuesMessageCall.enqueue(new Callback<AcknowledgeMessage>() {
            @Override
            public void onResponse(Call<AcknowledgeMessage> call, Response<AcknowledgeMessage> rentMeterResponse) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LanbeBexLogger.getInstance().getLog().info("DRM Issues creating Response::" + rentMeterResponse.raw());
                // A response whose body is null, which Retrofit gives for a non-success status,
                // falls through to the server-unreachable toast.
                if (rentMeterResponse != null && rentMeterResponse.body() != null) {
                    final AcknowledgeMessage acknowledgeMessage = rentMeterResponse.body();
                    boolean success = acknowledgeMessage.isSuccess();
                    try {
                        if (success) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(context);
                            }
                            // The success alert cannot be dismissed with back or an outside touch.
                            // Its OK button also cancels this fragment's dialog, which ends the
                            // whole flow.
                            builder.setCancelable(false);
                            builder.setTitle("DRM Issue")
                                    .setMessage(rentMeterResponse.body().getSuccessMessage())
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LanbeBexLogger.getInstance().getLog().info("DRM Issue OK is also clicked");
                                            dialog.dismiss();
                                            getDialog().cancel();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(context);
                            }
                            // The failure alert closes only itself and leaves the form open, so
                            // the user can change the input and confirm again.
                            builder.setTitle("DRM Issue")
                                    .setMessage(acknowledgeMessage.getFailureMessage())
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            LanbeBexLogger.getInstance().getLog().info(acknowledgeMessage.getFailureMessage());
                                            dialog.dismiss();
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(context, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                }
            }

            // Reached when the call could not complete, for example on a network error; the user
            // sees the same toast as for an empty response.
            @Override
            public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
                Toast.makeText(context, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cannot be cancelled by the user, so it stays up until a callback or onStop dismisses it; the
     * null guard keeps an existing dialog on repeated calls.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }


    /**
     * Only afterTextChanged does any work, and it validates the booking id by length alone.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "12345" (length 5) sets BookingId to null and shows the error; "1234567"
            // (length 7) is stored and the error is cleared; an empty field sets null and leaves
            // any earlier error as it was.
            if (s.length() == 0) {
                BookingId = null;
                return;
            } else if (s.length() < 6 || s.length() > 8) {
                BookingId = null;
                input_booking_id.setError("Booking id can be beteween 6 to 8 digits");
                return;
            } else {
                BookingId = s.toString();
                input_booking_id.setError(null);
            }
        }
    };

}
