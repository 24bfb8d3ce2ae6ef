/*
 * Lets the user submit one booking's expense receipts. updateUI loads the UploadReceipt matching
 * the cor_id extra and shows submitted, total and remaining toll, parking and other amounts.
 * Uploads run as a chain: amount dialog, source popup, onActivityResult, ML Kit text recognition,
 * an optional confirm dialog, then FileUploadAsyncTask, whose success adds mAmount to that
 * category and saves the record. mAmount and the "uri_saved_image" preference carry the amount and
 * the receipt file name between steps. A card shows distance and time, fetched from the server or
 * edited and queued offline; finishing queues a completion record and deletes the local one.
 */
package com.lanbebex.carzonrent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.aynctask.FileUploadAsyncTask;
import com.lanbebex.carzonrent.aynctask.GetLanbeBexCompletionDetails;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.UploadReceipt;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.CustomDialog;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

public class UploadReceiptActivity extends Activity {

    /**
     * Request code that onActivityResult uses to route the camera capture result; it must stay
     * different from REQUEST_GALLERY so the two sources are not confused.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 123;
    static final int REQUEST_GALLERY = 1;

    /**
     * Guard set while the finish confirmation dialog is open, so repeated taps on the finish
     * action do not stack dialogs; both dialog buttons reset it to false.
     */
    public boolean FINISHED_UPLOAD_RECEIPT = false;

    @BindView(R.id.tvPName)
    TextView guestName;

    @BindView(R.id.tvDutySlipNo)
    TextView dutySlipNo;

    @BindView(R.id.tvPJdate)
    TextView date;

    /**
     * Upload buttons, one per category, are hidden by updateUI when that category's remaining
     * amount is zero or below.
     */
    @BindView(R.id.uploadTollReceipts)
    TextView uploadTollReceipts;

    @BindView(R.id.remainingTollAmount)
    TextView remainingTollAmount;

    @BindView(R.id.totalTollAmount)
    TextView totalTollAmount;

    @BindView(R.id.differenceTollAmount)
    TextView differenceTollAmount;

    @BindView(R.id.uploadParkingReceipts)
    TextView uploadParkingReceipts;

    @BindView(R.id.remainingParkingAmount)
    TextView remainingParkingAmount;

    @BindView(R.id.totalParkingAmount)
    TextView totalParkingAmount;

    @BindView(R.id.differenceParkingAmount)
    TextView differenceParkingAmount;

    @BindView(R.id.uploadOtherReceipts)
    TextView uploadOtherReceipts;

    @BindView(R.id.remainingOtherAmount)
    TextView remainingOtherAmount;

    @BindView(R.id.totalOtherAmount)
    TextView totalOtherAmount;

    @BindView(R.id.differenceOtherAmount)
    TextView differenceOtherAmount;

    /**
     * Distance and time card values; the literal text "Failure" here is what lets updateSubmit
     * start a new fetch.
     */
    @BindView(R.id.distanceTravelled)
    TextView distanceTravelled;

    @BindView(R.id.timeTaken)
    TextView timeTaken;

    /**
     * Button whose label and role follow currentState: in GET it retries the fetch, in UPDATE it
     * opens the edit dialog, and it is hidden once the record can no longer be edited.
     */
    @BindView(R.id.updateSubmit)
    TextView updateSubmit;


    private LanbeBexFactory mLanbeBexFactory;

    /**
     * Amount typed in the amount dialog. It is written into the receipt file name and added to the
     * submitted total when the upload succeeds, so it must stay unchanged from the amount dialog
     * until the upload callback runs.
     */
    private int mAmount;

    /**
     * Booking id from the launch intent. Being static, it is shared by all instances and keeps its
     * last value when a later intent carries none or an unparsable one; -1 means unset, and
     * updateUI then shows nothing and finishes.
     */
    private static int mCorId = -1;

    /**
     * Per-category folders set by createDirectory under the booking's folder; they stay null until
     * a record is loaded and the booking folder exists.
     */
    private File mTollDirectory;

    private File mParkingDirectory;

    private File mOtherDirectory;

    public String imageType;

    /**
     * The one progress dialog shared by the upload chain; showProgressDialog creates it only when
     * null and dismissProgress sets it back to null.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Record for the current booking, chosen by updateUI; when no record is found updateUI
     * finishes the activity.
     */
    private UploadReceipt mUploadReceipt = null;

    private AlertDialog alertConfirm;

    /**
     * Edit dialog for distance and time, kept in a field so submitNewDistanceTime can dismiss it
     * after a successful save.
     */
    private AlertDialog dialog = null;

    /**
     * Holds GET (0) or UPDATE (1) and decides what updateSubmit does.
     */
    private int currentState = 0;

    /**
     * GET and UPDATE are values for currentState, while the other four are reason codes for
     * changeReason; DISTANCE_HIGH and UPDATE share the value 1 but are never compared with each
     * other.
     */
    private static final int GET = 0, UPDATE = 1, DISTANCE_HIGH = 1, DISTANCE_LOW = 2, COR_DRIVE_HUNG = 3,
            DEVICE_BATTERY_DEAD = 4;

    /**
     * Reason chosen in the edit dialog, 1 to 4; 0 means nothing chosen and blocks the submit. It
     * is not reset when a new dialog opens, so an earlier choice carries over.
     */
    private int changeReason = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Application instance supplies the preferences, DAOs, offline store, event tracking
        // and service URLs used throughout the screen.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // Runs before setContentView, so the layout is inflated only after the stored "language"
        // preference has been passed to changeLanguage.
        LanbeBexUtility.changeLanguage(mLanbeBexFactory, mLanbeBexFactory.getPreferences().getString("language", null));
        setContentView(R.layout.activity_upload_receipts);
        // Binds the @BindView fields and @OnClick handlers to the inflated layout, so it must
        // follow setContentView.
        ButterKnife.bind(this);
        try {
            String corIdString = null;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                corIdString = extras.getString("cor_id");
            }
            if (corIdString != null) {
                // Accepts either a prefixed id or a bare one: "DS:4521" yields 4521 from the part
                // after the first colon, and "4521" is parsed directly.
                if (corIdString.contains(":")) {
                    mCorId = Integer.parseInt(corIdString.split(":")[1]);
                } else {
                    mCorId = Integer.parseInt(corIdString);
                }
            }
            LanbeBexLogger.getInstance().getLog().info("CorID found: " + mCorId);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Unknown CorID found. Exception:::" + e);
        }
    }

    /**
     * Loads the record for mCorId and fills the screen, or closes the screen when there is nothing
     * to show. onResume calls it before createDirectory, which needs mUploadReceipt, and both
     * upload callbacks call it again to refresh the amounts after saving.
     */
    private void updateUI() {
        boolean isUpdated = false;
        try {
            if (mLanbeBexFactory == null) {
                mLanbeBexFactory = (LanbeBexFactory) getApplication();
            }
            Dao<UploadReceipt, Integer> uploadReceiptsDao = mLanbeBexFactory.getUploadReceiptsDao();
            List<UploadReceipt> uploadReceiptList = null;
            try {
                // A query failure leaves the list null, which skips the display block below.
                uploadReceiptList = uploadReceiptsDao.queryForAll();
            } catch (SQLException e) {
                //Do nothing
            }
            if (uploadReceiptList != null && uploadReceiptList.size() > 0 && mCorId != -1) {
                for (UploadReceipt uploadReceipt : uploadReceiptList) {
                    // Linear search by duty slip number; the first match wins and any later
                    // duplicates are ignored.
                    if (uploadReceipt.getDutySlipNo() == mCorId) {
                        mUploadReceipt = uploadReceipt;
                        break;
                    }
                }
                if (mUploadReceipt != null) {
                    // A record whose three totals are all zero has nothing to collect, so it is
                    // deleted and the screen closes instead of showing it.
                    if (mUploadReceipt.getTotalToll() != 0 || mUploadReceipt.getTotalParking() != 0 || mUploadReceipt.getTotalOthers() != 0) {
                        LanbeBexLogger.getInstance().getLog().info("Upload Receipt Details:::" + mUploadReceipt);
                        dutySlipNo.setText("" + mUploadReceipt.getDutySlipNo());
                        String guestNameActual = mUploadReceipt.getPassengerName();
                        try {
                            // Shows only the text before the first "(": "Name (note)" is shown as
                            // "Name ". If the split fails, the catch shows the full stored name.
                            guestName.setText(guestNameActual.split("\\(")[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            guestName.setText(guestNameActual);
                        }
                        // Keeps only the date part of the timestamp, the text before "T".
                        date.setText(mUploadReceipt.getPickUpDate().split("T")[0]);

                        // Remaining is total minus submitted: total 500 with 300 submitted gives
                        // 200 and keeps the button; 500 submitted gives 0 and hides it. The same
                        // rule repeats for parking and others below.
                        int diffTollCost = mUploadReceipt.getTotalToll() - mUploadReceipt.getToll();
                        remainingTollAmount.setText("Submitted: " + mUploadReceipt.getToll());
                        totalTollAmount.setText("Total: " + mUploadReceipt.getTotalToll());
                        differenceTollAmount.setText("Remaining: " + diffTollCost);
                        if (diffTollCost <= 0) {
                            uploadTollReceipts.setVisibility(View.GONE);
                        } else {
                            uploadTollReceipts.setVisibility(View.VISIBLE);
                        }

                        int diffParkingCost = mUploadReceipt.getTotalParking() - mUploadReceipt.getParking();
                        remainingParkingAmount.setText("Submitted: " + mUploadReceipt.getParking());
                        totalParkingAmount.setText("Total: " + mUploadReceipt.getTotalParking());
                        differenceParkingAmount.setText("Remaining: " + diffParkingCost);
                        if (diffParkingCost <= 0) {
                            uploadParkingReceipts.setVisibility(View.GONE);
                        } else {
                            uploadParkingReceipts.setVisibility(View.VISIBLE);
                        }

                        int diffOtherCost = mUploadReceipt.getTotalOthers() - mUploadReceipt.getOthers();
                        remainingOtherAmount.setText("Submitted: " + mUploadReceipt.getOthers());
                        totalOtherAmount.setText("Total: " + mUploadReceipt.getTotalOthers());
                        differenceOtherAmount.setText("Remaining: " + diffOtherCost);
                        if (diffOtherCost <= 0) {
                            uploadOtherReceipts.setVisibility(View.GONE);
                        } else {
                            uploadOtherReceipts.setVisibility(View.VISIBLE);
                        }
                        // Set only after every view was filled; an exception above leaves it false
                        // and sends control to the fallback below.
                        isUpdated = true;
                    } else {
                        try {
                            uploadReceiptsDao.delete(mUploadReceipt);
                        } catch (Exception e) {

                        }
                        finish();
                        Runtime.getRuntime().gc();
                    }
                }
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("UploadReceiptActivity Exception in updateUI:" + e);
        }
        // Fallback when the screen was not filled: a record with a positive total means the
        // display failed, so the user is told and the screen closes; a record with no positive
        // total is deleted; no record at all closes the screen.
        if (!isUpdated) {
            if (mUploadReceipt != null) {
                if (mUploadReceipt.getTotalToll() > 0 || mUploadReceipt.getTotalParking() > 0 || mUploadReceipt.getTotalOthers() > 0) {
                    String mCorIdStr = "EMPTY";
                    if (mUploadReceipt != null) {
                        mCorIdStr = mUploadReceipt.getDutySlipNo() + "";
                    }
                    Toast.makeText(this, getString(R.string.error_finding_pending_receipt) + mCorIdStr, Toast.LENGTH_SHORT).show();
                    finish();
                    Runtime.getRuntime().gc();
                } else {
                    try {
                        mLanbeBexFactory.getUploadReceiptsDao().delete(mUploadReceipt);
                    } catch (Exception e) {

                    }
                }
            } else {
                finish();
                Runtime.getRuntime().gc();
            }
        }
    }

    @OnClick(R.id.uploadTollReceipts)
    public void uploadTollReceipts() {
        LanbeBexLogger.getInstance().getLog().info("Toll Button Clicked");
        mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Toll Upload", "Submit");
        showDialogForAmount("Toll");
    }

    @OnClick(R.id.uploadParkingReceipts)
    public void uploadParkingReceipts() {
        LanbeBexLogger.getInstance().getLog().info("Parking Button Clicked");
        mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Parking Upload", "Submit");
        showDialogForAmount("Parking");
    }

    @OnClick(R.id.uploadOtherReceipts)
    public void uploadOtherReceipts() {
        LanbeBexLogger.getInstance().getLog().info("Other Button Clicked");
        mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Others Upload", "Submit");
        showDialogForAmount("Other");
    }

    @OnClick(R.id.finishedUpload)
    public void allReceiptUploaded() {

        LanbeBexLogger.getInstance().getLog().info("Finished Upload Button Clicked");
        mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Finished Upload", "Submit");
        // Each difference is total minus submitted, the same rule updateUI uses for the Remaining
        // labels.
        int diffTollCost = mUploadReceipt.getTotalToll()
                - mUploadReceipt.getToll();
        int diffParkingCost = mUploadReceipt.getTotalParking()
                - mUploadReceipt.getParking();
        int diffOtherCost = mUploadReceipt.getTotalOthers()
                - mUploadReceipt.getOthers();

        if (diffTollCost > 0 || diffParkingCost > 0 || diffOtherCost > 0) {

            //Show alert
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Alert");
            builder.setMessage("Receipt pending for upload");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LanbeBexLogger.getInstance().getLog().info("Submit Upload Receipt OK is clicked");
                    mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Finished Upload-Dialog", "Positive");
                    submitAllReceipts();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Finished Upload-Dialog", "Negative");
                    dialog.dismiss();
                }
            });
            // Avoids showing a dialog on an activity that is already finishing, whose window is
            // going away.
            if (!isFinishing()) {
                builder.show();
            }
        } else {
            submitAllReceipts();
        }
    }

    @OnClick(R.id.updateSubmit)
    public void updateSubmit() {
        if (currentState == GET) {
            if ("Failure".equals(String.valueOf(distanceTravelled.getText()))) {
                getLanbeBexCompletionDetails();
            } else {
                Toast.makeText(this, "Already fetching data. Please wait!!!", Toast.LENGTH_SHORT).show();
            }
        } else if (currentState == UPDATE) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(true);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.update_time_distance, null);
            dialogBuilder.setView(dialogView);
            // These views live in the inflated dialog layout, not the activity's, so they are
            // looked up by hand rather than bound by ButterKnife.
            EditText kmTravelled = (EditText) dialogView.findViewById(R.id.inputKM);
            EditText hoursTaken = (EditText) dialogView.findViewById(R.id.inputHours);
            EditText minutesTaken = (EditText) dialogView.findViewById(R.id.inputMinutes);
            RadioGroup selectgroup = (RadioGroup) dialogView.findViewById(R.id.radioGroup);
            // Strips the " KM" suffix that the save code adds: "42 KM" becomes "42".
            kmTravelled.setText(mUploadReceipt.getDistanceTravelled().replace(" KM", ""));
            // Parses the stored "HHr MMmin" form: "3Hr 45min" loses its spaces to "3Hr45min",
            // becomes "3,45," and splits into "3" and "45", since split drops the trailing empty
            // piece.
            String[] time = mUploadReceipt.getTimeTaken().replace(" ", "").replace("Hr", ",").replace("min", ",").split(",");
            hoursTaken.setText(time[0]);
            minutesTaken.setText(time[1]);
            // Maps the checked radio button to a reason code; codes start at 1 because
            // submitNewDistanceTime reads reasonArray at code minus one.
            selectgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.distanceHigh) {
                        changeReason = DISTANCE_HIGH;
                    } else if (checkedId == R.id.distanceLow) {
                        changeReason = DISTANCE_LOW;
                    } else if (checkedId == R.id.driverHung) {
                        changeReason = COR_DRIVE_HUNG;
                    } else if (checkedId == R.id.deviceBatteryDead) {
                        changeReason = DEVICE_BATTERY_DEAD;
                    }
                }
            });
            Button submit = (Button) dialogView.findViewById(R.id.btnSubmit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation happens on submit; the dialog stays open on any error and is
                    // dismissed only after a successful save.
                    submitNewDistanceTime(String.valueOf(kmTravelled.getText()), String.valueOf(hoursTaken.getText()), String.valueOf(minutesTaken.getText()), changeReason);
                }
            });
            dialog = dialogBuilder.create();
            if (!isFinishing()) {
                dialog.show();
            }
        }
        LanbeBexLogger.getInstance().getLog().info("Update submit button Clicked");
    }

    /**
     * Validates the edited distance and time, hands them to the offline store for the server, and
     * saves them on the local record; each failed check shows a toast and returns without touching
     * the record.
     */
    private void submitNewDistanceTime(String kmTravelled, String hoursTaken, String minutesTaken, int selectedItem) {
        if (kmTravelled != null && !kmTravelled.trim().isEmpty()) {
            if (hoursTaken != null && !hoursTaken.trim().isEmpty()) {
                if (minutesTaken != null && !minutesTaken.trim().isEmpty()) {
                    if (selectedItem != 0) {
                        // Indexed by reason code minus one: DISTANCE_LOW (2) selects "Distance
                        // Low", DEVICE_BATTERY_DEAD (4) selects "Device Battery dead".
                        String[] reasonArray = new String[]{"Distance high", "Distance Low", getString(R.string.app_hung), "Device Battery dead"};
                        String reason = reasonArray[selectedItem - 1];
                        try {
                            // Parsed only to reject text such as "12.5" or "ten"; the values are
                            // parsed again when the JSON is built.
                            Integer.parseInt(kmTravelled);
                        } catch (NumberFormatException e) {
                            Toast.makeText(this, "Please enter valid number of KM", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            Integer.parseInt(hoursTaken);
                        } catch (NumberFormatException e) {
                            Toast.makeText(this, "Please enter valid number of hours", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            Integer.parseInt(minutesTaken);
                        } catch (NumberFormatException e) {
                            Toast.makeText(this, "Please enter valid number of minutes", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (mUploadReceipt != null) {
                            // JSON body with booking id, distance, hours, minutes and reason text;
                            // it is stored as the first element of the params array rather than
                            // sent here.
                            JSONObject updateTimeDistance = new JSONObject();
                            try {
                                updateTimeDistance.put("BookingId", mUploadReceipt.getDutySlipNo());
                                updateTimeDistance.put("GuestDistanceInKm", Integer.parseInt(kmTravelled));
                                updateTimeDistance.put("GuestTimeHours", Integer.parseInt(hoursTaken));
                                updateTimeDistance.put("GuestTimeMinutes", Integer.parseInt(minutesTaken));
                                updateTimeDistance.put("ReasonForUpdate", reason);

                                // Only the first of the seven slots is filled; the others stay
                                // null in the array that Gson serializes for the queued action.
                                String[] params = new String[7];
                                params[0] = String.valueOf(updateTimeDistance);
                                Gson gson = new GsonBuilder().create();

                                // Hands the action to the offline store keyed by booking id, with
                                // the current time in milliseconds as its timestamp.
                                mLanbeBexFactory.getOfflineDBHandler().insertOfflineData(String.valueOf(mUploadReceipt.getDutySlipNo()), RentMeterEnums.UserAction.UPDATE_DISTANCE_TIME.getValue(), gson.toJson(params), String.valueOf(System.currentTimeMillis()));

                                // With canUpdate cleared, a later getLanbeBexCompletionDetails
                                // hides the edit button for this record.
                                mUploadReceipt.setCanUpdate(false);
                                mUploadReceipt.setDistanceTravelled(kmTravelled + " KM");
                                // Stored in the same "HHr MMmin" form that updateSubmit parses
                                // back.
                                mUploadReceipt.setTimeTaken(hoursTaken + "Hr " + minutesTaken + "min");
                                mLanbeBexFactory.getUploadReceiptsDao().update(mUploadReceipt);
                                distanceTravelled.setText(mUploadReceipt.getDistanceTravelled());
                                timeTaken.setText(mUploadReceipt.getTimeTaken());
                                updateSubmit.setVisibility(View.GONE);
                                Toast.makeText(this, "Update of distance and time is successful", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(this, "Something went wrong. Please try again!!!", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(this, "Please select one the reason for this change", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please enter number of minutes travelled", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please enter number of hours travelled", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please enter travelled distance", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirms and closes out the booking; FINISHED_UPLOAD_RECEIPT blocks a second dialog until
     * one of this dialog's buttons is pressed.
     */
    private void submitAllReceipts() {
        if (!FINISHED_UPLOAD_RECEIPT) {
            FINISHED_UPLOAD_RECEIPT = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.finished_receipt_upload_alert);
            builder.setMessage(R.string.finished_receipt_upload_all);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogAuth, int which) {
                    mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Finish Receipt-Dialog", "Positve");
                    LanbeBexLogger.getInstance().getLog().info("Alert Dialog Confirmation click: OK");
                    FINISHED_UPLOAD_RECEIPT = false;
                    if (mUploadReceipt != null) {
                        // Gson turns the one-element array holding "4521" into the JSON text
                        // ["4521"], which is the payload queued for ALL_RECEIPTS_UPLOADED.
                        String[] params = new String[]{mUploadReceipt.getDutySlipNo() + ""};
                        Gson gson = new GsonBuilder().create();

                        mLanbeBexFactory.getOfflineDBHandler().insertOfflineData(String.valueOf(params[0]), RentMeterEnums.UserAction.ALL_RECEIPTS_UPLOADED.getValue(), gson.toJson(params), String.valueOf(System.currentTimeMillis()));
                        mLanbeBexFactory.getPreferences().edit().putBoolean("cor_sync_data", true).apply();

                        Toast.makeText(UploadReceiptActivity.this, "Thanks for uploading receipts", Toast.LENGTH_SHORT).show();
                        try {
                            // The local record is deleted only after the action is queued; a
                            // delete failure is logged and does not stop the screen from closing.
                            mLanbeBexFactory.getUploadReceiptsDao().delete(mUploadReceipt);
                        } catch (Exception e) {
                            LanbeBexLogger.getInstance().getLog().error("Error while trying to delete upload receipts", e);
                        }
                        LanbeBexLogger.getInstance().getLog().info("Alert Dialog Confirmation click: OK");
                        finish();
                        Runtime.getRuntime().gc();
                    }
                    dialogAuth.dismiss();
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LanbeBexLogger.getInstance().getLog().info("Alert Dialog Confirmation click: No");
                    mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Finish Receipt-Dialog", "Negative");
                    FINISHED_UPLOAD_RECEIPT = false;
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            // Taps outside the dialog do not close it.
            alert.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                alert.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
        LanbeBexUtility.sendBroadCastToService(this);
        createDirectory();
    }

    @Override
    protected void onPause() {
        LanbeBexUtility.sendBroadCastToService(this);
        super.onPause();
    }

    /**
     * Fills the distance and time card. Local data that can still be updated starts a server
     * fetch; otherwise the stored values are shown and canUpdate decides between an Update button
     * and none. A record without a distance hides the whole card.
     */
    private void getLanbeBexCompletionDetails() {
        if (mUploadReceipt != null) {
            if (mUploadReceipt.getDistanceTravelled() != null) {
                if (!mUploadReceipt.isServerData()) {
                    if (mUploadReceipt.isCanUpdate()) {
                        distanceTravelled.setText("Updating");
                        timeTaken.setText("Updating");
                        updateSubmit.setText("GET");
                        // Stays in GET while the fetch is running; only a completed fetch or a
                        // null response moves to UPDATE.
                        currentState = 0;
                        GetLanbeBexCompletionDetails getLanbeBexCompletionDetails = new GetLanbeBexCompletionDetails(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                            @Override
                            public void onResponseReceived(Object sResponse, String sMessage) {
                                if (sResponse != null) {
                                    JSONObject jsonObject = (JSONObject) sResponse;
                                    LanbeBexLogger.getInstance().getLog().info("GetLanbeBexCompletionDetails:::Response::" + jsonObject);
                                    try {
                                        String failureMessage = jsonObject.getString("FailureMessage");
                                        // org.json getString returns the text "null" for a JSON
                                        // null, so both forms count as no failure.
                                        if (failureMessage == null || "null".equals(failureMessage)) {
                                            // Builds the same "HHr MMmin" text used elsewhere: 3
                                            // hours and 45 minutes gives "3Hr 45min".
                                            String timeTaken = jsonObject.getInt("GuestTimeHours") + "Hr " + jsonObject.getInt("GuestTimeMinutes") + "min";
                                            mUploadReceipt.setDistanceTravelled(String.valueOf(jsonObject.getInt("GuestDistanceInKm")) + " KM");
                                            mUploadReceipt.setTimeTaken(timeTaken);
                                            // Marking the record as server data makes later calls
                                            // skip the fetch and show the stored values.
                                            mUploadReceipt.setServerData();
                                            mLanbeBexFactory.getUploadReceiptsDao().update(mUploadReceipt);
                                            distanceTravelled.setText(mUploadReceipt.getDistanceTravelled());
                                            UploadReceiptActivity.this.timeTaken.setText(mUploadReceipt.getTimeTaken());
                                            updateSubmit.setText("Update");
                                            currentState = 1;
                                        } else {
                                            distanceTravelled.setText("Failure");
                                            timeTaken.setText("Failure");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        distanceTravelled.setText("Failure");
                                        timeTaken.setText("Failure");
                                    }
                                } else {
                                    distanceTravelled.setText(mUploadReceipt.getDistanceTravelled());
                                    timeTaken.setText(mUploadReceipt.getTimeTaken());
                                    updateSubmit.setText("Update");
                                    currentState = 1;
                                }
                            }
                        });
                        // Runs on the thread pool so it does not wait behind other AsyncTasks on
                        // the default serial executor; the booking id is its only argument.
                        getLanbeBexCompletionDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.valueOf(mUploadReceipt.getDutySlipNo())});
                    } else {
                        // Local data that can no longer be updated is shown as stored, with the
                        // button hidden.
                        distanceTravelled.setText(mUploadReceipt.getDistanceTravelled());
                        timeTaken.setText(mUploadReceipt.getTimeTaken());
                        updateSubmit.setVisibility(View.GONE);
                    }
                } else {
                    distanceTravelled.setText(mUploadReceipt.getDistanceTravelled());
                    timeTaken.setText(mUploadReceipt.getTimeTaken());
                    if (mUploadReceipt.isCanUpdate()) {
                        updateSubmit.setText("Update");
                        currentState = 1;
                    } else {
                        updateSubmit.setVisibility(View.GONE);
                    }
                }
            } else {
                findViewById(R.id.distanceTimeCard).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds, without creating it on disk, the name <dutySlip>_<type>_<n>_<amount>.jpeg, where n
     * is one more than the files already in the folder: with 2 files, slip 4521 and amount 150 the
     * Toll name is 4521_Toll_3_150.jpeg. The upload step reads the type back from the second
     * underscore-separated part.
     */
    private File createReceiptFile(File fileDirectory, String receiptType) {
        LanbeBexLogger.getInstance().getLog().info("createReceiptFile");
        File file;
        // createDirectory refreshes the directory fields, but this parameter is not reassigned, so
        // a null directory still ends in the null result below.
        if (fileDirectory == null) {
            LanbeBexLogger.getInstance().getLog().info("FileDirectory is null. Creating fresh directories");
            createDirectory();
        }
        if (fileDirectory != null && receiptType != null) {
            String[] listFiles = fileDirectory.list();
            // list returns null when the folder cannot be listed; numbering then starts at 1.
            if (listFiles != null) {
                file = new File(fileDirectory, mUploadReceipt.getDutySlipNo() + "_" + receiptType + "_" + (listFiles.length + 1) + "_" + mAmount + ".jpeg");
                LanbeBexLogger.getInstance().getLog().info("File created successfully: " + file.getName());
                LanbeBexLogger.getInstance().getLog().info("File path: " + file.getPath());
            } else {
                file = new File(fileDirectory, mUploadReceipt.getDutySlipNo() + "_" + receiptType + "_" + "1" + "_" + mAmount + ".jpeg");
                LanbeBexLogger.getInstance().getLog().info("File created successfully: " + file.getName());
                LanbeBexLogger.getInstance().getLog().info("File path: " + file.getPath());
            }
        } else {
            file = null;
            LanbeBexLogger.getInstance().getLog().info("File creation failure");
            if (fileDirectory == null) {
                LanbeBexLogger.getInstance().getLog().info("Due to fileDirectory is null");
            }
            if (receiptType == null) {
                LanbeBexLogger.getInstance().getLog().info("Due to receiptType is null");
            }
        }
        return file;
    }

    /**
     * Prepares a numbered file for the chosen category and starts the camera with it as
     * EXTRA_OUTPUT, so the full image is written to that file rather than returned in the result
     * intent.
     */
    private void launchCamera(String parkingOrTollOrRest) {
        LanbeBexLogger.getInstance().getLog().info("Preparing camera for launch");
        mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Camera", "Launch");
        createDirectory();
        File file = null;
        if ("Toll".equals(parkingOrTollOrRest)) {
            file = createReceiptFile(mTollDirectory, parkingOrTollOrRest);
        }
        if ("Parking".equals(parkingOrTollOrRest)) {
            file = createReceiptFile(mParkingDirectory, parkingOrTollOrRest);
        }
        if ("Other".equals(parkingOrTollOrRest)) {
            file = createReceiptFile(mOtherDirectory, parkingOrTollOrRest);
        }
        if (file != null) {
            Uri uri = null;
            // Up to API 19 a plain file URI is passed; later versions get a content URI from the
            // FileProvider registered under "<package>.provider", since file URIs handed to other
            // apps are refused from API 24.
            if (Build.VERSION.SDK_INT <= 19) {
                uri = Uri.fromFile(file);
            } else {
                // FileProvider
                uri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        file);
            }
            // The file path is saved in preferences because the capture result does not carry it;
            // its name also carries the receipt type for the upload step.
            mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", String.valueOf(file)).apply();
            LanbeBexLogger.getInstance().getLog().info("Launch Camera::URI::" + uri);

            if (uri == null) {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.launching_camera));
                progressDialog.show();
                long initial = System.currentTimeMillis();
                while (uri == null) {
                    LanbeBexLogger.getInstance().getLog().info("Waiting for uriSavedImage to happen");
                    if (System.currentTimeMillis() - initial > 10000) {
                        Toast.makeText(this, R.string.error_launching_camera, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                progressDialog.dismiss();
            }
            LanbeBexLogger.getInstance().getLog().info("uriSavedImage is not null");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Up to API 21 the URI read and write permissions are granted through explicit flags
            // on the capture intent.
            if (Build.VERSION.SDK_INT <= 21) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            LanbeBexLogger.getInstance().getLog().info("Launching Camera");
        }
    }

    /**
     * Asks for the receipt amount, checks it against the category's remaining amount and, when
     * valid, shows the progress dialog and opens the camera-or-gallery choice. mAmount is assigned
     * before the checks, so a rejected value stays there until the next entry.
     */
    private void showDialogForAmount(String parkingOrTollOrRest) {
        LanbeBexLogger.getInstance().getLog().info("Showing dialog of amount");
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.receipt_upload_dialog, null);
        if (promptView != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptView);

            final EditText userInput = promptView.findViewById(R.id.amountText);

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    LanbeBexLogger.getInstance().getLog().info("showDialogForAmount OK pressed");
                                    try {
                                        // Empty input only shows a toast; the dialog closes either
                                        // way, as AlertDialog buttons dismiss it after their
                                        // handler.
                                        String text = String.valueOf(userInput.getText()).trim();
                                        if (text.trim().isEmpty()) {
                                            Toast.makeText(UploadReceiptActivity.this, R.string.no_amount_entered, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A non-integer such as "12.5" throws here and is
                                            // reported as an invalid amount by the catch below.
                                            mAmount = Integer.parseInt(text);
                                            if (mAmount > 0) {
                                                if (mUploadReceipt != null) {
                                                    // Cases match the exact strings passed by the three
                                                    // button handlers; any other string matches no case
                                                    // and nothing happens.
                                                    switch (parkingOrTollOrRest) {
                                                        case "Toll":
                                                            // Rejects amounts above what is left: total 500 with
                                                            // 300 submitted leaves 200, so 250 is refused and
                                                            // 200 accepted.
                                                            if (mAmount > mUploadReceipt.getTotalToll() - mUploadReceipt.getToll()) {
                                                                Toast.makeText(UploadReceiptActivity.this, "Cannot upload the receipt of value above than remaining amount", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // The progress dialog goes up before the image
                                                                // source is picked and stays until the upload
                                                                // answers, the pick is cancelled or the popup is
                                                                // closed.
                                                                showProgressDialog();
                                                                uploadImageDialog(parkingOrTollOrRest, mAmount);
                                                            }
                                                            break;
                                                        case "Parking":
                                                            if (mAmount > mUploadReceipt.getTotalParking() - mUploadReceipt.getParking()) {
                                                                Toast.makeText(UploadReceiptActivity.this, "Cannot upload the receipt of value above than remaining amount", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                showProgressDialog();
                                                                uploadImageDialog(parkingOrTollOrRest, mAmount);
                                                            }
                                                            break;
                                                        case "Other":
                                                            if (mAmount > mUploadReceipt.getTotalOthers() - mUploadReceipt.getOthers()) {
                                                                Toast.makeText(UploadReceiptActivity.this, "Cannot upload the receipt of value above than remaining amount", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Amount-Dialog", "Positive");
                                                                showProgressDialog();
                                                                uploadImageDialog(parkingOrTollOrRest, mAmount);
                                                            }
                                                            break;
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(UploadReceiptActivity.this, R.string.amount_need_more_than_0, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(UploadReceiptActivity.this, R.string.invalid_amount_entered, Toast.LENGTH_SHORT).show();
                                        LanbeBexLogger.getInstance().getLog().info("showDialogForAmount exception:" + e);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Amount-Dialog", "Negative");
                            LanbeBexLogger.getInstance().getLog().info("showDialogForAmount Cancel pressed");
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Builds Pictures/lanbebex_receipts/<dutySlip>/ with Toll, Parking and Other subfolders on
     * shared storage, synchronized on the activity. The category fields are set only when the
     * booking folder exists, so otherwise they keep their old values or null.
     */
    synchronized private void createDirectory() {
        File receiptsDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "lanbebex_receipts/");
        try {
            // mkdirs also creates missing parents and reports failure by return value, so exists()
            // below is the check that decides what happens next.
            receiptsDirectory.mkdirs();
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("lanbebex_receipts folder created failure:::::" + e);
        }
        if (receiptsDirectory.exists()) {
            LanbeBexLogger.getInstance().getLog().info("lanbebex_receipts folder created successfully");
        } else {
            LanbeBexLogger.getInstance().getLog().info("lanbebex_receipts folder created failure");
        }
        if (mUploadReceipt != null && receiptsDirectory.exists()) {
            File mCorDirectory = new File(receiptsDirectory, mUploadReceipt.getDutySlipNo() + "/");
            // mkdir is enough because the parent was created above; a folder that already exists
            // is left as is.
            mCorDirectory.mkdir();
            if (mCorDirectory.exists()) {
                mTollDirectory = new File(mCorDirectory, "Toll/");
                mTollDirectory.mkdir();
                if (mTollDirectory.exists()) {
                    LanbeBexLogger.getInstance().getLog().info("Toll folder created successfully");
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Toll folder created failure");
                }
                // The slashes in "/Parking/" do no harm: File treats it as a child name and joins
                // it under the booking folder.
                mParkingDirectory = new File(mCorDirectory, "/Parking/");
                mParkingDirectory.mkdir();
                if (mParkingDirectory.exists()) {
                    LanbeBexLogger.getInstance().getLog().info("Parking folder created successfully");
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Parking folder created failure");
                }
                mOtherDirectory = new File(mCorDirectory, "/Other/");
                mOtherDirectory.mkdir();
                if (mOtherDirectory.exists()) {
                    LanbeBexLogger.getInstance().getLog().info("Other folder created successfully");
                } else {
                    LanbeBexLogger.getInstance().getLog().info("Other folder created failure");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String uri_saved_image;
        InputStream inputStream = null;
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode != Activity.RESULT_OK) {
                    dismissProgress();
                    break;
                }
                // The saved value is a file path, not a URI; Uri.parse(...).getPath() returns that
                // path and Uri.fromFile turns it into a file URI for the content resolver.
                uri_saved_image = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
                if (uri_saved_image != null) {
                    Uri urismain = Uri.fromFile(new File(Uri.parse(uri_saved_image).getPath()));
                    try {
                        inputStream = getContentResolver().openInputStream(urismain);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // decodeStream returns null when the stream is null or cannot be decoded.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    closeStream(inputStream);
                    Log.d("Camera", "onActivityResult: " + bitmap);
                    // The raw path goes on as the upload source, while the URI is kept for the
                    // confirm dialog.
                    runTextRecognition(uri_saved_image, "Camera", bitmap, urismain);

                }
                break;
            case REQUEST_GALLERY:
                if (data != null) {
                    Uri contentURI = data.getData();
                    File f = new File(contentURI.getPath());
                    try {
                        inputStream = getContentResolver().openInputStream(contentURI);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    closeStream(inputStream);
                    runTextRecognition("No file path required", "Gallery", bitmap, contentURI);
                } else {
                    dismissProgress();
                }
                break;

            default:
                LanbeBexLogger.getInstance().getLog().info("UploadReceiptActivity onActivityResult result code Expected::RequestCode::" + REQUEST_IMAGE_CAPTURE + "::ResultCode::" + Activity.RESULT_OK);
                LanbeBexLogger.getInstance().getLog().info("UploadReceiptActivity onActivityResult result code failure::RequestCode::" + requestCode + "::ResultCode::" + resultCode);
                break;
        }
    }

    /**
     * Tolerates a null or already dismissed dialog by swallowing the exception, then clears the
     * field so showProgressDialog can create a new one.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
            //Do nothing
        }
        mProgressDialog = null;
    }

    private void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                //Do nothing
            }
        }
    }

    /**
     * Creates and shows the dialog only when none exists, so the many calls along the upload chain
     * share one dialog.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Uploading file...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }


    // Pop-up to choose between gallery and camera for the receipt image

    private void uploadImageDialog(String parkingOrTollOrRest, int amount) {
        // The progress dialog shown before this popup stays up while it is open; only the close
        // icon dismisses it, while the two source buttons leave it for the result handling to
        // dismiss.
        final CustomDialog customDialog = new CustomDialog(this, R.layout.popup_window);
        ImageView imageClose = customDialog.findViewById(R.id.cancelPopup);
        TextView alertMessage = customDialog.findViewById(R.id.txtMessage);
        Button btnGallery = customDialog.findViewById(R.id.btnGallery);
        Button btnCamera = customDialog.findViewById(R.id.btnCamera);


        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                launchGalley(parkingOrTollOrRest);
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                launchCamera(parkingOrTollOrRest);
            }
        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                dismissProgress();
            }
        });

        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    /**
     * Like launchCamera it builds a numbered file and stores its path in preferences, but the
     * gallery intent gets no output target: the file name is used only to carry the receipt type
     * to the upload step.
     */
    private void launchGalley(String parkingOrTollOrRest) {
        LanbeBexLogger.getInstance().getLog().info("Preparing gallery for launch");
        mLanbeBexFactory.trackEvent("Receipt Upload Screen", "Camera", "Launch");
        createDirectory();
        File file = null;
        if ("Toll".equals(parkingOrTollOrRest)) {
            file = createReceiptFile(mTollDirectory, parkingOrTollOrRest);
        }
        if ("Parking".equals(parkingOrTollOrRest)) {
            file = createReceiptFile(mParkingDirectory, parkingOrTollOrRest);
        }
        if ("Other".equals(parkingOrTollOrRest)) {
            file = createReceiptFile(mOtherDirectory, parkingOrTollOrRest);
        }
        if (file != null) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT <= 19) {
                uri = Uri.fromFile(file);
            } else {
                // FileProvider
                uri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        file);
            }
            mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", String.valueOf(file)).apply();
            LanbeBexLogger.getInstance().getLog().info("Launch Camera::URI::" + uri);
            String savedUri = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
            Log.d("GalleryImage", "launchGalley: " + savedUri);
            LanbeBexLogger.getInstance().getLog().info("GalleryImage" + savedUri);
            if (uri == null) {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.launching_camera));
                progressDialog.show();
                long initial = System.currentTimeMillis();
                while (uri == null) {
                    LanbeBexLogger.getInstance().getLog().info("Waiting for uriSavedImage to happen");
                    if (System.currentTimeMillis() - initial > 10000) {
                        Toast.makeText(this, R.string.error_launching_camera, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                progressDialog.dismiss();
            }
            LanbeBexLogger.getInstance().getLog().info("uriSavedImage is not null");

            Intent galleyIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleyIntent, REQUEST_GALLERY);
            LanbeBexLogger.getInstance().getLog().info("Launching Camera");
        }
    }

    /**
     * Runs ML Kit text recognition on the bitmap with rotation 0; success hands the result to
     * processTextRecognition and failure goes straight to the confirm dialog. Each listener closes
     * the recognizer once it has answered.
     */
    public synchronized void runTextRecognition(final String s, final String action, Bitmap mSelectedImage, final Uri imageUri) {

        InputImage image = InputImage.fromBitmap(mSelectedImage, 0);
        TextRecognizer recognizer = TextRecognition.getClient();
        showProgressDialog();
        recognizer.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<Text>() {
                            @Override
                            public void onSuccess(Text texts) {
                                recognizer.close();
                                processTextRecognition(s, action, texts, imageUri);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                recognizer.close();
                                showProgressDialog();
                                verifyReceiptDialog(s, imageUri, action);
                                Log.d("Text", "Text Recognization Failled: ");
                            }
                        });
    }

    /**
     * Judges whether the image looks like a receipt by counting text blocks: with 7 blocks the
     * user is asked to confirm; with 12 a camera image uploads by its path and a gallery image by
     * its URI. The joined words are only logged.
     */
    private synchronized void processTextRecognition(String s, String action, Text texts, Uri imageUri) {
        List<Text.TextBlock> blocks = texts.getTextBlocks();
        int size = blocks.size();
        Log.d("Text", "No Text Available " + size);
        // Too few text blocks: ask the user to confirm the image is a receipt
        if (size < 10) {
            showProgressDialog();
            verifyReceiptDialog(s, imageUri, action);

            Log.d("Text", "No Text Available " + size);

        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            List<Text.Line> lines = blocks.get(i).getLines();
            for (int j = 0; j < lines.size(); j++) {
                List<Text.Element> elements = lines.get(j).getElements();
                for (int k = 0; k < elements.size(); k++) {
                    String words = elements.get(k).getText();
                    stringBuilder.append(words + " ");
                }
            }

        }
        // The size checks keep the direct upload and the confirm dialog apart, so an image never
        // takes both paths.
        if (action.equalsIgnoreCase("Camera") && size >= 10) {
            Log.d("Text", "processTextRecognition: " + stringBuilder);
            updateCameraImageToServer(s);
        } else if (action.equalsIgnoreCase("Gallery") && size >= 10) {
            Log.d("Text", "processTextRecognition: " + mAmount + stringBuilder);
            updateGalleryImageToServer(imageUri);
        }
    }

    /**
     * Lets the user upload anyway after recognition failed or found too little text; it dismisses
     * the progress dialog so the popup can be used.
     */
    private void verifyReceiptDialog(String s, Uri imageUri, String action) {
        File f = new File(imageUri.getPath());
        String savedImageUri = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
        LanbeBexLogger.getInstance().getLog().info("Final URI Saved Image: " + savedImageUri);
        final CustomDialog customDialog = new CustomDialog(this, R.layout.popup_window2);
        ImageView imageClose = customDialog.findViewById(R.id.cancelPopup);
        TextView alertMessage = customDialog.findViewById(R.id.txtMessage);
        Button btnUpload = customDialog.findViewById(R.id.btnUpload);
        Button btnCancel = customDialog.findViewById(R.id.btnCancel);
        if (savedImageUri != null) {
            // The receipt type is the second underscore-separated part of the file name:
            // ".../4521_Parking_2_80.jpeg" gives "Parking".
            String receiptType = savedImageUri.substring(savedImageUri.lastIndexOf('/') + 1).split("_")[1];
            alertMessage.setText("It doesn't look like a "+receiptType + " receipt or has poor quality. Are you sure you want to upload it?");

        }

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if (action.equalsIgnoreCase("Camera")) {
                    if (s == null && !s.equalsIgnoreCase("")) {
                        Toast.makeText(UploadReceiptActivity.this, "Unable to get your image", Toast.LENGTH_LONG).show();
                    } else {
                        showProgressDialog();
                        updateCameraImageToServer(s);
                    }
                } else {
                    if (imageUri == null && !imageUri.getPath().equalsIgnoreCase("")) {
                        Toast.makeText(UploadReceiptActivity.this, "Unable to get your image", Toast.LENGTH_LONG).show();
                    } else {
                        showProgressDialog();
                        updateGalleryImageToServer(imageUri);
                    }
                }
            }
        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
        dismissProgress();
    }


    // Uploads the picked gallery image as a receipt of the type saved in preferences
    public void updateGalleryImageToServer(Uri imageUri) {

        File f = new File(imageUri.getPath());

        showProgressDialog();
        // Reads and then clears the saved path; the path supplies only the receipt type, and a
        // repeat call without a new launch finds null and does nothing.
        String finalImagePath = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
        mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", null).apply();
        LanbeBexLogger.getInstance().getLog().info("Final URI Saved Image: " + finalImagePath);
        if (finalImagePath != null) {
            try {
                final String receiptType = finalImagePath.substring(finalImagePath.lastIndexOf('/') + 1).split("_")[1];
                LanbeBexLogger.getInstance().getLog().info("Final receiptType: " + receiptType);
                Dao<UploadReceipt, Integer> uploadReceiptsDao = mLanbeBexFactory.getUploadReceiptsDao();
                // Reloads the record when it is missing, because the task constructor below reads
                // its duty slip number.
                if (mUploadReceipt == null) {
                    updateUI();
                    LanbeBexLogger.getInstance().getLog().info("Final mUploadReceipt was null");
                }
                try {
                    showProgressDialog();
                } catch (Exception e) {

                }


                // Uploads the gallery image. The listener gets a Boolean: true adds mAmount to the
                // matching submitted total, false deletes the local record and returns to
                // CorMainActivity, and null is reported as no internet.
                FileUploadAsyncTask fileUploadAsyncTask = new FileUploadAsyncTask(mAmount, mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), this, String.valueOf(f), true, imageUri, String.valueOf(mUploadReceipt.getDutySlipNo()), receiptType, new ResponseListener() {
                    @Override
                    public void onResponseReceived(Object sResponse, String sMessage) {
                        try {
                            // Dismissal comes before the log call, which throws for a null
                            // response; the empty catch keeps that from stopping the handler.
                            dismissProgress();
                            Log.d("Upload Image URL:- ", "Recieve response 1: " + sResponse.toString());
                        } catch (Exception e) {

                        }
                        // The cast sits outside the try above, so the response must be a Boolean
                        // or null.
                        Boolean fileUploaded = (Boolean) sResponse;
                        if (fileUploaded != null) {
                            if (fileUploaded) {
                                if ("Toll".equals(receiptType)) {
                                    LanbeBexLogger.getInstance().getLog().info("Final updating toll");
                                    mUploadReceipt.setToll(mUploadReceipt.getToll() + mAmount);
                                }
                                if ("Parking".equals(receiptType)) {
                                    LanbeBexLogger.getInstance().getLog().info("Final updating parking");
                                    mUploadReceipt.setParking(mUploadReceipt.getParking() + mAmount);
                                }
                                if ("Other".equals(receiptType)) {
                                    LanbeBexLogger.getInstance().getLog().info("Final updating others");
                                    mUploadReceipt.setOthers(mUploadReceipt.getOthers() + mAmount);
                                }
                                try {
                                    LanbeBexLogger.getInstance().getLog().info("Final UI update done, Updating DB");
                                    // Saving before updateUI matters: updateUI reloads the record
                                    // from the database to recompute the remaining amounts.
                                    uploadReceiptsDao.update(mUploadReceipt);
                                    LanbeBexLogger.getInstance().getLog().info("UploadReceiptActivity UI update successful");
                                    updateUI();
                                } catch (SQLException e) {
                                    //Do nothing
                                }
                                Toast.makeText(UploadReceiptActivity.this, "File uploaded successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UploadReceiptActivity.this, "Cannot Upload as time has passed", Toast.LENGTH_SHORT).show();
                                try {
                                    uploadReceiptsDao.delete(mUploadReceipt);
                                    Intent mainActivity = new Intent(UploadReceiptActivity.this, CorMainActivity.class);
                                    // CLEAR_TOP removes the activities above an existing
                                    // CorMainActivity in the back stack.
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainActivity);
                                    finish();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            Toast.makeText(UploadReceiptActivity.this, "No internet. Please try again!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                fileUploadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (SQLException e) {
                e.printStackTrace();
                LanbeBexLogger.getInstance().getLog().info("Camera Exception: " + e);
            }
        }
    }

    // Uploads the camera image at the given path as a receipt of the type in its file name
    public void updateCameraImageToServer(String s) {

        // The argument is the file path from onActivityResult; the preference is cleared first so
        // the next upload starts from a newly saved path.
        String finalImagePath = s;
        mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", null).apply();
        LanbeBexLogger.getInstance().getLog().info("Final URI Saved Image: " + finalImagePath);
        if (finalImagePath != null) {
            try {
                // Same file-name rule as the gallery variant; the type must be exactly "Toll",
                // "Parking" or "Other" for a total to change.
                final String receiptType = finalImagePath.substring(finalImagePath.lastIndexOf('/') + 1).split("_")[1];
                LanbeBexLogger.getInstance().getLog().info("Final receiptType: " + receiptType);
                Dao<UploadReceipt, Integer> uploadReceiptsDao = mLanbeBexFactory.getUploadReceiptsDao();
                if (mUploadReceipt == null) {
                    updateUI();
                    LanbeBexLogger.getInstance().getLog().info("Final mUploadReceipt was null");
                }
                try {
                    showProgressDialog();
                } catch (Exception e) {

                }


                // The camera variant passes only the URL, context and file path; the amount and
                // category are applied locally from mAmount and receiptType when it reports
                // success.
                FileUploadAsyncTask fileUploadAsyncTask = new FileUploadAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), this, finalImagePath, new ResponseListener() {
                    @Override
                    public void onResponseReceived(Object sResponse, String sMessage) {
                        try {
                            dismissProgress();
                            Log.d("Upload Image URL:- ", "Recieve response 2: " + sResponse.toString());
                        } catch (Exception e) {

                        }
                        Boolean fileUploaded = (Boolean) sResponse;
                        if (fileUploaded != null) {
                            if (fileUploaded) {
                                if ("Toll".equals(receiptType)) {
                                    LanbeBexLogger.getInstance().getLog().info("Final updating toll");
                                    mUploadReceipt.setToll(mUploadReceipt.getToll() + mAmount);
                                }
                                if ("Parking".equals(receiptType)) {
                                    LanbeBexLogger.getInstance().getLog().info("Final updating parking");
                                    mUploadReceipt.setParking(mUploadReceipt.getParking() + mAmount);
                                }
                                if ("Other".equals(receiptType)) {
                                    LanbeBexLogger.getInstance().getLog().info("Final updating others");
                                    mUploadReceipt.setOthers(mUploadReceipt.getOthers() + mAmount);
                                }
                                try {
                                    LanbeBexLogger.getInstance().getLog().info("Final UI update done, Updating DB");
                                    uploadReceiptsDao.update(mUploadReceipt);
                                    LanbeBexLogger.getInstance().getLog().info("UploadReceiptActivity UI update successful");
                                    updateUI();
                                } catch (SQLException e) {
                                    //Do nothing
                                }
                                Toast.makeText(UploadReceiptActivity.this, "File uploaded successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UploadReceiptActivity.this, "Cannot Upload as time has passed", Toast.LENGTH_SHORT).show();
                                try {
                                    uploadReceiptsDao.delete(mUploadReceipt);
                                    Intent mainActivity = new Intent(UploadReceiptActivity.this, CorMainActivity.class);
                                    mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainActivity);
                                    finish();
                                } catch (SQLException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        } else {
                            Toast.makeText(UploadReceiptActivity.this, "No internet. Please try again!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                fileUploadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (SQLException e) {
                e.printStackTrace();
                LanbeBexLogger.getInstance().getLog().info("Camera Exception: " + e);
            }
        }
    }

}
