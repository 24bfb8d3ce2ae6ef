/*
 * Shows and manages the pages uploaded for one onboarding document of a car, chauffeur or vendor.
 * onCreate reads the document type code, the per-type page limits and any cached images from the
 * intent, then fills a two-column grid. Adding or replacing a page runs launchOption, then the
 * camera or gallery, then onActivityResult and uploadDocument, whose success callback calls
 * saveEntry or modifyEntry to update the local image cache and the list. deleteImage and
 * removeEntry undo a page the same way. finishedUpload reports the section as complete and marks
 * the matching local onboarding record "Completed", while the type code, title, identifier and
 * page limits sit in static fields read by every method.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.GalleryAdapter;
import com.lanbebex.carzonrent.aynctask.FinishedDeleteOnBoardDocument;
import com.lanbebex.carzonrent.aynctask.UploadDocumentAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.DocumentWisePageCount;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.carzonrent.model.OnBoardChauffeur;
import com.lanbebex.carzonrent.model.OnBoardImage;
import com.lanbebex.carzonrent.model.OnBoardVendor;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.ImageCacheManager;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The grid's backing list images holds local file paths in the order the adapter shows them. The
 * number of pages uploaded so far is taken as images.size(), which drives every limit check that
 * shows or hides the add button, while the next page number follows the highest cached one.
 */
public class ImageActivity extends AppCompatActivity {

    /**
     * Page number used for a new upload when no cached page exists. Otherwise the next page is one
     * above the highest cached page number, so pages 1, 2 and 4 give page 5.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * Built over the same images instance, so every add or remove on images is followed by
     * notifyDataSetChanged for the grid to reflect it.
     */
    private GalleryAdapter mAdapter;

    /**
     * Local paths of the original, uncompressed pictures, not the compressed copies that are sent
     * to the server.
     */
    private ArrayList<String> images;

    /**
     * Finish button. onBackPressed triggers it with performClick, so its listener, set in onCreate
     * only when extras are present, is the single route into finishedUpload.
     */
    private Button finishUpload;

    /**
     * Chooser built in launchOption. Its camera and gallery listeners dismiss it through this
     * field, which is assigned before the dialog is shown, so it is set by the time a button can
     * be pressed.
     */
    private AlertDialog dialog = null;

    /**
     * Document type codes, matched against mDocumentUploadType in every switch here; the value
     * arrives as the "documentType" intent extra. RC's value 1 is also the camera request code
     * that onActivityResult matches as case 1.
     */
    private static final int RC = 1;

    private static final int INSURANCE = 2;

    private static final int PERMIT = 3;

    private static final int FITNESS = 4;

    /**
     * Car photos; the server name is "CarPhoto" and the page limit comes from getCarPhoto.
     */
    private static final int IMAGE = 5;

    private static final int LICENSE = 6;

    /**
     * Server name "CommercialBatch", with its page limit from getCommercialBatch.
     */
    private static final int COMMERCIAL_BADGE = 7;

    private static final int POLICE_VERIFICATION = 8;

    /**
     * Chauffeur address, sent as "Address". It is distinct from ADDRESS (11), the vendor's address
     * proof sent as "VendorAddressProof".
     */
    private static final int CHAUFFEUR_ADDRESS = 9;

    private static final int CHAUFFEUR_IMAGE = 10;

    /**
     * Vendor address proof. The vendor codes are 11 to 14, 17 and 18, and finishedUpload updates
     * the vendor table for any title without "Car" or "Chauffeur".
     */
    private static final int ADDRESS = 11;

    private static final int PAN = 12;

    private static final int PAN_FORM = 13;

    private static final int AGREEMENT = 14;

    private static final int CHAUFFEUR_FITNESS = 15;

    private static final int CHAUFFEUR_RESUME = 16;

    private static final int CANCEL_CHEQUE = 17;

    /**
     * Vendor document sent as "RevenueSharing"; finishedUpload sets the vendor row's revenue
     * sharing state for it.
     */
    private static final int REVENUE_SHARING = 18;

    /**
     * Page limits per document type from the "page_count" extra. Each switch reads one getter, and
     * the add button is hidden once images.size() equals that limit. Because it is static it is
     * shared by every instance, and onDestroy clears it.
     */
    private static DocumentWisePageCount sPageCount;

    /**
     * Selected document type code, 1 to 18. Any other value makes populateImages close the
     * activity and getDocumentType return an empty string.
     */
    private static int mDocumentUploadType;

    /**
     * Images already cached for this document, copied from the "onBoardImage" extra. Their paths
     * seed images in populateImages.
     */
    private OnBoardImage[] imageList;

    /**
     * Besides the header text, this decides which onboarding table finishedUpload updates, by
     * whether it contains "Car" or "Chauffeur".
     */
    private static String mTitle;

    /**
     * Sent as the first argument of every server task and stored on each OnBoardImage that
     * saveEntry creates.
     */
    private static String mIdentifier;

    /**
     * Passed through unchanged to FinishedDeleteOnBoardDocument for both the finish and delete
     * requests.
     */
    private static String mOnBoardType;

    /**
     * The application object, cast in onCreate. It supplies the DAOs, preferences, image cache,
     * upload URL and event tracking.
     */
    private LanbeBexFactory mLanbeBexFactory;

    /**
     * One dialog reused by finish, upload and delete, with only its message changed between uses.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Operation name given to FinishedDeleteOnBoardDocument to close the document section.
     * DELETE_DOCUMENT selects removal of a single page with the same task class.
     */
    private static final String FINISHED_DOCUMENT_LOADING = "FinishedVendorOnboardingDocument";

    private static final String DELETE_DOCUMENT = "DeleteVendorOnboardingDocument";

    /**
     * Path of the page being replaced, set by editImage. modifyEntry uses it to find both the
     * cache record and the list entry to swap out.
     */
    private String mImageUri;

    /**
     * Set by editImage and cleared when a replacement upload returns "true" or when launchOption
     * is opened with a view to add a page. While set,
     * uploadDocument sends mPageNumber and routes success to modifyEntry instead of saveEntry.
     */
    private boolean isEdit;

    /**
     * Page number of the cached image being replaced, read in editImage and sent in place of the
     * next-page number.
     */
    private int mPageNumber;

    /**
     * Drops every reference, including the static title, identifier, type and page limits, so
     * nothing from this screen outlives it. A later instance reads them again from its own intent.
     */
    @Override
    protected void onDestroy() {
        mImageUri = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        dialog = null;
        mLanbeBexFactory = null;
        mAdapter = null;
        images = null;
        imageList = null;
        sPageCount = null;
        mTitle = null;
        mIdentifier = null;
        mOnBoardType = null;
        super.onDestroy();
    }

    /**
     * Creates the dialog only once and leaves an existing one untouched. It is not cancelable, so
     * the user cannot dismiss it while a request runs, and every response callback closes it
     * inside an empty catch.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * All setup beyond the views depends on extras. With no bundle the grid gets no adapter and
     * the finish button no listener, so back followed by yes does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        findViewById(R.id.docLayout).setBackgroundColor(getResources().getColor(R.color.white_pressed));

        // The cast requires the manifest's application class to be LanbeBexFactory; otherwise a
        // ClassCastException is thrown here.
        mLanbeBexFactory = (LanbeBexFactory)getApplication();
        Bundle bundle = getIntent().getExtras();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        finishUpload = (Button) findViewById(R.id.ok);
        if (bundle != null) {
            // Each key must match what the launching screen puts into the intent. A missing
            // "documentType" reads as 0, which matches no case.
            Parcelable[] arrayList = bundle.getParcelableArray("onBoardImage");
            mTitle = bundle.getString("title");
            mIdentifier = bundle.getString("identifier");
            mOnBoardType = bundle.getString("onBoardType");
            mDocumentUploadType = bundle.getInt("documentType");
            sPageCount = bundle.getParcelable("page_count");
            // Without a title the header keeps the layout's text. Note that finishedUpload still
            // calls contains on mTitle.
            if (mTitle != null) {
                TextView titleView = (TextView)findViewById(R.id.title);
                titleView.setText(mTitle);
            }
            if (arrayList != null) {
                // getParcelableArray returns a Parcelable[] whose runtime type is not
                // OnBoardImage[], so a plain cast would throw. Arrays.copyOf with the target class
                // builds a correctly typed array of the same elements.
                imageList = Arrays.copyOf(arrayList, arrayList.length, OnBoardImage[].class);
            }
            // Called here only for its side effect of writing the document name into title_view;
            // the server name it returns is discarded.
            getDocumentType();
            // Created before the adapter so that the adapter and every later add or remove work on
            // the same list instance.
            images = new ArrayList<String>();
            mAdapter = new GalleryAdapter(this, images);

            // Two columns, so pages are laid out two per row.
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            // With no cached images populateImages is skipped. The count labels and the ok and fab
            // visibility then keep the layout's settings until the first saveEntry.
            if (imageList != null) {
                LanbeBexLogger.getInstance().getLog().info("ImageActivity::onCreate::populateImages");
                populateImages();
            }

            // Created up front so the finish, upload and delete paths usually find a dialog. They
            // still check for null themselves, because onDestroy clears it.
            initializeProgressDialog();

            finishUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishedUpload();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Appends the cached paths to images, then sets the finish button and, for the current type,
     * the two count labels and the add button. For example, RC with a limit of 2 and 2 cached
     * images shows "Current doc count: 2" and "Max doc count: 2" and hides fab; with 1 image fab
     * stays visible.
     */
    private void populateImages() {
        // onCreate has normally created the list already; this check keeps the method usable if it
        // has not.
        if (images == null) {
            images = new ArrayList<String>();
        }
        // Requires imageList to be non-null, which onCreate checks before calling. Paths are
        // appended after whatever images already holds.
        for (OnBoardImage onBoardImage : imageList) {
            LanbeBexLogger.getInstance().getLog().info("ImageActivity:::populateImages::onBoardImage::" + onBoardImage);
            images.add(onBoardImage.getUriPath());
        }
        int maxCount = 0;

        // The finish button is shown only once at least one page exists.
        if (images.size() > 0) {
            findViewById(R.id.ok).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ok).setVisibility(View.GONE);
        }

        // Every case follows the same pattern: read one limit, show the count and the limit, and
        // hide the add button only when the count equals the limit exactly.
        switch (mDocumentUploadType) {
            case RC:
                // Registration copy limit. Example: a limit of 3 with 1 cached page shows 1 and 3
                // and keeps fab visible.
                maxCount = sPageCount.getRegistrationCopy();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case INSURANCE:
                maxCount = sPageCount.getInsuranceCopy();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case PERMIT:
                maxCount = sPageCount.getPermit();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case FITNESS:
                maxCount = sPageCount.getFitness();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case IMAGE:
                maxCount = sPageCount.getCarPhoto();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case LICENSE:
                maxCount = sPageCount.getLicenseCopy();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case COMMERCIAL_BADGE:
                maxCount = sPageCount.getCommercialBatch();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case POLICE_VERIFICATION:
                maxCount = sPageCount.getPoliceVerif();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case CHAUFFEUR_ADDRESS:
                maxCount = sPageCount.getAddress();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case CHAUFFEUR_IMAGE:
                maxCount = sPageCount.getDriverPhoto();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case ADDRESS:
                maxCount = sPageCount.getVendorAddressProof();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case PAN:
                maxCount = sPageCount.getPanCard();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case PAN_FORM:
                maxCount = sPageCount.getPanCardForm();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case AGREEMENT:
                maxCount = sPageCount.getAgreement();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case CHAUFFEUR_FITNESS:
                maxCount = sPageCount.getMedicalfitness();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case CHAUFFEUR_RESUME:
                maxCount = sPageCount.getResume();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case CANCEL_CHEQUE:
                maxCount = sPageCount.getCancelledCheque();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            case REVENUE_SHARING:
                maxCount = sPageCount.getAgreement();
                ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                if (maxCount == images.size()) {
                    findViewById(R.id.fab).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
                break;
            // An unknown type code closes the screen. The gc call only asks the runtime to collect
            // and guarantees nothing.
            default:
                finish();
                Runtime.getRuntime().gc();
                break;
        }
    }

    /**
     * Shows the progress dialog, then asks the server to close this document section. If the
     * response has no failure message, the matching state of the first onboarding row becomes
     * "Completed", and if that row update succeeds the screen closes. A failure message shows a
     * toast and leaves the screen open, and a null response shows the no-internet toast.
     */
    private void finishedUpload() {
        // Analytics event recorded before the request, so it is logged even when the request
        // fails.
        mLanbeBexFactory.trackEvent("Document Screen", "Action", "Finish");
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.setMessage("Finishing this document section...");
        mProgressDialog.show();

        FinishedDeleteOnBoardDocument onBoardFinishedDocument =
                new FinishedDeleteOnBoardDocument(FINISHED_DOCUMENT_LOADING, new ResponseListener() {
            @Override
            public void onResponseReceived(Object o, String failureCause) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {}
                // A null result is treated as a network failure; any non-null result is assumed to
                // be a JSONObject.
                if (o != null) {
                    JSONObject object = (JSONObject) o;
                    LanbeBexLogger.getInstance().getLog().info("OnBoardCarAsyncTask:::Response::" + object);
                    try {
                        // getString throws JSONException when "FailureMessage" is absent. The
                        // outer catch only prints it, so the user then sees no toast at all.
                        String failureMessage = object.getString("FailureMessage");
                        // A JSON null comes back from getString as the text "null", so both a
                        // missing value and that text count as success.
                        if (failureMessage != null && !"null".equals(failureMessage)) {
                            Toast.makeText(ImageActivity.this, failureMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            // The table is chosen by substring of mTitle: "Car" is tested first,
                            // then "Chauffeur", otherwise vendor. A title containing both words is
                            // therefore treated as a car.
                            if (mTitle.contains("Car")) {
                                Dao<OnBoardCar, Integer> onBoardDao = mLanbeBexFactory.getOnBoardCarDao();
                                // Only the first row returned by queryForAll is changed. An empty
                                // table does nothing, with no toast, and the screen stays open.
                                if (onBoardDao.countOf() > 0) {
                                    List<OnBoardCar> onBoard = onBoardDao.queryForAll();
                                    // A code that belongs to another table matches no case here,
                                    // but the unchanged row is still written back, and a
                                    // successful update still closes the screen.
                                    switch (mDocumentUploadType) {
                                        case RC:
                                            onBoard.get(0).setVehicleRCState("Completed");
                                            break;
                                        case INSURANCE:
                                            onBoard.get(0).setVehicleInsuranceState("Completed");
                                            break;
                                        case PERMIT:
                                            onBoard.get(0).setVehiclePermitState("Completed");
                                            break;
                                        case FITNESS:
                                            onBoard.get(0).setFitnessState("Completed");
                                            break;
                                        case IMAGE:
                                            onBoard.get(0).setCarPhotoState("Completed");
                                            break;
                                    }

                                    try {
                                        // update returns the number of rows written. Zero leaves
                                        // the screen open with no message.
                                        int i = onBoardDao.update(onBoard.get(0));
                                        if (i > 0) {
                                            Toast.makeText(ImageActivity.this, "Documents uploaded successfully", Toast.LENGTH_SHORT).show();
                                            finish();
                                            Runtime.getRuntime().gc();
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (mTitle.contains("Chauffeur")) {
                                // Same flow as the car branch, for the chauffeur codes 6 to 10, 15
                                // and 16.
                                Dao<OnBoardChauffeur, Integer> onBoardDao = mLanbeBexFactory.getOnBoardChauffeurDao();
                                if (onBoardDao.countOf() > 0) {
                                    List<OnBoardChauffeur> onBoard = onBoardDao.queryForAll();
                                    switch (mDocumentUploadType) {
                                        case LICENSE:
                                            onBoard.get(0).setLicenseState("Completed");
                                            break;
                                        case COMMERCIAL_BADGE:
                                            onBoard.get(0).setCommercialBadgeState("Completed");
                                            break;
                                        case POLICE_VERIFICATION:
                                            onBoard.get(0).setPoliceVerificationState("Completed");
                                            break;
                                        case CHAUFFEUR_ADDRESS:
                                            onBoard.get(0).setChauffeurAddressState("Completed");
                                            break;
                                        case CHAUFFEUR_IMAGE:
                                            onBoard.get(0).setDriveImageState("Completed");
                                            break;
                                        case CHAUFFEUR_FITNESS:
                                            onBoard.get(0).setMedicalFitnessState("Completed");
                                            break;
                                        case CHAUFFEUR_RESUME:
                                            onBoard.get(0).setDriverResumeState("Completed");
                                            break;
                                    }

                                    try {
                                        int i = onBoardDao.update(onBoard.get(0));
                                        if (i > 0) {
                                            Toast.makeText(ImageActivity.this, "Documents uploaded successfully", Toast.LENGTH_SHORT).show();
                                            finish();
                                            Runtime.getRuntime().gc();
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Every title without "Car" or "Chauffeur" lands here, for the
                                // vendor codes 11 to 14, 17 and 18.
                                Dao<OnBoardVendor, Integer> onBoardDao = mLanbeBexFactory.getOnBoardVendorDao();
                                if (onBoardDao.countOf() > 0) {
                                    List<OnBoardVendor> onBoard = onBoardDao.queryForAll();
                                    switch (mDocumentUploadType) {
                                        case ADDRESS:
                                            onBoard.get(0).setVendorAddressState("Completed");
                                            break;
                                        case PAN:
                                            onBoard.get(0).setPanCardState("Completed");
                                            break;
                                        case PAN_FORM:
                                            onBoard.get(0).setPanCardFormState("Completed");
                                            break;
                                        case AGREEMENT:
                                            onBoard.get(0).setAgreementState("Completed");
                                            break;
                                        case REVENUE_SHARING:
                                            onBoard.get(0).setRevenueSharingState("Completed");
                                            break;
                                        case CANCEL_CHEQUE:
                                            onBoard.get(0).setCancelChequeState("Completed");
                                            break;
                                    }

                                    try {
                                        int i = onBoardDao.update(onBoard.get(0));
                                        if (i > 0) {
                                            Toast.makeText(ImageActivity.this, "Documents uploaded successfully", Toast.LENGTH_SHORT).show();
                                            finish();
                                            Runtime.getRuntime().gc();
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ImageActivity.this, "Could not finish this document section. Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ImageActivity.this, "No internet. Please check connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Arguments are the identifier, the onboarding type, the server document name
        // (getDocumentType also rewrites title_view here) and null in the slot where deleteImage
        // passes a page index.
        onBoardFinishedDocument.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIdentifier, mOnBoardType, getDocumentType(), null);
    }

    /**
     * Maps the type code to the server's document name and, as a side effect, writes a readable
     * name into title_view, so it must run on the UI thread. For example, PAN (12) returns
     * "PANCard" with the header "Vendor PanCard". An unknown code returns "" and leaves the header
     * alone. onActivityResult repeats the same names in its own switch, so the two must be kept in
     * step.
     */
    private String getDocumentType() {
        String documentType = "";
        switch (mDocumentUploadType) {
            case RC:
                ((TextView)findViewById(R.id.title_view)).setText("Vehicle RC");
                documentType = "RegistrationCopy";
                break;
            case INSURANCE:
                ((TextView)findViewById(R.id.title_view)).setText("Vehicle Insurance");
                documentType = "InsuranceCopy";
                break;
            case PERMIT:
                ((TextView)findViewById(R.id.title_view)).setText("Vehicle Permit");
                documentType = "Permit";
                break;
            case FITNESS:
                ((TextView)findViewById(R.id.title_view)).setText("Vehicle Fitness");
                documentType = "Fitness";
                break;
            case IMAGE:
                ((TextView)findViewById(R.id.title_view)).setText("Vehicle Image");
                documentType = "CarPhoto";
                break;
            // Chauffeur codes start here. LICENSE returns "LicenseCopy"; COMMERCIAL_BADGE below
            // returns "CommercialBatch".
            case LICENSE:
                ((TextView)findViewById(R.id.title_view)).setText("Chauffeur Licence");
                documentType = "LicenseCopy";
                break;
            case COMMERCIAL_BADGE:
                ((TextView)findViewById(R.id.title_view)).setText("Chauffeur Badge No.");
                documentType = "CommercialBatch";
                break;
            case POLICE_VERIFICATION:
                ((TextView)findViewById(R.id.title_view)).setText("Police Verification");
                documentType = "PoliceVerif";
                break;
            case CHAUFFEUR_ADDRESS:
                ((TextView)findViewById(R.id.title_view)).setText("Chauffeur Address");
                documentType = "Address";
                break;
            case CHAUFFEUR_IMAGE:
                ((TextView)findViewById(R.id.title_view)).setText("Chauffeur Image");
                documentType = "DriverPhoto";
                break;
            case ADDRESS:
                ((TextView)findViewById(R.id.title_view)).setText("Vendor Address");
                documentType = "VendorAddressProof";
                break;
            case PAN:
                ((TextView)findViewById(R.id.title_view)).setText("Vendor PanCard");
                documentType = "PANCard";
                break;
            case PAN_FORM:
                ((TextView)findViewById(R.id.title_view)).setText("Vendor Pan Card Form");
                documentType = "PANCardForm";
                break;
            case AGREEMENT:
                ((TextView)findViewById(R.id.title_view)).setText("Vendor Agreement");
                documentType = "Agreement";
                break;
            // CHAUFFEUR_FITNESS returns "Medicalfitness" with a lowercase f, matching the
            // getMedicalfitness limit getter and onActivityResult.
            case CHAUFFEUR_FITNESS:
                ((TextView)findViewById(R.id.title_view)).setText("Chauffeur Fitness");
                documentType = "Medicalfitness";
                break;
            case CHAUFFEUR_RESUME:
                ((TextView)findViewById(R.id.title_view)).setText("Chauffeur Resume");
                documentType = "Resume";
                break;
            case CANCEL_CHEQUE:
                ((TextView)findViewById(R.id.title_view)).setText("Cancelled Cheque");
                documentType = "CancelledCheque";
                break;
            case REVENUE_SHARING:
                ((TextView)findViewById(R.id.title_view)).setText("Revenue Sharing");
                documentType = "RevenueSharing";
                break;
        }
        return documentType;
    }

    /**
     * Builds and shows a chooser with camera and gallery buttons. A non-null view marks an add and
     * clears any unfinished replacement, so editImage passes null. If no inflater is returned, the dialog shows without buttons,
     * and it is not shown at all while the activity is finishing.
     */
    public void launchOption(View view) {
        if (view != null) {
            isEdit = false;
        }
        AlertDialog.Builder factory = new AlertDialog.Builder(this);
        factory.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View dialogLayout = inflater.inflate(R.layout.camera_gallery, null);
            factory.setView(dialogLayout);

            Button camera = (Button) dialogLayout.findViewById(R.id.camera);
            Button gallery = (Button) dialogLayout.findViewById(R.id.galleryView);

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The capture result may carry no data when EXTRA_OUTPUT is set. The output
                    // path is therefore written to preferences before the camera starts, and
                    // onActivityResult reads it back from there.
                    File file = LanbeBexUtility.getOutputMediaFile("Lanbebex");
                    Uri uri;
                    if (Build.VERSION.SDK_INT <= 19) {
                        uri = Uri.fromFile(file);
                    } else {
                        uri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                    }
                    LanbeBexLogger.getInstance().getLog().info("ImageActivity:::launchOption::uri::"+file);
                    // String.valueOf(file) stores the plain file path, not the URI built above.
                    mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", String.valueOf(file)).apply();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    // On these versions the read and write grants for the output URI are added to
                    // the intent explicitly, so the camera app can write the picture.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // Request code RC (1) marks a camera capture, while the gallery uses 2.
                    // onActivityResult switches on exactly these values.
                    startActivityForResult(intent, RC);
                    dialog.dismiss();
                }
            });

            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLanbeBexFactory.trackEvent("Document Screen", "Document Upload Mode", "Gallery");
                    // Picks from the shared external images collection, and the result arrives as
                    // a content URI in data.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 2);
                    dialog.dismiss();
                }
            });
        }

        // Assigned before show, so the button listeners above find the field set when they dismiss
        // it.
        dialog = factory.create();
        if (!this.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Turns a camera or gallery result into a compressed file and uploads it. By the end of the
     * first switch, file is the original picture and filePath its compressed copy. The second
     * switch maps the type code to the server name and the document category for the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File file = null;
        String filePath = "";

        switch(requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    // The path is read and cleared at once, so a later capture never reuses a
                    // stale path.
                    String uri = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
                    mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", null).apply();
                    LanbeBexLogger.getInstance().getLog().info("ImageActivity:::onActivityResult::uri::"+uri);
                    // With no saved path nothing is compressed, and file stays null.
                    if (uri == null) {
                        break;
                    }
                    // The stored value is a plain path, which Uri.parse returns unchanged from
                    // getPath, so file is the camera's full-size output.
                    file = new File(Uri.parse(uri).getPath());
                    filePath = LanbeBexUtility.compressImage(getApplicationContext(), file);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // data is assumed non-null when the result is RESULT_OK; an empty selection
                    // skips compression.
                    Uri selectedImage = data.getData();
                    if (selectedImage == null) {
                        break;
                    }
                    try {
                        // Resolves the content URI to a file path; a null path leaves file null
                        // and filePath empty.
                        String path = LanbeBexUtility.getPath(this, selectedImage);
                        if (path == null) {
                            break;
                        }
                        file = new File(path);
                        filePath = LanbeBexUtility.compressImage(getApplicationContext(), file);
                    } catch (Exception e) {
                        filePath = "";
                    }
                }
                break;
            default:
                break;
        }

        String type = "";
        String documentTitle = null;
        // Same server names as getDocumentType, plus the category sent with the upload. For
        // example, CHAUFFEUR_RESUME (16) gives "Resume" and "CHAUFFEUR_DOCUMENT", and
        // CANCEL_CHEQUE (17) gives "CancelledCheque" and "VENDOR_DOCUMENT".
        switch (mDocumentUploadType) {
            case RC:
                type = "RegistrationCopy";
                documentTitle = "CAR_DOCUMENT";
                break;
            case INSURANCE:
                type = "InsuranceCopy";
                documentTitle = "CAR_DOCUMENT";
                break;
            case PERMIT:
                type = "Permit";
                documentTitle = "CAR_DOCUMENT";
                break;
            case FITNESS:
                type = "Fitness";
                documentTitle = "CAR_DOCUMENT";
                break;
            case IMAGE:
                type = "CarPhoto";
                documentTitle = "CAR_DOCUMENT";
                break;
            case LICENSE:
                type = "LicenseCopy";
                documentTitle = "CHAUFFEUR_DOCUMENT";
                break;
            case COMMERCIAL_BADGE:
                type = "CommercialBatch";
                documentTitle = "CHAUFFEUR_DOCUMENT";
                break;
            case POLICE_VERIFICATION:
                type = "PoliceVerif";
                documentTitle = "CHAUFFEUR_DOCUMENT";
                break;
            case CHAUFFEUR_ADDRESS:
                type = "Address";
                documentTitle = "CHAUFFEUR_DOCUMENT";
                break;
            case CHAUFFEUR_IMAGE:
                type = "DriverPhoto";
                documentTitle = "CHAUFFEUR_DOCUMENT";
                break;
            case ADDRESS:
                type = "VendorAddressProof";
                documentTitle = "VENDOR_DOCUMENT";
                break;
            case PAN:
                type = "PANCard";
                documentTitle = "VENDOR_DOCUMENT";
                break;
            case PAN_FORM:
                type = "PANCardForm";
                documentTitle = "VENDOR_DOCUMENT";
                break;
            case AGREEMENT:
                type = "Agreement";
                documentTitle = "VENDOR_DOCUMENT";
                break;
            case CHAUFFEUR_FITNESS:
                type = "Medicalfitness";
                documentTitle = "CHAUFFEUR_DOCUMENT";
                break;
            case CHAUFFEUR_RESUME:
                type = "Resume";
                documentTitle = "CHAUFFEUR_DOCUMENT";
                break;
            case CANCEL_CHEQUE:
                type = "CancelledCheque";
                documentTitle = "VENDOR_DOCUMENT";
                break;
            case REVENUE_SHARING:
                type = "RevenueSharing";
                documentTitle = "VENDOR_DOCUMENT";
                break;
        }

        // The original picture's path, not the compressed copy, is what saveEntry or modifyEntry
        // later store in images and the cache.
        String localPath = "";
        if (file != null) {
            localPath = file.getPath();
        }
        if (localPath.isEmpty() || filePath == null || filePath.isEmpty()) {
            return;
        }

        uploadDocument(type, filePath, localPath, documentTitle);
    }

    /**
     * imagePath is the compressed file sent to the server, and filePath is the original local path
     * recorded on success. filePath is final so the callback can use it.
     */
    private void uploadDocument(String type, String imagePath, final String filePath, String documentTitle) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        // Only the dialog text differs between replacing a page and adding one.
        if (isEdit) {
            mProgressDialog.setMessage("Replacing document...");
        } else {
            mProgressDialog.setMessage("Saving image...");
        }
        mProgressDialog.show();

        try {
            // The upload URL comes from the application object, and the task is built and started
            // inside try so any exception only closes the dialog.
            UploadDocumentAsyncTask uploadDocumentAsyncTask = new UploadDocumentAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                @Override
                public void onResponseReceived(Object o, String failureCause) {
                    LanbeBexLogger.getInstance().getLog().info("ImageActivity::UploadDocumentAsyncTask::Result::"+o);

                    try {
                        mProgressDialog.cancel();
                    } catch (Exception e) {}
                    if (o != null) {
                        // Only the exact string "true" counts as success. Any other non-null
                        // result shows the retry toast and leaves the list and the cache
                        // untouched.
                        if ("true".equals(o)) {
                            if (isEdit) {
                                // Cleared before modifyEntry, so the next upload is treated as a
                                // new page unless editImage runs again.
                                isEdit = false;
                                modifyEntry(filePath);
                            } else {
                                saveEntry(filePath);
                            }
                        } else {
                            Toast.makeText(ImageActivity.this, "Image not saved. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ImageActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Parameters are the identifier, server document name, category, compressed path and
            // page number as text. For example, adding with 3 pages sends "4", while replacing
            // page 2 sends "2". The number is fixed when the task starts, not when it returns.
            uploadDocumentAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIdentifier, type, documentTitle, imagePath, "" + (isEdit ? mPageNumber : nextPageNumber()));
        } catch (final Exception e) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e1) {}
        }
    }

    /**
     * Asks the server to delete one page and, on success, removes it locally through removeEntry.
     * index is sent as text in the page slot, and imageUri identifies the local cache record and
     * the list entry.
     */
    public void deleteImage(final String imageUri, final int index) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        // Same dialog and task class as finishedUpload, differing only in the DELETE_DOCUMENT
        // operation and the page index.
        mProgressDialog.setMessage("Deleting document...");
        mProgressDialog.show();

        FinishedDeleteOnBoardDocument onBoardFinishedDocument =
                new FinishedDeleteOnBoardDocument(DELETE_DOCUMENT, new ResponseListener() {
            @Override
            public void onResponseReceived(Object o, String failureCause) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {}
                if (o != null) {
                    JSONObject object = (JSONObject) o;
                    LanbeBexLogger.getInstance().getLog().info("OnBoardCarAsyncTask:::Response::" + object);
                    try {
                        // A missing "FailureMessage" throws JSONException, which is only printed,
                        // and the page stays in the list.
                        String failureMessage = object.getString("FailureMessage");
                        if (failureMessage != null && !"null".equals(failureMessage)) {
                            Toast.makeText(ImageActivity.this, failureMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            // The toast appears before removeEntry, so it shows even if the local
                            // removal then fails.
                            Toast.makeText(ImageActivity.this, "Document is deleted successfully", Toast.LENGTH_SHORT).show();
                            removeEntry(imageUri);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ImageActivity.this, "No internet. Please check connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The index is converted to a string, so 0 is sent as "0", unlike the null that
        // finishedUpload passes.
        onBoardFinishedDocument.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIdentifier, mOnBoardType, getDocumentType(), index+"");
    }

    /**
     * Starts replacing a page by remembering its path and page number, then opening the same
     * chooser used for adding. The new picture goes through onActivityResult and uploadDocument,
     * which see isEdit. The path must be in the image cache, because the page number is read from
     * the returned record.
     */
    public void editImage(String modifyImageUri) {
        isEdit = true;
        mImageUri = modifyImageUri;
        ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();
        OnBoardImage onBoardImage = imageCacheManager.getImageByUri(mImageUri);
        mPageNumber = onBoardImage.getPageNumber();
        launchOption(null);
    }

    private int nextPageNumber() {
        int next = FIRST_PAGE;
        if (images != null) {
            ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();
            for (String uri : images) {
                OnBoardImage onBoardImage = imageCacheManager.getImageByUri(uri);
                if (onBoardImage != null && onBoardImage.getPageNumber() >= next) {
                    next = onBoardImage.getPageNumber() + 1;
                }
            }
        }
        return next;
    }

    /**
     * Records a newly uploaded page by creating a cache record with the next page number and
     * saving it. Only when saving succeeds is the path added to images and the grid refreshed. The
     * limit checks then run as in populateImages, and any exception is only logged.
     */
    private void saveEntry(String uri) {
        try {
            mLanbeBexFactory.trackEvent("Document Screen", "Action", "Create");
            // Logging only, once before and once after the add, to show the list contents.
            for (String uris : images) {
                LanbeBexLogger.getInstance().getLog().info("ImageActivity:::saveEntry::uri::"+uris);
            }
            LanbeBexLogger.getInstance().getLog().info("ImageActivity:::saveEntry::"+uri);
            OnBoardImage onBoardImage = new OnBoardImage();
            onBoardImage.setIdentifier(mIdentifier);
            onBoardImage.setImageType(mDocumentUploadType);
            // Computed before the add. With 2 pages the record gets 3, which matches the number
            // uploadDocument sent as long as images has not changed in between.
            onBoardImage.setPageNumber(nextPageNumber());
            onBoardImage.setUriPath(uri);
            // A result above zero is treated as a stored record; otherwise the list stays
            // unchanged and only a log line is written.
            long result = mLanbeBexFactory.getImageCacheManager().saveImage(onBoardImage);
            if (result > 0) {
                images.add(uri);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(ImageActivity.this, "Image saved", Toast.LENGTH_SHORT).show();
                LanbeBexLogger.getInstance().getLog().info("ImageActivity:::saveEntry::successful");
            } else {
                LanbeBexLogger.getInstance().getLog().info("ImageActivity:::saveEntry::not successful");
            }
            for (String uris : images) {
                LanbeBexLogger.getInstance().getLog().info("ImageActivity:::saveEntry::uri::"+uris);
            }
            int maxCount = 0;

            // Only ever shows the finish button; a save cannot reduce the count.
            if (images.size() > 0) {
                findViewById(R.id.ok).setVisibility(View.VISIBLE);
            }

            // Same limit check as populateImages. For example, PAN with a limit of 1 hides fab
            // after the first successful save.
            switch (mDocumentUploadType) {
                case RC:
                    maxCount = sPageCount.getRegistrationCopy();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case INSURANCE:
                    maxCount = sPageCount.getInsuranceCopy();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case PERMIT:
                    maxCount = sPageCount.getPermit();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case FITNESS:
                    maxCount = sPageCount.getFitness();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case IMAGE:
                    maxCount = sPageCount.getCarPhoto();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case LICENSE:
                    maxCount = sPageCount.getLicenseCopy();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case COMMERCIAL_BADGE:
                    maxCount = sPageCount.getCommercialBatch();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case POLICE_VERIFICATION:
                    maxCount = sPageCount.getPoliceVerif();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case CHAUFFEUR_ADDRESS:
                    maxCount = sPageCount.getAddress();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case CHAUFFEUR_IMAGE:
                    maxCount = sPageCount.getDriverPhoto();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case ADDRESS:
                    maxCount = sPageCount.getVendorAddressProof();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case PAN:
                    maxCount = sPageCount.getPanCard();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case PAN_FORM:
                    maxCount = sPageCount.getPanCardForm();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case AGREEMENT:
                case REVENUE_SHARING:
                    maxCount = mDocumentUploadType == REVENUE_SHARING ? sPageCount.getRevenueSharing() : sPageCount.getAgreement();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case CHAUFFEUR_FITNESS:
                    maxCount = sPageCount.getMedicalfitness();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case CHAUFFEUR_RESUME:
                    maxCount = sPageCount.getResume();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
                case CANCEL_CHEQUE:
                    maxCount = sPageCount.getCancelledCheque();
                    ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                    ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                    if (maxCount == images.size()) {
                        findViewById(R.id.fab).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception e){
            LanbeBexLogger.getInstance().getLog().info("ImageActivity:::saveEntry::Exception::"+e);
        }
    }

    /**
     * Looks up the cache record by path and removes it. On success it also removes the path from
     * images, refreshes the counts and hides the finish button when no page is left. A path with
     * no record is skipped silently, and exceptions are only logged.
     */
    private void removeEntry(String uri) {
        try {
            LanbeBexLogger.getInstance().getLog().info("ImageActivity:::removeEntry");
            mLanbeBexFactory.trackEvent("Document Screen", "Action", "Delete");
            ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();
            OnBoardImage onBoardImage = imageCacheManager.getImageByUri(uri);
            if (onBoardImage != null) {
                long result = imageCacheManager.removeImage(onBoardImage);
                if (result > 0) {
                    // List.remove(Object) drops only the first matching path; a duplicate path
                    // would stay in the grid.
                    images.remove(uri);
                    mAdapter.notifyDataSetChanged();
                    LanbeBexLogger.getInstance().getLog().info("ImageActivity:::removeEntry::successful");

                    int maxCount = 0;

                    // Same limit check after a delete. For example, with a limit of 2 the count
                    // drops from 2 to 1 and fab becomes visible again.
                    switch (mDocumentUploadType) {
                        case RC:
                            maxCount = sPageCount.getRegistrationCopy();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case INSURANCE:
                            maxCount = sPageCount.getInsuranceCopy();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case PERMIT:
                            maxCount = sPageCount.getPermit();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case FITNESS:
                            maxCount = sPageCount.getFitness();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case IMAGE:
                            maxCount = sPageCount.getCarPhoto();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case LICENSE:
                            maxCount = sPageCount.getLicenseCopy();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case COMMERCIAL_BADGE:
                            maxCount = sPageCount.getCommercialBatch();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case POLICE_VERIFICATION:
                            maxCount = sPageCount.getPoliceVerif();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case CHAUFFEUR_ADDRESS:
                            maxCount = sPageCount.getAddress();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case CHAUFFEUR_IMAGE:
                            maxCount = sPageCount.getDriverPhoto();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case ADDRESS:
                            maxCount = sPageCount.getVendorAddressProof();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case PAN:
                            maxCount = sPageCount.getPanCard();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case PAN_FORM:
                            maxCount = sPageCount.getPanCardForm();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case AGREEMENT:
                        case REVENUE_SHARING:
                            maxCount = mDocumentUploadType == REVENUE_SHARING ? sPageCount.getRevenueSharing() : sPageCount.getAgreement();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case CHAUFFEUR_FITNESS:
                            maxCount = sPageCount.getMedicalfitness();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case CHAUFFEUR_RESUME:
                            maxCount = sPageCount.getResume();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                        case CANCEL_CHEQUE:
                            maxCount = sPageCount.getCancelledCheque();
                            ((TextView)findViewById(R.id.currentDocCount)).setText("Current doc count: "+images.size());
                            ((TextView)findViewById(R.id.maxDocCount)).setText("Max doc count: "+maxCount);
                            if (maxCount == images.size()) {
                                findViewById(R.id.fab).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.fab).setVisibility(View.VISIBLE);
                            }
                            break;
                    }

                    // With no pages left, the finish button is hidden again, mirroring
                    // populateImages.
                    if (images.size() == 0) {
                        findViewById(R.id.ok).setVisibility(View.GONE);
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("ImageActivity:::removeEntry::not successful");
                }
            }
        } catch (Exception e){
            LanbeBexLogger.getInstance().getLog().info("ImageActivity:::removeEntry::Exception::"+e);
        }
    }

    /**
     * Points the replaced page's cache record at the new path through modifyImage, then swaps the
     * path in the list. The old path is removed and the new one appended, so the replaced page
     * moves to the end of the grid. The page count does not change, so the labels and buttons are
     * not touched.
     */
    private void modifyEntry(String uri) {
        try {
            mLanbeBexFactory.trackEvent("Document Screen", "Action", "Edit");
            LanbeBexLogger.getInstance().getLog().info("ImageActivity:::modifyEntry");
            ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();
            // With no remembered path or no cache record, nothing happens and no toast is shown.
            if (mImageUri != null) {
                OnBoardImage onBoardImage = imageCacheManager.getImageByUri(mImageUri);
                if (onBoardImage != null) {
                    long result = imageCacheManager.modifyImage(onBoardImage, uri);
                    if (result > 0) {
                        // The inner check repeats the outer one; mImageUri is not cleared anywhere
                        // here, so it still holds the old path.
                        if (mImageUri != null) {
                            images.remove(mImageUri);
                        }
                        images.add(uri);
                        mAdapter.notifyDataSetChanged();
                        LanbeBexLogger.getInstance().getLog().info("ImageActivity:::modifyEntry::successful");
                        Toast.makeText(ImageActivity.this, "Replace with other is done successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        LanbeBexLogger.getInstance().getLog().info("ImageActivity:::modifyEntry::not successful");
                        Toast.makeText(ImageActivity.this, "Replace with other is not done successfully", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e){
            LanbeBexLogger.getInstance().getLog().info("ImageActivity:::modifyEntry::Exception::"+e);
        }
    }

    /**
     * Intercepts back to ask whether the section should be finished first. Yes triggers the finish
     * button, which closes the screen only after the server and local updates succeed. No closes
     * the screen without reporting. super is never called, so back alone never closes the screen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog must be answered with yes or no.
        builder.setMessage("Do you want to complete this document upload before going back?")
                .setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                LanbeBexLogger.getInstance().getLog().info("Confirm YES has been for backbutton action");
                // performClick runs the listener set in onCreate, which is finishedUpload; without
                // extras no listener exists and nothing happens.
                finishUpload.performClick();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                Runtime.getRuntime().gc();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Showing a dialog on a finishing activity can fail, so it is shown only while the
        // activity is still running.
        if (!ImageActivity.this.isFinishing()) {
            alertDialog.show();
        }
    }
}
