/*
 * Shows a chauffeur's profile, taken from a JSON string passed in the arguments, and runs a
 * two-step OTP flow for changing the chauffeur's mobile number. populateData fills the location
 * fields, builds the cab info rows, shows the current and pending numbers, and wires the Edit and
 * Verify buttons. Edit opens a dialog that checks the new number and calls sendOTP, which leads to
 * submitNewContact and SendOTPAsyncTask; on success an OTP dialog opens, which an incoming SMS can
 * prefill, and its OK button calls verifyOTP with VerifyOTPAsyncTask. Both dialogs are stored in
 * the shared dialog field, and the receiver and the button handlers act on whichever one it holds.
 * mCarId and mCarStatus are set by populateData and are sent with both requests, so populateData
 * must succeed before either request is made.
 */
package com.lanbebex.carzonrent.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.ChaufferProfileActivityNew;
import com.lanbebex.carzonrent.aynctask.SendOTPAsyncTask;
import com.lanbebex.carzonrent.aynctask.VerifyOTPAsyncTask;
import com.lanbebex.carzonrent.broadcast.SmsReceiver;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.util.LanbeBexLayoutUtility;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaufferDetailFragment extends Fragment {

    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String USER_PROFILE = "USER_PROFILE";
    private int mPage;
    private String userprofile;
    private String mCarId, mCarStatus;
    private LinearLayout cabInfoLayout;
    @BindView(R.id.contactNumber)
    TextView contactNumber;
    @BindView(R.id.newContactNumber)
    TextView newContactNumber;
    @BindView(R.id.contactName)
    TextView contactName;
    @BindView(R.id.lastLocation)
    TextView lastLocation;
    @BindView(R.id.lastLocationTime)
    TextView lastLocationTime;
    @BindView(R.id.editContact)
    Button editContact;
    @BindView(R.id.trackCab)
    Button trackCab;
    @BindView(R.id.smsWaiting)
    TextView smsWaiting;
    @BindView(R.id.verifyContact)
    Button verifyContact;
    private LanbeBexFactory mLanbeBexFactory;
    private ProgressDialog mProgressDialog;

    private AlertDialog dialog = null;
    /**
     * Runs for 300000 ms (five minutes) and ticks every 60000 ms with an empty onTick, so only
     * onFinish matters. onFinish casts the host to ChaufferProfileActivityNew and asks it to
     * refresh, so the fragment must be hosted by that activity.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(300000, 60000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            ((ChaufferProfileActivityNew) getActivity()).refreshList();
        }
    };
    /**
     * Acts only while a dialog held in the dialog field is showing. That can be the edit-number
     * dialog or the OTP dialog. It closes that dialog, restores the Edit and Verify buttons, and
     * opens a new OTP dialog with the message text filled in as the OTP.
     */
    private SmsReceiver receiver = new SmsReceiver() {
        @Override
        protected void onSmsReceive(String sender, String message, String mobileNumber) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                editContact.setVisibility(View.VISIBLE);
                smsWaiting.setVisibility(View.GONE);
                verifyContact.setVisibility(View.VISIBLE);
                showVerifyOTPDialog(message, mobileNumber, true);
            }
        }
    };
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    /**
     * The framework re-creates fragments through this no-argument constructor, so all start-up
     * state must come from the arguments bundle that newInstance sets and never from constructor
     * parameters.
     */
    public ChaufferDetailFragment() {
        // Required empty public constructor
    }

    // Creates a new Fragment for a given page number and a user profile
    public static ChaufferDetailFragment newInstance(int page, String userProfile) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(USER_PROFILE, userProfile);
        ChaufferDetailFragment fragment = new ChaufferDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be a LanbeBexFactory. If the fragment was not created
        // through newInstance, getArguments returns null and the next line throws.
        mLanbeBexFactory = (LanbeBexFactory) getActivity().getApplication();
        userprofile = getArguments().getString(USER_PROFILE);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the receiver only when RECEIVE_SMS is already granted. Otherwise
        // onRequestPermissionsResult registers it after a grant. Priority 999 places it early in
        // the ordered SMS broadcast.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            filter.setPriority(999);
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDestroy nulls the timer, so this check stops a destroyed fragment from restarting it.
        // While the fragment lives, each resume starts the five-minute refresh countdown again.
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chaufferdetail, container, false);
        ButterKnife.bind(this, view);
        cabInfoLayout = (LinearLayout) view.findViewById(R.id.cabInfoLayout);
        SharedPreferences mSharedPreferences = mLanbeBexFactory.getPreferences();
        // The Track Cab button is shown only when the stored vendor_login flag is true. A missing
        // flag counts as false.
        if (!mSharedPreferences.getBoolean("vendor_login", false)) {
            trackCab.setVisibility(View.GONE);
        } else {
            trackCab.setVisibility(View.VISIBLE);
        }
        // The user's answer arrives in onRequestPermissionsResult with
        // REQUEST_CODE_ASK_PERMISSIONS (1).
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, REQUEST_CODE_ASK_PERMISSIONS);
        }
        // Runs after ButterKnife.bind because populateData writes to the bound views.
        if (userprofile != null) {
            populateData(userprofile);
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example when SMS permission was refused. The catch makes onStop work in
        // that case too.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops onFinish from calling refreshList on an activity that may be gone.
            // Setting the field to null makes the check in onResume skip it.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:

                // Registers only when exactly one result comes back and it is a grant. A denial
                // leaves the fragment without SMS autofill, and the user must type the OTP.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission Granted
                    IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
                    filter.setPriority(999);
                    getActivity().registerReceiver(receiver, filter);
                }
                break;
        }
    }

    /**
     * The whole parse sits in one try block. If any required key (LastKnownLocation,
     * LastKnownLocationRecordedAt, CarId, CarStatus) is missing, the JSONException skips every
     * later step. The number fields and both button listeners are then left unset, and mCarId
     * stays null.
     */
    private void populateData(String userprofile) {
        if (userprofile != null) {
            try {
                JSONObject jsonObject = new JSONObject(userprofile);
                String LastKnownLocation = jsonObject.getString("LastKnownLocation");
                String LastKnownLocationRecordedAt = jsonObject.getString("LastKnownLocationRecordedAt");
                lastLocation.setText(LastKnownLocation);
                lastLocationTime.setText(LastKnownLocationRecordedAt);
                mCarId = jsonObject.getString("CarId");
                mCarStatus = jsonObject.getString("CarStatus");
                populateCabInfoLayout(jsonObject);
                // One builder is kept for the life of this populateData call. Each Edit click
                // gives it a freshly inflated view and creates a new dialog from it.
                final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
                dialogBuilder.setCancelable(true);

                final LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                // A one-element array lets the anonymous click listener assign the inflated view
                // while the local reference itself stays final.
                final View[] dialogView = new View[1];

                // Each of the three number fields is optional. Its own try/catch leaves the
                // variable null when the key is absent, and the rest of the parse goes on.
                String MobileNoUpdateStatus = null;
                try {
                    MobileNoUpdateStatus = jsonObject.getString("MobileNoUpdateStatus");
                } catch (JSONException e) {

                }
                String ChauffeurMobile = null;
                try {
                    ChauffeurMobile = jsonObject.getString("ChauffeurMobile");
                } catch (JSONException e) {

                }
                String ChauffeurMobileNoToUpdate = null;
                try {
                    ChauffeurMobileNoToUpdate = jsonObject.getString("ChauffeurMobileNoToUpdate");
                } catch (JSONException e) {

                }
                // getString returns the text "null" for a JSON null, so both null and the literal
                // "null" are shown as "Unknown Number".
                contactNumber.setText(ChauffeurMobile != null && !("null".equals(ChauffeurMobile)) ? ChauffeurMobile : "Unknown Number");
                newContactNumber.setText(ChauffeurMobileNoToUpdate != null && !("null".equals(ChauffeurMobileNoToUpdate)) ? ChauffeurMobileNoToUpdate : "Unknown Number");
                // Switching on a null String would throw, so a missing status is mapped to "" and
                // treated like VERIFIED. Any other status value leaves the visibilities as the
                // layout defines them.
                switch (MobileNoUpdateStatus == null ? "" : MobileNoUpdateStatus) {
                    case "VERIFIED":
                    case "":
                        verifyContact.setVisibility(View.GONE);
                        newContactNumber.setVisibility(View.GONE);
                        contactName.setVisibility(View.GONE);
                        break;
                    case "PENDING":
                        verifyContact.setVisibility(View.VISIBLE);
                        smsWaiting.setVisibility(View.GONE);
                        editContact.setVisibility(View.VISIBLE);
                        newContactNumber.setVisibility(View.VISIBLE);
                        contactName.setVisibility(View.VISIBLE);
                        break;
                }
                // Hides the pending-number row when there is no pending number or it equals the
                // current one, even if the status is PENDING.
                if (ChauffeurMobileNoToUpdate == null
                        || ChauffeurMobile != null && ChauffeurMobileNoToUpdate.equals(ChauffeurMobile)) {
                    newContactNumber.setVisibility(View.GONE);
                    contactName.setVisibility(View.GONE);
                }
                // Target for Verify is the pending number when one is present, otherwise the
                // current number. Example: current "A" and pending "null" give "A". Current "A"
                // and pending "B" give "B".
                final String finalChauffeurMobile2 = ChauffeurMobileNoToUpdate != null && !("null".equals(ChauffeurMobileNoToUpdate)) ? ChauffeurMobileNoToUpdate : ChauffeurMobile;
                verifyContact.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // When both numbers are missing, the text "No Number" is sent to the
                        // server as the contact number.
                        submitNewContact(finalChauffeurMobile2 == null ? "No Number" : finalChauffeurMobile2);
                    }
                });
                // Same rule as the Verify target. Here it is used to reject a new number that
                // matches the number already being tracked.
                final String finalChauffeurMobile = ChauffeurMobileNoToUpdate != null && !("null".equals(ChauffeurMobileNoToUpdate)) ? ChauffeurMobileNoToUpdate : ChauffeurMobile;
                editContact.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        LanbeBexLogger.getInstance().getLog().info("Edit Contact number is clicked");
                        if (inflater != null) {
                            // A new edit_contact view is inflated on every click, so the input
                            // field starts empty each time.
                            dialogView[0] = inflater.inflate(R.layout.edit_contact, null);

                            dialogBuilder.setView(dialogView[0]);

                            final EditText contactNumber = (EditText) dialogView[0]
                                    .findViewById(R.id.inputContactNumber);

                            Button ok = (Button) dialogView[0].findViewById(R.id.sendOTPSubmit);
                            ok.setOnClickListener(new OnClickListener() {

                                public void onClick(View v) {
                                    LanbeBexLogger.getInstance().getLog().info("Edit Contact number is clicked::OK");
                                    // The input is accepted only if it differs from the target
                                    // number and is exactly 10 characters long. Only the length is
                                    // checked here. Example: "12345" fails the length check, and
                                    // re-entering the pending number is refused as unchanged.
                                    if (finalChauffeurMobile == null || !finalChauffeurMobile.equals(String.valueOf(contactNumber.getText()))) {
                                        if (String.valueOf(contactNumber.getText()).length() == 10) {
                                            sendOTP(String.valueOf(contactNumber.getText()));
                                            // dismiss works here because the click can only happen
                                            // after the dialog field has been assigned below.
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), "Please enter a valid contact number.", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "Cannot edit because it's the same as old number.", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            });
                        }
                        // Stored in the shared field so that the OK handler above and the SMS
                        // receiver can close it.
                        dialog = dialogBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        // Showing a dialog on a finishing activity can throw a window token error,
                        // so the show is skipped in that case.
                        if (!getActivity().isFinishing()) {
                            dialog.show();
                        }
                    }

                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void populateCabInfoLayout(JSONObject jsonObject) {
        try {

            // Clearing first means a repeated call replaces the rows instead of adding a second
            // copy.
            cabInfoLayout.removeAllViews();
            JSONArray sectionArray = jsonObject.getJSONArray("Sections");
            if (sectionArray != null && sectionArray.length() > 0) {
                JSONObject sectionObject;
                for (int i = 0; i < sectionArray.length(); i++) {
                    sectionObject = sectionArray.getJSONObject(i);
                    // Only the section whose SectionId equals "ChauffeurDetails"
                    // (case-insensitive) is rendered. Its rows are read from the top-level array
                    // named by the SectionId exactly as written. Example: Sections
                    // [{SectionId:"ChauffeurDetails",SectionLabel:"Driver"}] plus
                    // "ChauffeurDetails":[{Key:"Name",Value:"X"}] renders a "Driver" header and
                    // one row, "Name : X".
                    if (sectionObject.getString("SectionId").equalsIgnoreCase("ChauffeurDetails")) {
                        LanbeBexLogger.getInstance().getLog().info("sectionObject::" + sectionObject);
                        // Create the section label text view.
                        String sectionlabel = sectionObject.getString("SectionLabel");
                        TextView sectionLabelTV = LanbeBexLayoutUtility.createTextView(getActivity(), 20,
                                R.color.colorPrimaryLight, 13);
                        sectionLabelTV.setText(sectionlabel.trim());
                        // to create black horizontal line
                        LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);

                        LinearLayout sectionLabelHolder = LanbeBexLayoutUtility
                                .createVerticalLinearLayout(getActivity());
                        sectionLabelHolder.addView(sectionLabelTV);
                        sectionLabelTV.setGravity(Gravity.CENTER);
                        String sectionKey = sectionObject.getString("SectionId");
                        JSONObject sectionValObj;
                        JSONArray sectionArr = jsonObject.getJSONArray(sectionKey);
                        if (sectionArr != null && sectionArr.length() > 0) {
                            for (int j = 0; j < sectionArr.length(); j++) {
                                sectionValObj = sectionArr.getJSONObject(j);
                                if (sectionValObj != null) {
                                    LanbeBexLogger.getInstance().getLog().info("newJObject::" + sectionValObj);
                                    LinearLayout sectionDetailsLayout = LanbeBexLayoutUtility
                                            .createHorizontalLinearLayout(getActivity());
                                    sectionDetailsLayout.setPadding(0, 10, 0, 0);
                                    // Following code sets weights for both the key and value for equal width
                                    float weight = 1;
                                    sectionDetailsLayout.setWeightSum(weight);

                                    String keyVal = sectionValObj.getString("Key");
                                    String value = sectionValObj.getString("Value");

                                    TextView key = LanbeBexLayoutUtility.createTextView(getActivity(), 0,
                                            R.color.key_value, 11);
                                    TextView seperator = LanbeBexLayoutUtility.createTextView(getActivity(), 0,
                                            R.color.key_value, 11);
                                    TextView valueText = LanbeBexLayoutUtility.createTextView(getActivity(), 0,
                                            R.color.key_value, 11);

                                    key.setText(keyVal.trim());
                                    seperator.setText(":");
                                    valueText.setText(value.trim());
                                    // Any value containing "http" (which includes "https") is
                                    // shown as the word "ClickHere", linked to the full trimmed
                                    // value, in larger text.
                                    if (value.contains("https") || value.contains("http")) {
                                        final Pattern pattern = Pattern.compile("ClickHere");
                                        valueText.setText("ClickHere");
                                        valueText.setTextSize(15);
                                        LanbeBexLayoutUtility.linkTo(valueText, pattern, value.trim());
                                        valueText.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                LanbeBexLogger.getInstance().getLog().info("Hi");
                                            }
                                        });
                                    }
                                    // Following code sets key and value weightage in key value layout
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sectionDetailsLayout
                                            .getLayoutParams();
                                    // The key and the value share one params object with weight
                                    // 0.5. Under the row's weight sum of 1 they split the width
                                    // equally, and the separator keeps its own default params.
                                    params.weight = 0.5f;
                                    key.setLayoutParams(params);
                                    valueText.setLayoutParams(params);

                                    sectionDetailsLayout.addView(key);
                                    key.setGravity(Gravity.CENTER);
                                    sectionDetailsLayout.addView(seperator);
                                    sectionDetailsLayout.addView(valueText);
                                    valueText.setGravity(Gravity.CENTER);
                                    sectionLabelHolder.addView(sectionDetailsLayout);

                                }
                            }
                            LanbeBexLogger.getInstance().getLog().info("Adding " + sectionlabel + " Layout");
                            // A section is added only when its row array is non-empty, so a
                            // section with no rows shows no header either.
                            cabInfoLayout.addView(sectionLabelHolder);
                        }

                    }
                }
                // to create black horizontal line
                View borderLayout = LanbeBexLayoutUtility.createHorizontalLine(getActivity(), R.color.black);
                cabInfoLayout.addView(borderLayout);
            }
        } catch (Exception ignore) {
        }
    }

    private void sendOTP(String number) {
        // Rejects null or empty input with a toast and sends nothing.
        if (number == null || number.isEmpty()) {
            Toast.makeText(getActivity(), "Please enter contact number", Toast.LENGTH_SHORT).show();
            return;
        }
        mLanbeBexFactory.trackEvent("User Profile", "Edit Contact", "Submit");
        submitNewContact(number);
    }

    private void submitNewContact(final String contactNumber) {
        // The Edit and Verify buttons are hidden and the waiting text is shown before the request
        // starts, so they cannot be tapped again while it runs. Each result branch below sets them
        // back.
        editContact.setVisibility(View.GONE);
        smsWaiting.setVisibility(View.VISIBLE);
        verifyContact.setVisibility(View.GONE);
        try {
            // Created lazily on first use and reused afterwards. Each caller sets its own message
            // before showing it.
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Fetching OTP...");
            mProgressDialog.show();

        } catch (Exception e) {

        }
        LanbeBexLogger.getInstance().getLog().info("Edit Contact number, fetching result");

        // The task receives car id, car status and the new number in that order. The car id and
        // status come from the last successful populateData.
        new SendOTPAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {

            @Override
            public void onResponseReceived(Object result, String message) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
                // The response can arrive after the fragment has detached. With no activity,
                // toasts and dialogs cannot be shown, so the callback stops after closing the
                // progress dialog.
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    JSONObject response = (JSONObject) result;
                    LanbeBexLogger.getInstance().getLog().info("Edit Contact number::Response::" + response);
                    try {
                        // On success the OTP dialog opens with an empty field and a "Fetching OTP"
                        // hint, and the waiting state stays until that dialog is used. On failure
                        // the server's FailureMessage is shown and the buttons come back.
                        if (response.getBoolean("IsSuccess")) {
                            Toast.makeText(getActivity(), "OTP request has been sent to server.", Toast.LENGTH_SHORT)
                                    .show();
                            showVerifyOTPDialog(null, contactNumber, false);
                            editContact.setVisibility(View.GONE);
                            smsWaiting.setVisibility(View.VISIBLE);
                            verifyContact.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getActivity(), "" + response.getString("FailureMessage"), Toast.LENGTH_SHORT)
                                    .show();
                            editContact.setVisibility(View.VISIBLE);
                            smsWaiting.setVisibility(View.GONE);
                            verifyContact.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null result is reported to the user as a connection problem, and the
                    // buttons are restored so they can retry.
                    LanbeBexLogger.getInstance().getLog().info("Edit Contact number, fetching result failed");
                    Toast.makeText(getActivity(), "No internet. Please try again!!!", Toast.LENGTH_SHORT).show();
                    editContact.setVisibility(View.VISIBLE);
                    smsWaiting.setVisibility(View.GONE);
                    verifyContact.setVisibility(View.VISIBLE);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCarId, mCarStatus, contactNumber);
    }

    private void initializeProgressDialog() {
        // Not cancellable, so only the response callbacks close it. The default message from
        // resources is replaced by each caller.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * When isSms is true the OTP field is filled with the given otp. Otherwise the field stays
     * empty with a hint, and otp is ignored.
     */
    private void showVerifyOTPDialog(String otp, final String newNumber, boolean isSms) {

        final android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(true);
        final LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        final View[] dialogView = new View[1];
        if (inflater != null) {

            dialogView[0] = inflater.inflate(R.layout.edit_contact_otp, null);
            dialogBuilder.setView(dialogView[0]);
            final EditText otpNumber = (EditText) dialogView[0].findViewById(R.id.inputContactNumber);
            if (!isSms) {
                otpNumber.setHint("Fetching OTP");
            } else {
                LanbeBexLogger.getInstance().getLog().info("Sms received");
                otpNumber.setText(otp);
            }
            TextView title = (TextView) dialogView[0].findViewById(R.id.title_view);
            // The title shows the number the OTP was requested for, for example "Contact Number:
            // B".
            title.setText(String.format("Contact Number: %s", newNumber));

            Button ok = (Button) dialogView[0].findViewById(R.id.sendOTPSubmit);
            Button resend = (Button) dialogView[0].findViewById(R.id.resendOTP);
            Button cancel = (Button) dialogView[0].findViewById(R.id.cancel);
            ok.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    LanbeBexLogger.getInstance().getLog().info("Verify OTP is clicked::OK");
                    mLanbeBexFactory.trackEvent("User Profile", "Edit Contact", "Submit");
                    // A blank or whitespace-only OTP is refused with a toast, and the dialog stays
                    // open.
                    if (String.valueOf(otpNumber.getText()).trim().isEmpty()) {
                        Toast.makeText(getActivity(), "Please enter OTP number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    verifyOTP(String.valueOf(otpNumber.getText()).trim());
                    // Closes this dialog through the shared field, which was assigned to it below
                    // before any click could happen.
                    dialog.dismiss();
                }
            });
            resend.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    LanbeBexLogger.getInstance().getLog().info("Resend OTP is clicked::OK");
                    mLanbeBexFactory.trackEvent("User Profile", "Resend OTP", "Submit");
                    // Resend repeats the whole request for the same number. On success it opens a
                    // fresh OTP dialog, and this one is closed.
                    submitNewContact(newNumber);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    LanbeBexLogger.getInstance().getLog().info("Cancel is clicked::OK");
                    mLanbeBexFactory.trackEvent("User Profile", "Cancel", "Submit");
                    // Cancel closes the dialog and reloads the list through the host activity,
                    // which must be a ChaufferProfileActivityNew.
                    dialog.dismiss();
                    ((ChaufferProfileActivityNew) getActivity()).refreshList();
                }
            });
        }
        dialog = dialogBuilder.create();
        // Touching outside does not close this dialog, unlike the edit dialog. The builder is
        // still cancelable, so the back key can close it.
        dialog.setCanceledOnTouchOutside(false);
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
        if (isSms) {
            // The toast confirms that the OTP was filled in from the SMS and not typed by the
            // user.
            Toast.makeText(getActivity(), "OTP IS RECEIVED", Toast.LENGTH_SHORT).show();
        }
    }

    private void verifyOTP(String otpString) {
        try {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Verifying OTP...");
            mProgressDialog.show();

        } catch (Exception e) {

        }
        LanbeBexLogger.getInstance().getLog().info("Verify OTP, fetching result");
        // The third task parameter here is the OTP, while SendOTPAsyncTask receives the phone
        // number in that position. Car id and status are sent as before.
        new VerifyOTPAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {

            @Override
            public void onResponseReceived(Object result, String message) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {

                }
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    JSONObject response = (JSONObject) result;
                    LanbeBexLogger.getInstance().getLog().info("Verify OTP::Response::" + response);
                    try {
                        if (response.getBoolean("IsSuccess")) {
                            Toast.makeText(getActivity(), "OTP is now verified", Toast.LENGTH_SHORT)
                                    .show();
                            String ChauffeurMobile = null;
                            try {
                                ChauffeurMobile = response.getString("ChauffeurMobile");
                            } catch (JSONException e) {

                            }
                            String ChauffeurMobileNoToUpdate = null;
                            try {
                                ChauffeurMobileNoToUpdate = response.getString("ChauffeurMobileNoToUpdate");
                            } catch (JSONException e) {

                            }
                            // Unlike the two optional number fields, the status is required. If it
                            // is missing, the JSONException skips every view update after the
                            // success toast.
                            String MobileNoUpdateStatus = response.getString("MobileNoUpdateStatus");
                            // The numbers are shown exactly as returned. A null or "null" is not
                            // replaced with "Unknown Number" as populateData does.
                            contactNumber.setText(ChauffeurMobile);
                            newContactNumber.setText(ChauffeurMobileNoToUpdate);
                            // getString never returns null here, so no mapping to "" is needed
                            // before the switch. An unknown status changes no visibility.
                            switch (MobileNoUpdateStatus) {
                                case "VERIFIED":
                                case "":
                                    verifyContact.setVisibility(View.GONE);
                                    newContactNumber.setVisibility(View.GONE);
                                    contactName.setVisibility(View.GONE);
                                    break;
                                case "PENDING":
                                    verifyContact.setVisibility(View.VISIBLE);
                                    smsWaiting.setVisibility(View.GONE);
                                    editContact.setVisibility(View.VISIBLE);
                                    newContactNumber.setVisibility(View.VISIBLE);
                                    contactName.setVisibility(View.VISIBLE);
                                    break;
                            }
                            if (ChauffeurMobileNoToUpdate == null
                                    || ChauffeurMobile != null && ChauffeurMobile.equals(ChauffeurMobileNoToUpdate)) {
                                newContactNumber.setVisibility(View.GONE);
                                contactName.setVisibility(View.GONE);
                            }
                            // After any successful verification, Edit is shown again and the
                            // waiting text is hidden, whatever the status.
                            editContact.setVisibility(View.VISIBLE);
                            smsWaiting.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(getActivity(), "" + response.getString("FailureMessage"), Toast.LENGTH_SHORT)
                                    .show();
                            // On failure both buttons come back so the user can retry or enter a
                            // different number.
                            verifyContact.setVisibility(View.VISIBLE);
                            editContact.setVisibility(View.VISIBLE);
                            smsWaiting.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null result is treated like a connection failure. The buttons are restored
                    // and the user is told to retry.
                    verifyContact.setVisibility(View.VISIBLE);
                    editContact.setVisibility(View.VISIBLE);
                    smsWaiting.setVisibility(View.GONE);
                    LanbeBexLogger.getInstance().getLog().info("Verify OTP, fetching result failed");
                    Toast.makeText(getActivity(), "No internet. Please try again!!!", Toast.LENGTH_SHORT).show();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCarId, mCarStatus, otpString);
    }

}
