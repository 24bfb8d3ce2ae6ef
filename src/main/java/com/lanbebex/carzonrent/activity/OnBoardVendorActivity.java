/*
 * Guides a vendor through six onboarding documents: address, PAN, PAN form, agreement, cancelled
 * cheque and revenue sharing. Progress is kept in the first OnBoardVendor row of the local ORMLite
 * database, and updateUI reads that row on every resume to decide which cards to show or whether
 * to leave the screen. The address, PAN and cheque forms send their text through
 * OnBoardVendorAsyncTask, mark the document as awaiting upload and then open a camera-or-gallery
 * chooser. The chosen document code is kept in the "document_type" preference across
 * startActivityForResult, so onActivityResult can name, compress and upload the image with
 * UploadDocumentAsyncTask. After a successful upload, saveEntry stores an OnBoardImage and opens
 * ImageActivity.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.CustomToast;
import com.lanbebex.carzonrent.aynctask.OnBoardVendorAsyncTask;
import com.lanbebex.carzonrent.aynctask.UploadDocumentAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.DocumentWisePageCount;
import com.lanbebex.carzonrent.model.MakeModel;
import com.lanbebex.carzonrent.model.OnBoardImage;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.OnBoardVendor;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.ImageCacheManager;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * One onClick handles all nine listeners registered in onCreate. The dialog field is shared by the
 * three form dialogs, the camera/gallery chooser and the network callbacks, so the order in which
 * dialogs are created decides which one a later dismiss closes.
 */
public class OnBoardVendorActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Created lazily by initializeProgressDialog and reused by both network calls. It cannot be
     * cancelled by the user. uploadDocument replaces its message, and the new message stays on the
     * shared instance.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds whichever AlertDialog was built last: a form dialog from onClick or the chooser from
     * launchOption. callOnBoard's success path dismisses the form here before launchOption assigns
     * the chooser, and the chooser's buttons then dismiss the chooser through the same field.
     */
    private AlertDialog dialog = null;

    /**
     * The application object, cast to its concrete type. It supplies preferences, the DAOs, the
     * image cache manager, event tracking and the web-service URLs used throughout.
     */
    private LanbeBexFactory mLanbeBexFactory;

    /**
     * Static, so the profile survives across instances and is overwritten only when onCreate
     * receives extras. Its vendor id labels every request, upload and image record, and it is
     * dereferenced without a null check, so it must be set before any submission.
     */
    private static OnBoardProfile mOnBoardProfile;
    /**
     * Filled from the "modelMakeList" extra and passed on only when updateUI hands over to
     * OnBoardCarActivity.
     */
    private static MakeModel[] makeModelList;
    /**
     * The "user" extra, forwarded unchanged to OnBoardCarActivity.
     */
    private static String onBoardType;

    /**
     * Page-count parcel that is never read here. It is forwarded to ImageActivity and
     * OnBoardCarActivity.
     */
    private static DocumentWisePageCount sPageCount;
    /**
     * When null or empty, back navigation and flow completion lead to LoginActivity or
     * OnBoardCarActivity instead of VendorHomeActivity.
     */
    private static String mVendorId;

    /**
     * Every image recorded by saveEntry is stored as page 1.
     */
    private final static int FIRST_PAGE = 1;
    /**
     * Document codes. They are passed to callOnBoard, stored in the "document_type" preference and
     * switched on in onActivityResult to choose the upload file name. launchImageActivity passes
     * ImageType.getValue() into the same path, so those values are compared against these
     * constants as well.
     */
    private static final int PAN = 12;
    private static final int ADDRESS = 11;
    private static final int PAN_FORM = 13;
    private static final int AGREEMENT = 14;
    private static final int CANCEL_CHEQUE = 17;
    private static final int REVENUE_SHARING = 18;

    /**
     * Sets up the layout, copies intent extras into the static fields and wires the click
     * listeners. Card visibility is left to updateUI, which runs from onResume after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // The stored language is applied only when the "vendor_login" preference is false.
        if (!mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false)) {
            LanbeBexUtility.changeLanguage(mLanbeBexFactory, mLanbeBexFactory.getPreferences()
                    .getString("language", null));
        }
        setContentView(R.layout.vendor_document);
        View scrollView = findViewById(R.id.scrollView);
        scrollView.setBackgroundColor(getResources().getColor(R.color.white_pressed));

        // With no extras, the static fields keep whatever values an earlier launch left in them.
        Bundle input = getIntent().getExtras();
        if (input != null) {
            mOnBoardProfile = input.getParcelable("person");
            sPageCount = input.getParcelable("page_count");
            Parcelable[] modelMakeList = input.getParcelableArray("modelMakeList");
            if (modelMakeList != null) {
                // getParcelableArray returns a Parcelable[], so a plain cast to MakeModel[] would
                // fail at runtime. Arrays.copyOf with the target class builds a correctly typed
                // array, and throws ArrayStoreException if an element is not a MakeModel.
                makeModelList = Arrays.copyOf(modelMakeList, modelMakeList.length, MakeModel[].class);
            }
            onBoardType = input.getString("user");
            // Read from preferences rather than the intent, and only inside this branch. A launch
            // without extras leaves the previous static value unchanged.
            mVendorId = mLanbeBexFactory.getPreferences().getString("car_id", null);// can be null
        }

        // The state labels lead to the image viewer or uploader, and the Add buttons open the text
        // forms. The Add buttons are hidden later by the set* methods once a form has been
        // submitted.
        findViewById(R.id.vendorAddressState).setOnClickListener(this);
        findViewById(R.id.vendorAddressAdd).setOnClickListener(this);
        findViewById(R.id.vendorCancelAdd).setOnClickListener(this);
        findViewById(R.id.vendorPanState).setOnClickListener(this);
        findViewById(R.id.vendorPanAdd).setOnClickListener(this);
        findViewById(R.id.vendorPanFormState).setOnClickListener(this);
        findViewById(R.id.vendorAgreementState).setOnClickListener(this);
        findViewById(R.id.cancelChequeState).setOnClickListener(this);
        findViewById(R.id.vendorRevenueSharingState).setOnClickListener(this);

    }

    /**
     * Back never pops to the previous screen. It starts a fresh task at LoginActivity when there
     * is no vendor id, otherwise at VendorHomeActivity.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (mVendorId == null || "".equals(mVendorId)) {
            intent = new Intent(this, LoginActivity.class);
        }
        else {
            intent = new Intent(this, VendorHomeActivity.class);
        }
        // NEW_TASK together with CLEAR_TASK discards the whole existing back stack, so nothing
        // from the onboarding flow remains beneath the new screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        // A request only; the VM may ignore it.
        Runtime.getRuntime().gc();
    }

    /**
     * Runs on every return, including from the camera, gallery and ImageActivity. The cards
     * therefore always reflect the database row, and a fully completed row makes the activity
     * navigate away as soon as it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * A builder and inflater are prepared for every click, although only the three form cases use
     * them.
     */
    @Override
    public void onClick(View v) {
        LayoutInflater inflater;
        View layout;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        switch (v.getId()) {
            case R.id.vendorAddressState:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Address Document", "Click");
                // The uploader opens only while the label reads exactly "Document upload pending".
                // For address, PAN and cheque, a null state is shown as "Pending", so the form
                // must be submitted first. The PAN form, agreement and revenue-sharing labels show
                // the pending-upload text by default and are clickable straight away. Any other
                // label makes the click do nothing.
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.vendorAddressState)).getText()))) {
                    launchImageActivity(RentMeterEnums.ImageType.VENDOR_ADDRESS);
                }
                break;
            case R.id.vendorPanState:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Pan Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.vendorPanState)).getText()))) {
                    launchImageActivity(RentMeterEnums.ImageType.VENDOR_PAN);
                }
                break;
            case R.id.vendorPanFormState:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Pan Form Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.vendorPanFormState)).getText()))) {
                    launchImageActivity(RentMeterEnums.ImageType.VENDOR_PAN_FORM);
                }
                break;
            // Revenue sharing, like the PAN form and the agreement, has no text form; its label
            // alone leads to capture.
            case R.id.vendorRevenueSharingState:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Revenue Sharing Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.vendorRevenueSharingState)).getText()))) {
                    launchImageActivity(RentMeterEnums.ImageType.VENDOR_REVENUE_SHARING);
                }
                break;
            case R.id.vendorAgreementState:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Agreement Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.vendorAgreementState)).getText()))) {
                    launchImageActivity(RentMeterEnums.ImageType.VENDOR_AGREEMENT);
                }
                break;
            case R.id.cancelChequeState:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Cancel Check Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.cancelChequeState)).getText()))) {
                    launchImageActivity(RentMeterEnums.ImageType.VENDOR_CANCEL_CHEQUE);
                }
                break;
            // The account and IFSC fields are read only when Submit is pressed. The dialog stays
            // open through validation toasts and is closed by callOnBoard's success path.
            case R.id.vendorCancelAdd:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Address Dialog", "Popup");
                layout = inflater.inflate(R.layout.vendor_cheque, null);
                builder.setView(layout);
                final EditText accountNumber = layout.findViewById(R.id.inputVendorAccount);
                final EditText ifscCode = layout.findViewById(R.id.inputVendorIfscCode);
                Button chequeSubmit = layout.findViewById(R.id.vendorChequeSubmit);
                chequeSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLanbeBexFactory.trackEvent("Vendor Onboard", "Address Dialog", "Submit");
                        // String.valueOf of the field's Editable gives its current text. An empty
                        // string is rejected in submitChequeDetail with a toast.
                        submitChequeDetail(String.valueOf(accountNumber.getText()), String.valueOf(ifscCode.getText()));
                    }
                });
                // Kept in the shared field so callOnBoard's callback can close this form after a
                // successful save.
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                // Showing a dialog for an activity that is finishing can fail with a window-token
                // error, so the dialog is not shown in that case.
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.vendorAddressAdd:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Address Dialog", "Popup");
                layout = inflater.inflate(R.layout.vendor_address, null);
                builder.setView(layout);
                final EditText vendorAddress = layout
                        .findViewById(R.id.inputVendorAddress);
                Button vendorAddressSubmit = layout
                        .findViewById(R.id.vendorAddressSubmit);
                vendorAddressSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLanbeBexFactory.trackEvent("Vendor Onboard", "Address Dialog", "Submit");
                        // The profile's first name is sent as the vendor name together with the
                        // typed address.
                        submitAddress(mOnBoardProfile.getFirstName(), String.valueOf(vendorAddress.getText()));
                    }
                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.vendorPanAdd:
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Pan Dialog", "Popup");
                layout = inflater.inflate(R.layout.vendor_pan, null);
                builder.setView(layout);
                final EditText vendorPanNumber = layout
                        .findViewById(R.id.inputVendorPanNumber);
                Button panNumberSubmit = layout.findViewById(R.id.panNumberSubmit);
                panNumberSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLanbeBexFactory.trackEvent("Vendor Onboard", "Pan Dialog", "Submit");
                        // The PAN is sent as typed. Only emptiness is checked, in submitPan.
                        submitPan(String.valueOf(vendorPanNumber.getText()));
                    }
                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads all OnBoardVendor rows but uses only the first. Completion is checked as a strict
     * chain: address, PAN, PAN form, cheque, agreement, revenue sharing, each needing exactly
     * "Completed". With no row, or an incomplete address, only the address card shows. With the
     * address done but a later step open, all six cards show and refresh. With all six done, local
     * records are cleared and the screen is left.
     */
    private void updateUI() {
        LanbeBexLogger.getInstance().getLog().info(
                "OnBoardVendorActivity::updateUI");
        List<OnBoardVendor> onBoardVendorList = null;
        try {
            Dao<OnBoardVendor, Integer> onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
            // An SQLException leaves the list null, which is handled the same way as an empty
            // table.
            onBoardVendorList = onBoardVendorDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (onBoardVendorList == null || onBoardVendorList.size() == 0) {
            LanbeBexLogger.getInstance().getLog().info(
                    "OnBoardVendorActivity::updateUI::onBoardVendorList is null");
            findViewById(R.id.vendorAddressCard).setVisibility(View.VISIBLE);
            findViewById(R.id.vendorPanCard).setVisibility(View.GONE);
            findViewById(R.id.vendorPanFormCard).setVisibility(View.GONE);
            findViewById(R.id.vendorAgreementCard).setVisibility(View.GONE);
            findViewById(R.id.cancelChequeCard).setVisibility(View.GONE);
            findViewById(R.id.vendorRevenueSharingCard).setVisibility(View.GONE);
            // A new, unsaved OnBoardVendor fills the address card with its default labels; null
            // fields read "Not filled" and "Pending".
            setAddressCard(new OnBoardVendor());
        }
        else {
            LanbeBexLogger
                    .getInstance()
                    .getLog()
                    .info(
                            "OnBoardVendorActivity::updateUI::onBoardVendorList is not null");
            // callOnBoard also updates only the first row, so a single row carries all progress.
            OnBoardVendor vendor = onBoardVendorList.get(0);
            if (vendor.getVendorAddressState() != null
                    && "Completed".equals(vendor.getVendorAddressState())) {
                LanbeBexLogger
                        .getInstance()
                        .getLog()
                        .info(
                                "OnBoardVendorActivity::updateUI::Address is complete");
                // Once the address is completed, its form can no longer be reopened.
                findViewById(R.id.vendorAddressAdd).setVisibility(View.GONE);
                if (vendor.getPanCardState() != null
                        && "Completed".equals(vendor.getPanCardState())) {
                    LanbeBexLogger
                            .getInstance()
                            .getLog()
                            .info(
                                    "OnBoardVendorActivity::updateUI:: Pan card is complete");
                    // The same rule applies to the PAN form button once the PAN is completed.
                    findViewById(R.id.vendorPanAdd).setVisibility(View.GONE);
                    if (vendor.getPanCardFormState() != null
                            && "Completed".equals(vendor.getPanCardFormState())) {
                        LanbeBexLogger
                                .getInstance()
                                .getLog()
                                .info(
                                        "OnBoardVendorActivity::updateUI::Pan Form is complete");
                        if (vendor.getCancelChequeState() != null
                            && "Completed".equals(vendor.getCancelChequeState())) {
                            if (vendor.getAgreementState() != null
                                && "Completed".equals(vendor.getAgreementState())) {
                                if (vendor.getRevenueSharingState() != null && "Completed".equals(vendor.getRevenueSharingState())) {
                                    LanbeBexLogger
                                            .getInstance()
                                            .getLog()
                                            .info(
                                                    "OnBoardVendorActivity::updateUI:: Agreement is complete::Launching LoginActivity");
                                    Intent intent;
                                    // There are three exits. With no vendor id and a chauffeur id
                                    // above 0, for example 5, the flow continues to
                                    // OnBoardCarActivity and local records are kept. With no
                                    // vendor id and a chauffeur id of 0 or less, records are
                                    // deleted and LoginActivity opens. With a vendor id, records
                                    // are deleted and VendorHomeActivity opens.
                                    if ((mVendorId == null || "".equals(mVendorId)) && mOnBoardProfile.getVendorChauffeurId() > 0) {
                                        intent = new Intent(this, OnBoardCarActivity.class);
                                        Bundle input = new Bundle();
                                        // Re-bundled under the same keys that onCreate reads, so
                                        // OnBoardCarActivity receives the data this screen was
                                        // started with.
                                        input.putParcelableArray("modelMakeList", makeModelList);
                                        input.putString("user", onBoardType);
                                        input.putParcelable("page_count", sPageCount);
                                        input.putParcelable("person", mOnBoardProfile);
                                        intent.putExtras(input);
                                    } else if ((mVendorId == null || "".equals(mVendorId)) && mOnBoardProfile.getVendorChauffeurId() <= 0) {
                                        try {
                                            Dao<OnBoardVendor, Integer> onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
                                            Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();

                                            // Removing the vendor row resets progress, so a later
                                            // visit to this screen starts with only the address
                                            // card.
                                            if (onBoardVendorDao != null && onBoardVendorDao.queryForAll().size() > 0) {
                                                onBoardVendorDao.delete(onBoardVendorDao.queryForAll().get(0));
                                            }
                                            // Deleted through the DAO. The static field still
                                            // refers to the in-memory object afterwards.
                                            onBoardProfileDao.delete(mOnBoardProfile);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        new CustomToast(this).Success("Vendor on-boarding is successfully done", Gravity.CENTER, Toast.LENGTH_LONG);

                                        intent = new Intent(this, LoginActivity.class);
                                    } else {

                                        try {
                                            Dao<OnBoardVendor, Integer> onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
                                            Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();

                                            if (onBoardVendorDao != null && onBoardVendorDao.queryForAll().size() > 0) {
                                                onBoardVendorDao.delete(onBoardVendorDao.queryForAll().get(0));
                                            }
                                            onBoardProfileDao.delete(mOnBoardProfile);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        new CustomToast(this).Success("Vendor on-boarding is successfully done", Gravity.CENTER, Toast.LENGTH_LONG);

                                        intent = new Intent(this, VendorHomeActivity.class);
                                    }

                                    // Same task-clearing flags as onBackPressed, so the finished
                                    // onboarding screens cannot be reached with back.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                    Runtime.getRuntime().gc();
                                } else {
                                    LanbeBexLogger
                                            .getInstance()
                                            .getLog()
                                            .info(
                                                    "OnBoardVendorActivity::updateUI:: Revenue Sharing is not finished");
                                    // Whenever any step after the address is still open, all six
                                    // cards are shown. Each set* call refreshes its labels and
                                    // hides Add buttons for forms already submitted. The same
                                    // block repeats in every incomplete branch below.
                                    findViewById(R.id.vendorAddressCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.vendorPanCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.vendorPanFormCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.vendorAgreementCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.cancelChequeCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.vendorRevenueSharingCard).setVisibility(View.VISIBLE);
                                    setAddressCard(vendor);
                                    setPanCard(vendor);
                                    setPanCardFormState(vendor);
                                    setAgreement(vendor);
                                    setCancelChequeState(vendor);
                                    setRevenueSharingState(vendor);
                                }
                            } else {
                                LanbeBexLogger
                                        .getInstance()
                                        .getLog()
                                        .info(
                                                "OnBoardVendorActivity::updateUI:: Agreement is not finished");
                                findViewById(R.id.vendorAddressCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.vendorPanCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.vendorPanFormCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.vendorAgreementCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.cancelChequeCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.vendorRevenueSharingCard).setVisibility(View.VISIBLE);
                                setAddressCard(vendor);
                                setPanCard(vendor);
                                setPanCardFormState(vendor);
                                setAgreement(vendor);
                                setCancelChequeState(vendor);
                                setRevenueSharingState(vendor);
                            }
                        } else {
                            LanbeBexLogger
                                    .getInstance()
                                    .getLog()
                                    .info(
                                            "OnBoardVendorActivity::updateUI:: CancelCheque is not finished");
                            findViewById(R.id.vendorAddressCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.vendorPanCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.vendorPanFormCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.vendorAgreementCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.cancelChequeCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.vendorRevenueSharingCard).setVisibility(View.VISIBLE);
                            setAddressCard(vendor);
                            setPanCard(vendor);
                            setPanCardFormState(vendor);
                            setAgreement(vendor);
                            setCancelChequeState(vendor);
                            setRevenueSharingState(vendor);
                        }
                    } else {
                        LanbeBexLogger
                                .getInstance()
                                .getLog()
                                .info(
                                        "OnBoardVendorActivity::updateUI::Pan Form is not finished");
                        findViewById(R.id.vendorAddressCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.vendorPanCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.vendorPanFormCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.vendorAgreementCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.cancelChequeCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.vendorRevenueSharingCard).setVisibility(View.VISIBLE);
                        setAddressCard(vendor);
                        setPanCard(vendor);
                        setPanCardFormState(vendor);
                        setAgreement(vendor);
                        setCancelChequeState(vendor);
                        setRevenueSharingState(vendor);
                    }
                }
                else {
                    LanbeBexLogger
                            .getInstance()
                            .getLog()
                            .info(
                                    "OnBoardVendorActivity::updateUI::Pan cars is not complete");
                    findViewById(R.id.vendorAddressCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.vendorPanCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.vendorPanFormCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.vendorAgreementCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.cancelChequeCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.vendorRevenueSharingCard).setVisibility(View.VISIBLE);
                    setAddressCard(vendor);
                    setPanCard(vendor);
                    setPanCardFormState(vendor);
                    setAgreement(vendor);
                    setCancelChequeState(vendor);
                    setRevenueSharingState(vendor);
                }
            }
            else {
                LanbeBexLogger
                        .getInstance()
                        .getLog()
                        .info(
                                "OnBoardVendorActivity::updateUI::Address is not complete");
                // Until the address is completed, the later cards stay hidden, so the vendor must
                // start with the address.
                findViewById(R.id.vendorAddressCard).setVisibility(View.VISIBLE);
                findViewById(R.id.vendorPanCard).setVisibility(View.GONE);
                findViewById(R.id.vendorPanFormCard).setVisibility(View.GONE);
                findViewById(R.id.vendorAgreementCard).setVisibility(View.GONE);
                findViewById(R.id.cancelChequeCard).setVisibility(View.GONE);
                findViewById(R.id.vendorRevenueSharingCard).setVisibility(View.GONE);
                setAddressCard(vendor);
            }
        }
    }

    /**
     * A null state shows the pending-upload text, which onClick treats as permission to open the
     * uploader.
     */
    private void setPanCardFormState(OnBoardVendor vendor) {
        TextView vendorAgreementState = findViewById(R.id.vendorPanFormState);
        vendorAgreementState.setText(vendor.getPanCardFormState() == null ? "Document upload pending"
                : vendor.getPanCardFormState());
    }

    /**
     * A null revenue-sharing state likewise leaves the label clickable for upload.
     */
    private void setRevenueSharingState(OnBoardVendor vendor) {
        TextView vendorRevenueSharingState = findViewById(R.id.vendorRevenueSharingState);
        vendorRevenueSharingState.setText(vendor.getRevenueSharingState() == null ? "Document upload pending"
                : vendor.getRevenueSharingState());
    }

    /**
     * Fills the account, IFSC and cheque-state labels; null values read "Not filled" or "Pending".
     * The Add button is hidden once the state is set to anything other than "Pending", for example
     * "Document upload pending" after the form is saved. Visibility is never set back to visible
     * here.
     */
    private void setCancelChequeState(OnBoardVendor vendor) {
        TextView accountNumberText = findViewById(R.id.vendorAccountNumber);
        accountNumberText.setText(vendor.getAccountNumber() == null ? "Not filled"
                : ("" + vendor.getAccountNumber()));
        TextView ifscCodeText = findViewById(R.id.vendorIfscCode);
        ifscCodeText.setText(vendor.getIfscCode() == null ? "Not filled"
                : ("" + vendor.getIfscCode()));
        TextView cancelChequeState = findViewById(R.id.cancelChequeState);
        cancelChequeState.setText(vendor.getCancelChequeState() == null ? "Pending"
                : vendor.getCancelChequeState());
        // A null or "Pending" state leaves the button as it is, so the cheque form stays available
        // until details are saved.
        if (vendor.getCancelChequeState() != null && !"Pending".equals(vendor.getCancelChequeState())) {
            findViewById(R.id.vendorCancelAdd).setVisibility(View.GONE);
        }
    }

    /**
     * With no stored agreement state, the label invites upload directly, since the agreement has
     * no text form.
     */
    private void setAgreement(OnBoardVendor vendor) {
        TextView vendorAgreementState = findViewById(R.id.vendorAgreementState);
        vendorAgreementState.setText(vendor.getAgreementState() == null ? "Document upload pending"
                : vendor.getAgreementState());

    }

    /**
     * Shows the PAN number or "Not filled" and the PAN state. The PAN Add button is hidden once
     * the state moves past null or "Pending".
     */
    private void setPanCard(OnBoardVendor vendor) {
        TextView vendorPan = findViewById(R.id.vendorPan);
        vendorPan.setText(vendor.getPanCardNumber() == null ? "Not filled" : vendor.getPanCardNumber());
        TextView vendorAddress = findViewById(R.id.vendorPanState);
        vendorAddress.setText(vendor.getPanCardState() == null ? "Pending" : vendor.getPanCardState());
        if (vendor.getPanCardState() != null && !"Pending".equals(vendor.getPanCardState())) {
            findViewById(R.id.vendorPanAdd).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored address or "Not filled" and the address state. As with the other set*
     * methods, it only hides the Add button and never re-shows it.
     */
    private void setAddressCard(OnBoardVendor vendor) {
        TextView vendorAddress = findViewById(R.id.vendorAddress);
        vendorAddress.setText(vendor.getVendorAddress() == null ? "Not filled"
                : ("" + vendor.getVendorAddress()));
        TextView vendorAddressState = findViewById(R.id.vendorAddressState);
        vendorAddressState.setText(vendor.getVendorAddressState() == null ? "Pending"
                : vendor.getVendorAddressState());
        // After a successful address submission the state is "Document upload pending", which
        // hides the Add button here and enables the state label in onClick.
        if (vendor.getVendorAddressState() != null
                && !"Pending".equals(vendor.getVendorAddressState())) {
            findViewById(R.id.vendorAddressAdd).setVisibility(View.GONE);
        }
    }

    /**
     * Only emptiness is checked. The other callOnBoard arguments are null, and the PAN code
     * selects how the response is stored.
     */
    private void submitPan(String panText) {
        if (panText != null && !panText.isEmpty()) {
            mLanbeBexFactory.trackEvent("Vendor Onboard", "PAN prerequisites", "Submit");
            callOnBoard(null, null, panText, null, null, PAN);
        }
        else {
            Toast.makeText(this, "Please enter pan number", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * An empty address produces a toast and leaves the dialog open. Otherwise the name and address
     * go out with the ADDRESS code.
     */
    private void submitAddress(String name, String vendorAddressText) {
        if (vendorAddressText != null && !vendorAddressText.isEmpty()) {
            mLanbeBexFactory.trackEvent("Vendor Onboard", "Address prerequisites", "Submit");
            callOnBoard(name, vendorAddressText, null, null, null, ADDRESS);
        }
        else {
            Toast.makeText(this, "Please enter vendor address number",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The account number is checked before the IFSC code, so if both are empty only the account
     * toast appears.
     */
    private void submitChequeDetail(String accountNumber, String ifscCode) {
        if(accountNumber != null && !accountNumber.isEmpty()) {
            if(ifscCode != null && !ifscCode.isEmpty()) {
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Address prerequisites", "Submit");
                callOnBoard(null, null, null, accountNumber, ifscCode, CANCEL_CHEQUE);
            }
            else {
                Toast.makeText(this, "Please enter IFSC code", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please enter account number", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the shared dialog only once; later calls keep the existing instance and its current
     * message.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Sends one text step to the server on the thread pool. In the callback, a FailureMessage is
     * shown as a toast. Otherwise the first vendor row is loaded or a new one is made, the fields
     * for this type are set, the row is saved, the cards are refreshed and the upload chooser
     * opens for the same document.
     */
    private void callOnBoard(String name, String address, String pan,
                             String accountNumber, String ifscCode, final int type) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        OnBoardVendorAsyncTask onBoardVendorAsyncTask = new OnBoardVendorAsyncTask(
                mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
            @Override
            public void onResponseReceived(Object result, String message) {
                try {
                    // Any exception from dismissing is swallowed, so the response is still
                    // processed.
                    mProgressDialog.dismiss();
                } catch (Exception ignored) {
                }
                // A null result produces no message, and the form dialog stays open.
                if (result != null) {
                    JSONObject resultJsonObject = (JSONObject) result;
                    LanbeBexLogger.getInstance().getLog().info(
                            "OnBoardVendorAsyncTask:::Response::"
                                    + resultJsonObject);
                    try {
                        // getString throws when the key is missing, which lands in the catch below
                        // as "Please try again". A JSON null value comes back as the text "null",
                        // which is why that string counts as no failure.
                        String exception = resultJsonObject
                                .getString("FailureMessage");
                        if (exception != null && !"null".equals(exception)) {
                            Toast.makeText(OnBoardVendorActivity.this,
                                    exception, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Reuses the existing row when the table already has one, so repeated
                            // submissions update a single row instead of adding more.
                            OnBoardVendor onBoardVendor = new OnBoardVendor();
                            Dao<OnBoardVendor, Integer> onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
                            long size = onBoardVendorDao.countOf();
                            if (size > 0) {
                                onBoardVendor = onBoardVendorDao.queryForAll().get(0);
                            }
                            long status;
                            int documentUploadType = 0;
                            // Each handled type marks its document as awaiting upload and stores
                            // the typed values. That state text is what unlocks the label in
                            // onClick and hides the form's Add button.
                            switch (type) {
                                case ADDRESS:
                                    onBoardVendor.setVendorAddressState("Document upload pending");
                                    onBoardVendor.setVendorAddress(address);
                                    onBoardVendor.setVendorName(name);
                                    documentUploadType = ADDRESS;
                                    break;
                                case PAN:
                                    onBoardVendor.setPanCardState("Document upload pending");
                                    onBoardVendor.setPanCardNumber(pan);
                                    documentUploadType = PAN;
                                    break;
                                case CANCEL_CHEQUE:
                                    onBoardVendor.setCancelChequeState("Document upload pending");
                                    onBoardVendor.setAccountNumber(accountNumber);
                                    onBoardVendor.setIfscCode(ifscCode);
                                    documentUploadType = CANCEL_CHEQUE;
                                    break;
                            }
                            // The choice between update and create follows the count taken before
                            // the switch. Both return the number of rows written, so anything
                            // above 0 counts as saved.
                            if (size > 0) {
                                status = onBoardVendorDao.update(onBoardVendor);
                            }
                            else {
                                status = onBoardVendorDao.create(onBoardVendor);
                            }
                            if (status > 0) {
                                // At this point the field still holds the form dialog from
                                // onClick; launchOption replaces it right afterwards.
                                dialog.dismiss();
                                setAddressCard(onBoardVendor);
                                setPanCard(onBoardVendor);
                                setAgreement(onBoardVendor);
                                setCancelChequeState(onBoardVendor);
                                setPanCardFormState(onBoardVendor);
                                setRevenueSharingState(onBoardVendor);
                                // Chains straight to capture for the same document code, so the
                                // image upload follows the text step.
                                launchOption(documentUploadType);
                            }
                            else {
                                Toast.makeText(
                                        OnBoardVendorActivity.this,
                                        "Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(OnBoardVendorActivity.this,
                                "Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Positions are fixed: 0 vendor id, 1 name, 2 address, 3 PAN, 4 account, 5 IFSC. Fields
        // unused by a step stay null.
        String[] input = new String[6];
        input[0] = String.valueOf(mOnBoardProfile.getVendorId());
        input[1] = name;
        input[2] = address;
        input[3] = pan;
        input[4] = accountNumber;
        input[5] = ifscCode;
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queueing on
        // the default serial executor.
        onBoardVendorAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input);
    }

    /**
     * Shows the camera/gallery chooser. Both buttons save the document code under "document_type"
     * and start an activity for result, with request code 1 for the camera and 2 for the gallery,
     * which onActivityResult tells apart. The chooser becomes the shared dialog, so its buttons
     * dismiss themselves through that field.
     */
    void launchOption(final int documentUploadType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.camera_gallery, null);
        builder.setView(layout);
        Button cameraButton = layout.findViewById(R.id.camera);
        Button galleryButton = layout.findViewById(R.id.galleryView);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Document Upload Mode", "Camera");
                // The camera writes to this file rather than returning image data, so its path
                // must be remembered for onActivityResult.
                File photo = LanbeBexUtility.getOutputMediaFile("Lanbebex");
                Uri uri;
                // Up to KitKat a file Uri is passed. Later versions get a content Uri from
                // FileProvider under the authority package name plus ".provider", which must match
                // a provider declared in the manifest.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    uri = Uri.fromFile(photo);
                }
                else {
                    uri = FileProvider.getUriForFile(OnBoardVendorActivity.this,
                            OnBoardVendorActivity.this.getApplicationContext()
                                    .getPackageName() + ".provider", photo);
                }
                LanbeBexLogger.getInstance().getLog().info(
                        "OnBoardVendorActivity:::launchOption::uri::" + photo);
                mLanbeBexFactory.getPreferences().edit()
                        .putString("uri_saved_image", String.valueOf(photo)).apply();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Read and write grant flags are added explicitly only up to Lollipop.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // request code 1: camera capture
                startActivityForResult(intent, 1);
                // Written just after launching the camera. The result is delivered later on the
                // main thread, so the value is in place before onActivityResult reads it.
                mLanbeBexFactory.getPreferences().edit().putInt("document_type", documentUploadType)
                        .apply();
                // The field now holds the chooser, assigned below before the dialog is shown.
                dialog.dismiss();
            }
        });
        // Picks an image from external media. The result Uri arrives in the returned intent's
        // data, unlike the camera path.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLanbeBexFactory.trackEvent("Vendor Onboard", "Document Upload Mode", "Gallery");
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mLanbeBexFactory.getPreferences().edit().putInt("document_type", documentUploadType)
                        .apply();
                // request code 2: gallery pick
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });
        // Overwrites the form dialog reference, which callOnBoard has already dismissed by this
        // point.
        dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Recovers the pending document code from preferences; 0 means nothing is pending. For the
     * camera, the saved file path is used; for the gallery, the picked Uri is resolved to a file.
     * The image is compressed and a server file name is chosen from the code. An upload starts
     * only when a file name results, so a cancel or an unknown code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int documentType = 0;
        String fileName = "";
        String path = "";
        File copiedFile = null;
        // The preference is not cleared here; saveEntry reads it again after the upload succeeds.
        documentType = mLanbeBexFactory.getPreferences().getInt("document_type", 0);
        if (documentType > 0) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    String uri = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
                    // Cleared at once, so a later camera result cannot reuse an old path.
                    mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", null).apply();
                    LanbeBexLogger.getInstance().getLog().info("OnBoardVendorActivity:::onActivityResult::uri::" + uri);
                    if (uri != null) {
                        File file = new File(Uri.parse(uri).getPath());
                        copiedFile = file;

                        // The compressed image's path is what gets uploaded. The original file's
                        // path, kept in copiedFile, is what saveEntry records locally. A null
                        // result from compression leaves the file name empty, so nothing uploads.
                        path = LanbeBexUtility.compressImage(getApplicationContext(), file);
                        if (path != null) {
                            LanbeBexLogger.getInstance().getLog().info("Image Size::" + file.length());

                            // Maps the document code to a server file name; for example, PAN (12)
                            // becomes "PANCard". Any code not listed leaves fileName empty and
                            // cancels the upload.
                            switch (documentType) {
                                case ADDRESS:
                                    fileName = "VendorAddressProof";
                                    break;
                                case PAN:
                                    fileName = "PANCard";
                                    break;
                                case AGREEMENT:
                                    fileName = "Agreement";
                                    break;
                                case CANCEL_CHEQUE:
                                    fileName = "CancelledCheque";
                                    break;
                                case PAN_FORM:
                                    fileName = "PANCardForm";
                                    break;
                                case REVENUE_SHARING:
                                    fileName = "RevenueSharing";
                                    break;
                            }
                        }
                    }
                }
                Log.d("DCDC", "onActivityResult: Cameraa");
            }
            else if (requestCode == 2) {
                if (resultCode == RESULT_OK) {
                    Log.d("DCDC", "onActivityResult: Galery 1");
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        try {
                            Log.d("DCDC", "onActivityResult: Galery 3");
                            // Converts the picked content Uri into a filesystem path. A null path
                            // stops the gallery branch without a message.
                            String realPath = LanbeBexUtility.getPath(this, selectedImageUri);
                            if (realPath != null) {
                                File file = new File(realPath);
                                copiedFile = file;
                                path = LanbeBexUtility.compressImage(getApplicationContext(), file);
                                LanbeBexLogger.getInstance().getLog().info("Image Size::" + file.length());
                                Log.d("DCDC", "onActivityResult: Galery 4");
                                // Same mapping as the camera branch. Unlike that branch, it runs
                                // even when compression returns null.
                                switch (documentType) {
                                    case ADDRESS:
                                        fileName = "VendorAddressProof";
                                        break;
                                    case PAN:
                                        fileName = "PANCard";
                                        break;
                                    case AGREEMENT:
                                        fileName = "Agreement";
                                        break;
                                    case CANCEL_CHEQUE:
                                        fileName = "CancelledCheque";
                                        break;
                                    case PAN_FORM:
                                        fileName = "PANCardForm";
                                        break;
                                    case REVENUE_SHARING:
                                        fileName = "RevenueSharing";
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("DCDC", "onActivityResult: Galery 2");
            }
        }
        // The third argument is the original image path, or an empty string if no file was
        // resolved.
        if (!"".equals(fileName)) {
            uploadDocument(fileName, path, copiedFile != null ? copiedFile.getPath() : "");
        }
    }

    /**
     * Shows the shared progress dialog and uploads the compressed image with the vendor id, file
     * name, the fixed type "VENDOR_DOCUMENT" and "1". Only the string "true" counts as success:
     * saveEntry then records the original file path, and if all six states are "Completed" the
     * flow finishes.
     */
    private void uploadDocument(String fileName, String path,
                                final String filePath) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.setMessage("Saving image...");
        mProgressDialog.show();

        UploadDocumentAsyncTask asyncTask = null;
        try {
            asyncTask = new UploadDocumentAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(),
                    new ResponseListener() {
                        @Override
                        public void onResponseReceived(Object object,
                                                       String message) {
                            LanbeBexLogger
                                    .getInstance()
                                    .getLog()
                                    .info(
                                            "OnBoardVendorActivity::UploadDocumentAsyncTask::Result::"
                                                    + object);
                            Log.d("CDCDCD", "onResponseReceived: " + object);
                            // Cancelling also dismisses the dialog, hiding it before any toast or
                            // navigation.
                            mProgressDialog.cancel();

                            if (object != null) {
                                // equals on a string literal means only a String "true" is
                                // success; any other non-null response shows "Image not saved".
                                if ("true".equals(object)) {
                                    Dao<OnBoardVendor, Integer> onBoardVendorDao = null;
                                    List<OnBoardVendor> onBoardVendorList = null;
                                    try {
                                        onBoardVendorDao = mLanbeBexFactory.getOnBoardVendorDao();
                                        // The vendor row is read before saveEntry runs. A read
                                        // failure leaves the list null and skips the completion
                                        // check.
                                        onBoardVendorList = onBoardVendorDao.queryForAll();
                                    } catch (SQLException e1) {
                                        e1.printStackTrace();
                                    }
                                    Toast.makeText(OnBoardVendorActivity.this, "Image saved", Toast.LENGTH_SHORT).show();
                                    // Records the image and opens ImageActivity for this document
                                    // before completion is checked.
                                    saveEntry(filePath);
                                    if (onBoardVendorList != null) {
                                        // All six states must be non-null and exactly "Completed".
                                        // Any other value leaves the user on ImageActivity, and
                                        // this screen refreshes through updateUI when it resumes.
                                        if (onBoardVendorList.get(0).getVendorAddressState() != null &&
                                                onBoardVendorList.get(0).getPanCardState() != null &&
                                                onBoardVendorList.get(0).getPanCardFormState() != null &&
                                                onBoardVendorList.get(0).getAgreementState() != null &&
                                                onBoardVendorList.get(0).getCancelChequeState() != null &&
                                                onBoardVendorList.get(0).getRevenueSharingState() != null &&
                                                "Completed".equals(onBoardVendorList.get(0).getVendorAddressState())
                                                && "Completed".equals(onBoardVendorList.get(0).getCancelChequeState())
                                                && "Completed".equals(onBoardVendorList.get(0).getPanCardFormState())
                                                && "Completed".equals(onBoardVendorList.get(0).getAgreementState())
                                                && "Completed".equals(onBoardVendorList.get(0).getRevenueSharingState())
                                                && "Completed".equals(onBoardVendorList.get(0).getPanCardState())) {
                                            Intent intent;
                                            // Without a vendor id, updateUI makes the final
                                            // choice, either to OnBoardCarActivity or to
                                            // LoginActivity, and the return skips the navigation
                                            // below.
                                            if (mVendorId == null
                                                    || "".equals(mVendorId)) {
                                                updateUI();
                                                return;
                                            } else {
                                                // With a vendor id, the local vendor row and profile
                                                // are removed before opening VendorHomeActivity, the
                                                // same cleanup updateUI performs.
                                                try {
                                                    Dao<OnBoardVendor, Integer> onBoardVendorDao2 = mLanbeBexFactory.getOnBoardVendorDao();
                                                    Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();

                                                    if (onBoardVendorDao2 != null && onBoardVendorDao2.queryForAll().size() > 0) {
                                                        onBoardVendorDao2.delete(onBoardVendorDao2.queryForAll().get(0));
                                                    }
                                                    onBoardProfileDao.delete(mOnBoardProfile);
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                intent = new Intent(OnBoardVendorActivity.this, VendorHomeActivity.class);
                                            }

                                            // Task-clearing flags remove the onboarding screens
                                            // from the back stack.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            Toast.makeText(OnBoardVendorActivity.this, "Vendor on board is successfully done", Toast.LENGTH_SHORT).show();
                                            finish();
                                            Runtime.getRuntime().gc();
                                        }
                                    }
                                }
                                else {
                                    Toast.makeText(OnBoardVendorActivity.this,
                                            "Image not saved. Please try again",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Toast.makeText(OnBoardVendorActivity.this,
                                        "Server is not reachable",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            // Parameters in order: vendor id, server file name, document category, compressed
            // image path and "1".
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    String.valueOf(mOnBoardProfile.getVendorId()), fileName,
                    "VENDOR_DOCUMENT", path, "1");
        } catch (Exception e) {
            mProgressDialog.cancel();
        }
    }

    /**
     * Builds an OnBoardImage for the pending document code (the vendor id as identifier, page 1
     * and the original image path) and stores it through the image cache manager. On success, it
     * reloads every image of that code for the vendor and opens ImageActivity with them. A code of
     * 0 or any exception stops it silently.
     */
    private void saveEntry(String path) {
        try {

            LanbeBexLogger.getInstance().getLog().info("OnBoardVendorActivity:::saveEntry");
            mLanbeBexFactory.trackEvent("Document Screen", "Action", "Create");
            // Saving image path and save to database.
            int documentType = 0;
            documentType = mLanbeBexFactory.getPreferences().getInt("document_type", 0);
            if (documentType > 0) {
                // Getting image parameters and save to database
                OnBoardImage onBoardImage = new OnBoardImage();
                onBoardImage.setIdentifier(String
                        .valueOf(mOnBoardProfile.getVendorId()));
                onBoardImage.setImageType(documentType);
                onBoardImage.setPageNumber(FIRST_PAGE);
                onBoardImage.setUriPath(path);
                ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();
                // Only a result above 0 counts as saved. Otherwise only a log line is written and
                // ImageActivity does not open.
                long flag = imageCacheManager.saveImage(onBoardImage);
                if (flag > 0) {
                    LanbeBexLogger.getInstance().getLog()
                            .info("OnBoardVendorActivity:::saveEntry::successful");
                    // Reloads the full list for this document, so ImageActivity receives every
                    // stored page, not just the new one.
                    List<OnBoardImage> list = imageCacheManager.getAllImage(documentType, String.valueOf(mOnBoardProfile
                            .getVendorId()));
                    if (list != null && list.size() > 0) {
                        // putParcelableArray needs an array, so the list is copied into one
                        // element by element.
                        OnBoardImage[] onBoardImageArray = new OnBoardImage[list
                                .size()];
                        for (int index = 0, size = list.size(); index < size; index++) {
                            onBoardImageArray[index] = list.get(index);
                        }
                        LanbeBexLogger.getInstance().getLog()
                                .info("onBoardImageArray:::" + Arrays.toString(onBoardImageArray));
                        // Extras use the same keys and values as launchImageActivity, so
                        // ImageActivity is opened the same way from either path.
                        Intent imageIntent = new Intent(
                                OnBoardVendorActivity.this,
                                ImageActivity.class);
                        Bundle input = new Bundle();
                        input.putParcelableArray("onBoardImage",
                                onBoardImageArray);
                        input.putInt("documentType", documentType);
                        input.putParcelable("page_count", sPageCount);
                        input.putString("title", "Vendor Documents");
                        input.putString("identifier", String
                                .valueOf(mOnBoardProfile.getVendorId()));
                        input.putString("onBoardType", "VENDOR_DOCUMENT");
                        input.putString("subTitle", "Vendor on-boarding");
                        imageIntent.putExtras(input);
                        startActivity(imageIntent);
                    }
                }
                else {
                    LanbeBexLogger.getInstance().getLog()
                            .info("OnBoardChauffeurActivity:::saveEntry::not successful");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ImageActivity when images already exist for this document type and vendor. Otherwise
     * it opens the capture chooser for that type. If the image cache manager is null, it does
     * nothing.
     */
    private void launchImageActivity(RentMeterEnums.ImageType imageType) {
        ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();
        if (imageCacheManager != null) {
            List<OnBoardImage> list = imageCacheManager.getAllImage(imageType.getValue(), String.valueOf(mOnBoardProfile
                    .getVendorId()));
            // A null or empty list both count as no images, which falls through to capture.
            if (list != null && list.size() != 0) {
                OnBoardImage[] onBoardImageArray = new OnBoardImage[list.size()];
                for (int index = 0, size = list.size(); index < size; index++) {
                    onBoardImageArray[index] = list.get(index);
                }
                LanbeBexLogger.getInstance().getLog().info("onBoardImageArray:::" + Arrays.toString(onBoardImageArray));
                Intent imageIntent = new Intent(OnBoardVendorActivity.this, ImageActivity.class);
                Bundle input = new Bundle();
                input.putParcelableArray("onBoardImage", onBoardImageArray);
                input.putInt("documentType", imageType.getValue());
                input.putParcelable("page_count", sPageCount);
                input.putString("title", "Vendor Documents");
                input.putString("onBoardType", "VENDOR_DOCUMENT");
                input.putString("identifier", String.valueOf(mOnBoardProfile.getVendorId()));
                input.putString("subTitle", "Vendor on-boarding");
                imageIntent.putExtras(input);
                startActivity(imageIntent);
            } else {

                // The enum's value becomes the document code saved by launchOption and later
                // switched on in onActivityResult against the constants above.
                launchOption(imageType.getValue());
            }
        }
    }
}
