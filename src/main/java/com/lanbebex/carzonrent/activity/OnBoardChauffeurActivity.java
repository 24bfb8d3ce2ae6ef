/*
 * Drives the chauffeur document onboarding screen, keeping its progress in the first row of the
 * OnBoardChauffeur table. updateUI reads that row and reveals document cards step by step. An
 * "Add" tap opens an entry dialog, and callOnBoard sends the details to the server, saves the
 * section as "Document upload pending", then opens the camera/gallery chooser. The chosen image
 * comes back in onActivityResult, which maps the stored "document_type" preference to an upload
 * type and calls uploadDocument. Once the required states read "Completed", the row and profile
 * may be deleted and the user is sent on.
 */
package com.lanbebex.carzonrent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.CustomToast;
import com.lanbebex.carzonrent.aynctask.OnBoardChauffeurAsyncTask;
import com.lanbebex.carzonrent.aynctask.UploadDocumentAsyncTask;
import com.lanbebex.carzonrent.listener.DateTimeChangeListener;
import com.lanbebex.carzonrent.listener.DateTimeDismissListener;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.model.DocumentWisePageCount;
import com.lanbebex.carzonrent.model.OnBoardChauffeur;
import com.lanbebex.carzonrent.model.OnBoardImage;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.DateUtils;
import com.lanbebex.carzonrent.util.ImageCacheManager;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.DateTimePickerDialog;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * Handles clicks on every card button and state label itself; the dialog field is shared, so the
 * entry dialog and the upload chooser replace each other in it.
 */
public class OnBoardChauffeurActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Document type codes shared across this class: callOnBoard switches on them, launchOption
     * stores them in the "document_type" preference, and onActivityResult and saveEntry read them
     * back; the same int is forwarded to the image screen as "documentType".
     */
    private static final int LICENSE = 6;
    private static final int COMMERCIAL_BADGE = 7;
    private static final int POLICE_VERIFICATION = 8;
    private static final int CHAUFFEUR_ADDRESS = 9;
    private static final int CHAUFFEUR_IMAGE = 10;
    private static final int CHAUFFEUR_FITNESS = 15;
    /**
     * Request code for the camera intent and the page number given to each saved image; the
     * gallery intent uses FIRST_PAGE + 1, so the two results are told apart only by these values.
     */
    private static final int FIRST_PAGE = 1;
    private static final int CHAUFFEUR_RESUME = 16;
    /**
     * Static, so it outlives any single instance; onActivityResult sets it from the document type
     * just before it is passed to uploadDocument.
     */
    private static RentMeterEnums.ImageType imageType = null;
    /**
     * Read from the launching intent and only forwarded, unchanged, to the image screen and the
     * vendor onboarding screen.
     */
    private static DocumentWisePageCount sPageCount;
    /**
     * Holds whichever dialog was created last; callOnBoard and the chooser buttons dismiss
     * whatever this field holds at the moment they run.
     */
    private AlertDialog dialog = null;
    /**
     * Seed for the date picker; reset to the current time each time a dated entry dialog opens, so
     * a new dialog never starts from an earlier pick.
     */
    private Calendar mSelectedCalendar;
    /**
     * Static profile taken from the "person" extra; its city, vendor id and chauffeur id drive
     * card visibility, every server call and every image query, and it is deleted once onboarding
     * finishes.
     */
    private static OnBoardProfile mOnBoardProfile;
    /**
     * Rebound to the date field of the dialog that is open, so the shared picker listener writes
     * into that dialog and the submit methods read from it.
     */
    private TextView mPickupDateTimeText;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Created lazily by initializeProgressDialog and reused for both the details call and the
     * image upload, with its message replaced each time.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True for vendor logins; this flag chooses where completion and back navigation go and
     * whether the address card is shown before police verification is done.
     */
    private boolean isVendorUser;


    /**
     * Shared by the license, police verification and fitness dialogs. It opens a picker seeded
     * with mSelectedCalendar and writes the result into whichever date field is bound at that
     * moment.
     */
    private View.OnClickListener mOnClickPickUpTimeListener = new View.OnClickListener() {

        public void onClick(View v) {
            DateTimePickerDialog lPickupDateTimePickerDialog = new DateTimePickerDialog(OnBoardChauffeurActivity.this, mSelectedCalendar, new DateTimeChangeListener() {
                @Override
                public void onDateTimeChangeListener(Calendar iCalendar) {
                    mSelectedCalendar = iCalendar;
                    mPickupDateTimeText.setText(DateUtils.getLocalDateTimeInString(iCalendar));
                    // The tag carries the epoch millis that the submit methods send as
                    // String.valueOf(tag); the text is only the readable form, and convertDate
                    // turns the stored millis back into "dd/MMM/yyyy".
                    mPickupDateTimeText.setTag(mSelectedCalendar.getTimeInMillis());
                }

            }, new DateTimeDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            // Showing a dialog on a finishing activity has no valid window to attach to, so every
            // dialog in this class is shown behind this check.
            if (!isFinishing()) {
                lPickupDateTimePickerDialog.show();
            }

        }
    };

    /**
     * Reads the login kind, applies the stored language for non-vendor users, loads the layout and
     * registers this activity as the click handler for each card's add button and state label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        // Defaults to false when the preference is absent, so a missing flag is handled as a
        // non-vendor login.
        isVendorUser = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        if (!isVendorUser) {
            LanbeBexUtility.changeLanguage(mLanbeBexFactory, mLanbeBexFactory.getPreferences().getString("language", null));
        }
        setContentView(R.layout.chauffeur_document);
        findViewById(R.id.scrollView).setBackgroundColor(getResources().getColor(R.color.white_pressed));
        Bundle extras = getIntent().getExtras();
        // With no extras, both static fields keep whatever an earlier instance stored, because
        // they are static and are not cleared here.
        if (extras != null) {
            mOnBoardProfile = extras.getParcelable("person");
            sPageCount = extras.getParcelable("page_count");
        }
        // Add buttons open data entry dialogs. State labels start the image upload flow. Driver
        // photo and resume have only a state label, so their upload flow starts from there.
        findViewById(R.id.licenseAdd).setOnClickListener(this);
        findViewById(R.id.licenseState).setOnClickListener(this);
        findViewById(R.id.commercialAdd).setOnClickListener(this);
        findViewById(R.id.commercialBadgeState).setOnClickListener(this);
        findViewById(R.id.policeVerificationState).setOnClickListener(this);
        findViewById(R.id.policeVerificationAdd).setOnClickListener(this);
        findViewById(R.id.chauffeurAddressAdd).setOnClickListener(this);
        findViewById(R.id.chauffeurAddressState).setOnClickListener(this);
        findViewById(R.id.medicalFitnessAdd).setOnClickListener(this);
        findViewById(R.id.medicalFitnessState).setOnClickListener(this);
        findViewById(R.id.driverState).setOnClickListener(this);
        findViewById(R.id.resumeState).setOnClickListener(this);

    }

    /**
     * The cards are rebuilt each time the screen returns to the foreground, for example after the
     * image screen or the camera closes, so any change to the stored row shows up then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Chooses which cards to show from the first stored OnBoardChauffeur row. The license comes
     * first. Then, for a matching city, the commercial badge. Then police verification, address,
     * fitness, resume and photo, each checked in turn. Completion of the whole chain deletes the
     * records and leaves the screen.
     */
    private void updateUI() {

        List<OnBoardChauffeur> onBoardChauffeurList = null;

        // A failed query leaves the list null, which falls through to the same fresh state as an
        // empty table, showing only the license card.
        try {
            onBoardChauffeurList = mLanbeBexFactory.getOnBoardChauffeurDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (onBoardChauffeurList != null && onBoardChauffeurList.size() != 0) {
            // Only the first row is ever read; the rest of the class also assumes at most one
            // onboarding row.
            OnBoardChauffeur onBoardChauffeur = onBoardChauffeurList.get(0);

            // Until the license state is exactly "Completed", only the license card shows.
            // "Pending" and "Document upload pending" both take the else branch near the end.
            if (onBoardChauffeur.getLicenseState() != null && "Completed".equals(onBoardChauffeur.getLicenseState())) {
                findViewById(R.id.licenseAdd).setVisibility(View.GONE);


                // The city is only ever passed to the utility's contains check, which decides
                // whether the commercial badge card applies.
                String city = mOnBoardProfile.getCity();

                // For a matching city whose badge is not yet "Completed", every card is shown at
                // once. Otherwise the badge is treated as done, commercialAdd is hidden, and the
                // remaining documents are checked in order.
                if (LanbeBexUtility.contains(city) && (onBoardChauffeur.getCommercialBadgeState() == null || !"Completed".equals(onBoardChauffeur.getCommercialBadgeState()))) {

                    findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
                    if (LanbeBexUtility.contains(city)) {
                        findViewById(R.id.commercialCard).setVisibility(View.VISIBLE);

                        setCommercialBadgeCard(onBoardChauffeur);
                    } else {
                        findViewById(R.id.commercialCard).setVisibility(View.GONE);
                    }
                    findViewById(R.id.policeVerificationCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.driverCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.resumeCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.medicalFitnessCard).setVisibility(View.VISIBLE);
                    // In this branch the address card shows only for vendor logins; the later
                    // branches of the chain show it for everyone.
                    if (!isVendorUser) {
                        findViewById(R.id.chauffeurAddressCard).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.chauffeurAddressCard).setVisibility(View.VISIBLE);
                    }
                    setChauffeurAddressCard(onBoardChauffeur);

                    setPoliceVerificationCard(onBoardChauffeur);

                    setLicenseCard(onBoardChauffeur);

                    setDriveImageCard(onBoardChauffeur);

                    setMedicalFitnessCard(onBoardChauffeur);

                    setDriverResumeCard(onBoardChauffeur);


                } else {
                    findViewById(R.id.commercialAdd).setVisibility(View.GONE);
                    // Each nested check requires the previous section to be "Completed": police
                    // verification, then address, then fitness, then resume, then photo. Any one
                    // that is not complete shows the full card set with the current row's values.
                    if (onBoardChauffeur.getPoliceVerificationState() != null && "Completed".equals(onBoardChauffeur.getPoliceVerificationState())) {
                        findViewById(R.id.policeVerificationAdd).setVisibility(View.GONE);

                        if (onBoardChauffeur.getChauffeurAddressState() != null && "Completed".equals(onBoardChauffeur.getChauffeurAddressState())) {
                            findViewById(R.id.chauffeurAddressAdd).setVisibility(View.GONE);

                            if (onBoardChauffeur.getMedicalFitnessState() != null && "Completed".equals(onBoardChauffeur.getMedicalFitnessState())) {
                                findViewById(R.id.medicalFitnessAdd).setVisibility(View.GONE);

                                if (onBoardChauffeur.getDriverResumeState() != null && "Completed".equals(onBoardChauffeur.getDriverResumeState())) {

                                    // Reaching here means every checked section is "Completed".
                                    // For example, license, police, address, fitness and resume
                                    // "Completed" with photo still "Document upload pending" takes
                                    // the else branch and shows the cards instead.
                                    if (onBoardChauffeur.getDriveImageState() != null && "Completed".equals(onBoardChauffeur.getDriveImageState())) {
                                        Intent intent = null;
                                        // Vendors go to the vendor home screen and other users go
                                        // to the login screen. In the vendor branch the intent is
                                        // set only if deleting the row and profile throws nothing,
                                        // so a failure leaves the user here.
                                        if (isVendorUser) {
                                            CustomToast customToast = new CustomToast(this);
                                            try {
                                                customToast.Success("Chauffeur onboard is successfully done", Gravity.CENTER, Toast.LENGTH_LONG);
                                                Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();

                                                Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();

                                                // Deletes the single onboarding row and then the
                                                // profile, so the next onboarding starts from an
                                                // empty table.
                                                if (onBoardChauffeurDao != null && onBoardChauffeurDao.queryForAll().size() > 0) {
                                                    onBoardChauffeurDao.delete(onBoardChauffeurDao.queryForAll().get(0));
                                                }
                                                onBoardProfileDao.delete(mOnBoardProfile);


                                                intent = new Intent(OnBoardChauffeurActivity.this, VendorHomeActivity.class);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        } else {
                                            try {
                                                Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();

                                                Dao<OnBoardProfile, Integer> onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();

                                                if (onBoardChauffeurDao != null && onBoardChauffeurDao.queryForAll().size() > 0) {
                                                    onBoardChauffeurDao.delete(onBoardChauffeurDao.queryForAll().get(0));
                                                }
                                                onBoardProfileDao.delete(mOnBoardProfile);


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Unlike the vendor branch, the success toast and the
                                            // login intent are created even if the deletes above
                                            // threw.
                                            CustomToast customToast = new CustomToast(this);
                                            customToast.Success("Chauffeur onboard is successfully done", Gravity.CENTER, Toast.LENGTH_LONG);
                                            intent = new Intent(OnBoardChauffeurActivity.this, LoginActivity.class);
                                        }
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back
                                        // from the next screen cannot return to this finished
                                        // onboarding.
                                        if (intent != null) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                            Runtime.getRuntime().gc();
                                        }
                                    } else {
                                        findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
                                        if (LanbeBexUtility.contains(city)) {
                                            findViewById(R.id.commercialCard).setVisibility(View.VISIBLE);
                                            setCommercialBadgeCard(onBoardChauffeur);
                                        } else {
                                            findViewById(R.id.commercialCard).setVisibility(View.GONE);
                                        }
                                        findViewById(R.id.policeVerificationCard).setVisibility(View.VISIBLE);
                                        findViewById(R.id.chauffeurAddressCard).setVisibility(View.VISIBLE);
                                        findViewById(R.id.driverCard).setVisibility(View.VISIBLE);
                                        findViewById(R.id.resumeCard).setVisibility(View.VISIBLE);
                                        findViewById(R.id.medicalFitnessCard).setVisibility(View.VISIBLE);
                                        setChauffeurAddressCard(onBoardChauffeur);

                                        setPoliceVerificationCard(onBoardChauffeur);

                                        setLicenseCard(onBoardChauffeur);

                                        setDriveImageCard(onBoardChauffeur);
                                        setMedicalFitnessCard(onBoardChauffeur);
                                        setDriverResumeCard(onBoardChauffeur);
                                    }
                                } else {
                                    findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
                                    if (LanbeBexUtility.contains(city)) {
                                        findViewById(R.id.commercialCard).setVisibility(View.VISIBLE);
                                        setCommercialBadgeCard(onBoardChauffeur);
                                    } else {
                                        findViewById(R.id.commercialCard).setVisibility(View.GONE);
                                    }
                                    findViewById(R.id.medicalFitnessCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.policeVerificationCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.chauffeurAddressCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.resumeCard).setVisibility(View.VISIBLE);
                                    findViewById(R.id.driverCard).setVisibility(View.VISIBLE);
                                    setChauffeurAddressCard(onBoardChauffeur);
                                    setPoliceVerificationCard(onBoardChauffeur);
                                    setLicenseCard(onBoardChauffeur);
                                    setDriveImageCard(onBoardChauffeur);

                                    setMedicalFitnessCard(onBoardChauffeur);
                                    setDriverResumeCard(onBoardChauffeur);
                                }


                            } else {
                                findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
                                if (LanbeBexUtility.contains(city)) {
                                    findViewById(R.id.commercialCard).setVisibility(View.VISIBLE);
                                    setCommercialBadgeCard(onBoardChauffeur);
                                } else {
                                    findViewById(R.id.commercialCard).setVisibility(View.GONE);
                                }
                                findViewById(R.id.medicalFitnessCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.policeVerificationCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.chauffeurAddressCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.resumeCard).setVisibility(View.VISIBLE);
                                findViewById(R.id.driverCard).setVisibility(View.VISIBLE);
                                setChauffeurAddressCard(onBoardChauffeur);
                                setPoliceVerificationCard(onBoardChauffeur);
                                setLicenseCard(onBoardChauffeur);
                                setDriveImageCard(onBoardChauffeur);
                                setMedicalFitnessCard(onBoardChauffeur);
                                setDriverResumeCard(onBoardChauffeur);
                            }

                        } else {
                            findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
                            if (LanbeBexUtility.contains(city)) {
                                findViewById(R.id.commercialCard).setVisibility(View.VISIBLE);
                                setCommercialBadgeCard(onBoardChauffeur);
                            } else {
                                findViewById(R.id.commercialCard).setVisibility(View.GONE);
                            }
                            findViewById(R.id.policeVerificationCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.chauffeurAddressCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.driverCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.resumeCard).setVisibility(View.VISIBLE);
                            findViewById(R.id.medicalFitnessCard).setVisibility(View.VISIBLE);
                            setChauffeurAddressCard(onBoardChauffeur);
                            setPoliceVerificationCard(onBoardChauffeur);
                            setLicenseCard(onBoardChauffeur);
                            setDriveImageCard(onBoardChauffeur);
                            setMedicalFitnessCard(onBoardChauffeur);
                            setDriverResumeCard(onBoardChauffeur);
                        }

                    } else {
                        findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
                        if (LanbeBexUtility.contains(city)) {
                            findViewById(R.id.commercialCard).setVisibility(View.VISIBLE);
                            setCommercialBadgeCard(onBoardChauffeur);
                        } else {
                            findViewById(R.id.commercialCard).setVisibility(View.GONE);
                        }
                        findViewById(R.id.policeVerificationCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.driverCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.resumeCard).setVisibility(View.VISIBLE);
                        findViewById(R.id.medicalFitnessCard).setVisibility(View.VISIBLE);
                        if (!isVendorUser) {
                            findViewById(R.id.chauffeurAddressCard).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.chauffeurAddressCard).setVisibility(View.VISIBLE);
                        }
                        setChauffeurAddressCard(onBoardChauffeur);
                        setPoliceVerificationCard(onBoardChauffeur);
                        setLicenseCard(onBoardChauffeur);
                        setDriveImageCard(onBoardChauffeur);
                        setMedicalFitnessCard(onBoardChauffeur);
                        setDriverResumeCard(onBoardChauffeur);
                    }


                }
            } else {
                // A row exists but the license is not "Completed", so the license card is filled
                // from the row and every other card is hidden.
                findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
                findViewById(R.id.commercialCard).setVisibility(View.GONE);
                findViewById(R.id.policeVerificationCard).setVisibility(View.GONE);
                findViewById(R.id.chauffeurAddressCard).setVisibility(View.GONE);
                findViewById(R.id.driverCard).setVisibility(View.GONE);
                findViewById(R.id.resumeCard).setVisibility(View.GONE);
                findViewById(R.id.medicalFitnessCard).setVisibility(View.GONE);
                setLicenseCard(onBoardChauffeur);
            }


        } else {
            // Empty table: the license card is filled from a blank entity, so every field shows
            // "Not filled" and its state shows "Pending".
            findViewById(R.id.licenseCard).setVisibility(View.VISIBLE);
            findViewById(R.id.commercialCard).setVisibility(View.GONE);
            findViewById(R.id.policeVerificationCard).setVisibility(View.GONE);
            findViewById(R.id.chauffeurAddressCard).setVisibility(View.GONE);
            findViewById(R.id.driverCard).setVisibility(View.GONE);
            findViewById(R.id.resumeCard).setVisibility(View.GONE);
            findViewById(R.id.medicalFitnessCard).setVisibility(View.GONE);
            setLicenseCard(new OnBoardChauffeur());
        }

    }

    /**
     * Fills the address card, using "Not filled" and "Pending" when the values are null.
     */
    private void setChauffeurAddressCard(OnBoardChauffeur iOnBoardChauffeur) {
        ((TextView) findViewById(R.id.chauffeurAddress)).setText(iOnBoardChauffeur.getChauffeurAddress() == null ? "Not filled" : iOnBoardChauffeur.getChauffeurAddress());
        ((TextView) findViewById(R.id.chauffeurAddressState)).setText(iOnBoardChauffeur.getChauffeurAddressState() == null ? "Pending" : iOnBoardChauffeur.getChauffeurAddressState());

        // The add button is only ever hidden here, never shown again. Any non-null state other
        // than "Pending", such as "Document upload pending" or "Completed", removes it.
        if (iOnBoardChauffeur.getChauffeurAddressState() != null && !"Pending".equals(iOnBoardChauffeur.getChauffeurAddressState())) {
            findViewById(R.id.chauffeurAddressAdd).setVisibility(View.GONE);
        }

    }

    /**
     * Fills the fitness card; the stored date must be an epoch-millis string because convertDate
     * parses it.
     */
    private void setMedicalFitnessCard(OnBoardChauffeur iOnBoardChauffeur) {
        ((TextView) findViewById(R.id.medicalFitness)).setText(iOnBoardChauffeur.getMedicalFitness() == null ? "Not filled" : "" + convertDate(iOnBoardChauffeur.getMedicalFitness()));
        ((TextView) findViewById(R.id.medicalFitnessState)).setText(iOnBoardChauffeur.getMedicalFitnessState() == null ? "Pending" : iOnBoardChauffeur.getMedicalFitnessState());

        if (iOnBoardChauffeur.getMedicalFitnessState() != null && !"Pending".equals(iOnBoardChauffeur.getMedicalFitnessState())) {
            findViewById(R.id.medicalFitnessAdd).setVisibility(View.GONE);
        }

    }

    /**
     * Same pattern as the other card setters, for the police verification date and its state.
     */
    private void setPoliceVerificationCard(OnBoardChauffeur iOnBoardChauffeur) {
        ((TextView) findViewById(R.id.policeVerificationDate)).setText(iOnBoardChauffeur.getPoliceVerificationDate() == null ? "Not filled" : "" + convertDate(iOnBoardChauffeur.getPoliceVerificationDate()));
        ((TextView) findViewById(R.id.policeVerificationState)).setText(iOnBoardChauffeur.getPoliceVerificationState() == null ? "Pending" : iOnBoardChauffeur.getPoliceVerificationState());

        if (iOnBoardChauffeur.getPoliceVerificationState() != null && !"Pending".equals(iOnBoardChauffeur.getPoliceVerificationState())) {
            findViewById(R.id.policeVerificationAdd).setVisibility(View.GONE);
        }


    }

    /**
     * A null state shows "Document upload pending", which is exactly the text onClick looks for,
     * so tapping the photo label opens the upload flow even before any row exists.
     */
    private void setDriveImageCard(OnBoardChauffeur iOnBoardChauffeur) {
        ((TextView) findViewById(R.id.driverState)).setText(iOnBoardChauffeur.getDriveImageState() == null ? "Document upload pending" : iOnBoardChauffeur.getDriveImageState());
    }
    /**
     * Same as the photo card: a null resume state reads "Document upload pending", so the resume
     * upload can start directly from its label.
     */
    private void setDriverResumeCard(OnBoardChauffeur iOnBoardChauffeur) {
        ((TextView) findViewById(R.id.resumeState)).setText(iOnBoardChauffeur.getDriverResumeState() == null ? "Document upload pending" : iOnBoardChauffeur.getDriverResumeState());
    }
    /**
     * Fills the badge card; it is called only when the city needs a badge or after a details
     * submission.
     */
    private void setCommercialBadgeCard(OnBoardChauffeur iOnBoardChauffeur) {
        ((TextView) findViewById(R.id.badgeNumber)).setText(iOnBoardChauffeur.getCommercialBadgeNumber() == null ? "Not filled" : iOnBoardChauffeur.getCommercialBadgeNumber());
        ((TextView) findViewById(R.id.commercialBadgeState)).setText(iOnBoardChauffeur.getCommercialBadgeState() == null ? "Pending" : iOnBoardChauffeur.getCommercialBadgeState());
        if (iOnBoardChauffeur.getCommercialBadgeState() != null && !"Pending".equals(iOnBoardChauffeur.getCommercialBadgeState())) {
            findViewById(R.id.commercialAdd).setVisibility(View.GONE);
        }
    }

    /**
     * A null license state reads "Pending", which does not match "Document upload pending", so
     * tapping the license label does nothing until the details are submitted.
     */
    private void setLicenseCard(OnBoardChauffeur iOnBoardChauffeur) {
        ((TextView) findViewById(R.id.licenseNumber)).setText(iOnBoardChauffeur.getLicenseNumber() == null ? "Not filled" : iOnBoardChauffeur.getLicenseNumber());
        ((TextView) findViewById(R.id.validityDate)).setText(iOnBoardChauffeur.getValidityDate() == null ? "Not filled" : "" + convertDate(iOnBoardChauffeur.getValidityDate()));
        ((TextView) findViewById(R.id.licenseState)).setText(iOnBoardChauffeur.getLicenseState() == null ? "Pending" : iOnBoardChauffeur.getLicenseState() + "");
        if (iOnBoardChauffeur.getLicenseState() != null && !"Pending".equals(iOnBoardChauffeur.getLicenseState())) {
            findViewById(R.id.licenseAdd).setVisibility(View.GONE);
        }
    }

    /**
     * Parses an epoch-millis string and formats it in the device's default zone. A non-numeric
     * value makes Long.valueOf throw NumberFormatException out of the card setter that called it.
     */
    private String convertDate(String iDate) {
        return new DateTime(Long.valueOf(iDate), DateTimeZone.getDefault()).toString("dd/MMM/yyyy");
    }

    /**
     * A new builder and inflater are made for every click, even for the state labels that never
     * use them. Each add case stores its dialog in the shared dialog field.
     */
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        switch (v.getId()) {


            case R.id.licenseAdd:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "License Dialog", "Popup");
                View promptsView = inflater.inflate(R.layout.chauffeur_license, null);
                builder.setView(promptsView);
                final EditText input = (EditText) promptsView.findViewById(R.id.inputLicenseNumber);
                ImageView calendarIcon = (ImageView) promptsView.findViewById(R.id.pick_up_date_time_calendar);
                // Rebinds the shared date field and resets the picker seed for this dialog, so the
                // picker writes here and not into a dialog opened earlier.
                mPickupDateTimeText = (TextView) promptsView.findViewById(R.id.dateTime);
                mSelectedCalendar = Calendar.getInstance();
                calendarIcon.setOnClickListener(mOnClickPickUpTimeListener);

                Button submit = (Button) promptsView.findViewById(R.id.licenseSubmit);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text is read only when submit is tapped, so a number typed later is
                        // still picked up.
                        submitLicense(String.valueOf(input.getText()));
                    }
                });


                // Kept in the field so that callOnBoard can dismiss this dialog after a successful
                // save.
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.commercialAdd:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Badge Dialog", "Popup");
                View promptsView1 = inflater.inflate(R.layout.chauffeur_commerical_badge, null);
                builder.setView(promptsView1);
                final EditText input1 = (EditText) promptsView1.findViewById(R.id.inputBadgeNumber);

                Button submit1 = (Button) promptsView1.findViewById(R.id.badgeSubmit);

                submit1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitBadge(String.valueOf(input1.getText()));
                    }
                });

                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.policeVerificationAdd:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Police Verification Dialog", "Popup");
                View promptsView2 = inflater.inflate(R.layout.chauffeur_police_verification, null);
                builder.setView(promptsView2);
                ImageView calendarIcon1 = (ImageView) promptsView2.findViewById(R.id.pick_up_date_time_calendar);
                mPickupDateTimeText = (TextView) promptsView2.findViewById(R.id.dateTime);
                mSelectedCalendar = Calendar.getInstance();
                calendarIcon1.setOnClickListener(mOnClickPickUpTimeListener);

                Button submit2 = (Button) promptsView2.findViewById(R.id.policeVerificationSubmit);

                submit2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitPoliceVerification();
                    }
                });


                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.chauffeurAddressAdd:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Address Dialog", "Popup");
                View promptsView3 = inflater.inflate(R.layout.chauffeur_address, null);
                builder.setView(promptsView3);
                final EditText input3 = (EditText) promptsView3.findViewById(R.id.inputChauffeurAddress);

                Button submit3 = (Button) promptsView3.findViewById(R.id.chauffeurSubmit);

                submit3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitChauffeurAddress(String.valueOf(input3.getText()));
                    }
                });

                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            case R.id.medicalFitnessAdd:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Fitness Dialog", "Popup");
                View promptsView5 = inflater.inflate(R.layout.chauffeur_fitness, null);
                builder.setView(promptsView5);
                ImageView calendarIcon2 = (ImageView) promptsView5.findViewById(R.id.pick_up_date_time_calendar);
                mPickupDateTimeText = (TextView) promptsView5.findViewById(R.id.dateTime);
                mSelectedCalendar = Calendar.getInstance();
                calendarIcon2.setOnClickListener(mOnClickPickUpTimeListener);

                Button submit5 = (Button) promptsView5.findViewById(R.id.medicalFitnessSubmit);

                submit5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submitFitness();
                    }
                });


                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            // The state labels act as buttons only while their text is "Document upload pending".
            // "Pending" means the details are still missing, and "Completed" means nothing more is
            // needed; in both cases the tap only records the tracking event.
            case R.id.licenseState:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "License Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.licenseState)).getText()))) {
                    // Each label passes its matching document code and image type; the code later
                    // decides the upload type in onActivityResult.
                    launchImageActivity(LICENSE, RentMeterEnums.ImageType.CHAUFFEUR_LICENSE);
                }
                break;
            case R.id.commercialBadgeState:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Badge Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.commercialBadgeState)).getText()))) {
                    launchImageActivity(COMMERCIAL_BADGE, RentMeterEnums.ImageType.CHAUFFEUR_COMMERCIAL);
                }
                break;
            case R.id.policeVerificationState:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Police Verification Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.policeVerificationState)).getText()))) {
                    launchImageActivity(POLICE_VERIFICATION, RentMeterEnums.ImageType.CHAUFFEUR_POLICE_VERIFICATION);
                }
                break;
            case R.id.chauffeurAddressState:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Address Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.chauffeurAddressState)).getText()))) {
                    launchImageActivity(CHAUFFEUR_ADDRESS, RentMeterEnums.ImageType.CHAUFFEUR_ADDRESS);
                }
                break;
            case R.id.medicalFitnessState:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Fitness Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.medicalFitnessState)).getText()))) {
                    launchImageActivity(CHAUFFEUR_FITNESS, RentMeterEnums.ImageType.CHAUFFEUR_FITNESS);
                }
                break;
            case R.id.driverState:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Image Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.driverState)).getText()))) {
                    launchImageActivity(CHAUFFEUR_IMAGE, RentMeterEnums.ImageType.CHAUFFEUR_IMAGE);
                }

                break;
            case R.id.resumeState:
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Resume Document", "Click");
                if ("Document upload pending".equals(String.valueOf(((TextView) findViewById(R.id.resumeState)).getText()))) {
                    launchImageActivity(CHAUFFEUR_RESUME, RentMeterEnums.ImageType.CHAUFFEUR_RESUME);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The blank check reads the visible text, while the value sent is the tag that the picker set
     * alongside that text.
     */
    private void submitFitness() {
        if (String.valueOf(mPickupDateTimeText.getText()).trim().length() == 0) {
            Toast.makeText(this, "Please select the medical fitness certificate issue date",
                    Toast.LENGTH_SHORT).show();
        } else {
            mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Fitness", "Submit");
            // The fitness date goes in the sixth slot of callOnBoard; every other details slot is
            // null.
            callOnBoard(null, null, null, null, null, String.valueOf(mPickupDateTimeText.getTag()), CHAUFFEUR_FITNESS);
        }

    }


    /**
     * Only null or empty input is refused; whitespace-only text passes this check because it is
     * not trimmed.
     */
    private void submitChauffeurAddress(String iAddress) {
        if (iAddress == null || iAddress.isEmpty()) {
            Toast.makeText(this, "Please enter chauffeur address", Toast.LENGTH_SHORT).show();
        } else {
            mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Address", "Submit");
            callOnBoard(null, null, null, null, iAddress, null, CHAUFFEUR_ADDRESS);
        }
    }

    private void submitPoliceVerification() {
        if (String.valueOf(mPickupDateTimeText.getText()).trim().length() == 0) {
            Toast.makeText(this, "Please select the police verification date",
                    Toast.LENGTH_SHORT).show();
        } else {
            mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Police Verification", "Submit");
            // The police verification date is sent in the fourth slot, the one callOnBoard saves
            // with setPoliceVerificationDate.
            callOnBoard(null, null, null, String.valueOf(mPickupDateTimeText.getTag()), null, null, POLICE_VERIFICATION);
        }

    }

    private void submitBadge(String iBadge) {
        if (iBadge == null || iBadge.isEmpty()) {
            Toast.makeText(this, "Please enter commercial number", Toast.LENGTH_SHORT).show();
        } else {
            mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Badge", "Submit");
            // The badge number goes in the third slot, the one saved with
            // setCommercialBadgeNumber.
            callOnBoard(null, null, iBadge, null, null, null, COMMERCIAL_BADGE);
        }
    }

    /**
     * Checks the number first and the date second, so an empty number hides the missing date
     * message until it is fixed.
     */
    private void submitLicense(String iLicense) {
        if (iLicense == null || iLicense.isEmpty()) {
            Toast.makeText(this, "Please enter license number", Toast.LENGTH_SHORT).show();
        } else {
            if (String.valueOf(mPickupDateTimeText.getText()).trim().length() == 0) {
                Toast.makeText(this, "Please select the permit date",
                        Toast.LENGTH_SHORT).show();
            } else {
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "License", "Submit");
                callOnBoard(iLicense, String.valueOf(mPickupDateTimeText.getTag()), null, null, null, null, LICENSE);
            }

        }
    }

    /**
     * Builds the progress dialog once; being non-cancelable, it stays until a response callback or
     * an error closes it.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }

    }

    /**
     * With no image cache manager nothing happens. With cached images for this type and chauffeur,
     * the image screen opens showing them. With none, the camera/gallery chooser opens.
     */
    private void launchImageActivity(int iDocumentType, RentMeterEnums.ImageType iImageType) {

        ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();


        if (imageCacheManager != null) {

            List<OnBoardImage> onBoardImageList = imageCacheManager.getAllImage(iImageType.getValue(), String.valueOf(mOnBoardProfile.getVendorChauffeurId()));
            if (onBoardImageList != null && onBoardImageList.size() != 0) {


                // The list is copied into an array because putParcelableArray takes an array and
                // not a List.
                int size = onBoardImageList.size();
                OnBoardImage[] onBoardImageArray = new OnBoardImage[size];
                for (int i = 0; i < size; i++) {
                    onBoardImageArray[i] = onBoardImageList.get(i);
                }

                LanbeBexLogger.getInstance().getLog().info("onBoardImageArray:::" + Arrays.toString(onBoardImageArray));
                Intent intent = new Intent(this, ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArray("onBoardImage", onBoardImageArray);
                bundle.putInt("documentType", iDocumentType);
                bundle.putParcelable("page_count", sPageCount);
                bundle.putString("title", "Chauffeur Documents");
                // The chauffeur id string is also the key that saveEntry uses when it stores and
                // reloads images, so both places must build it the same way.
                bundle.putString("identifier", String.valueOf(mOnBoardProfile.getVendorChauffeurId()));
                bundle.putString("subTitle", "Chauffeur on-boarding");
                bundle.putString("onBoardType", "CHAUFFEUR_DOCUMENT");
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                launchOption(iDocumentType);
            }

        }
    }


    /**
     * Sends one section's details to the server. On success it sets that section to "Document
     * upload pending" in the single stored row, refreshes the cards and opens the image chooser
     * for the same document type.
     */
    private void callOnBoard(String iLicenseNumber, String iLicenseValidity, String iBageNumber, String iPvDate, String iAddress, String iMedicalFitness, int iDocumentType) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }

        // Failures to show the progress dialog are swallowed, so the request is still sent.
        try {
            mProgressDialog.setMessage("Uploading Chauffeur details");
            mProgressDialog.show();
        } catch (Exception e) {
        }


        // The executor arguments are positional: vendor id, chauffeur id, license number,
        // validity, badge, police date, address, fitness date. Fields not being submitted are
        // passed as null.
        new OnBoardChauffeurAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
            @Override
            public void onResponseReceived(Object iResult, String iUrl) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
                // A null result gives no message; the entry dialog stays open, so the user can
                // submit again.
                if (iResult != null) {
                    JSONObject iJSONObject = (JSONObject) iResult;
                    LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurAsyncTask:::Response::" + iJSONObject);

                    try {

                        // getString throws if the key is missing; that exception is caught below
                        // and only printed. A JSON null comes back as the text "null", so both
                        // forms count as success.
                        String failureMessage = iJSONObject.getString("FailureMessage");
                        if (failureMessage == null || "null".equals(failureMessage)) {

                            OnBoardChauffeur onBoardChauffeur = new OnBoardChauffeur();


                            Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();
                            int status = 0;
                            // With no row yet, the blank entity made above is created; otherwise
                            // the first stored row is updated, which keeps one row per onboarding.
                            long count = onBoardChauffeurDao.countOf();

                            if (count > 0) {
                                onBoardChauffeur = onBoardChauffeurDao.queryForAll().get(0);
                            }
                            int imageRequestType = 0;

                            // The state set here, "Document upload pending", is what makes the
                            // card's label open the upload flow. A code not listed leaves
                            // imageRequestType at 0, which later stores document_type 0 and makes
                            // onActivityResult ignore the picked image.
                            switch (iDocumentType) {
                                case LICENSE:
                                    onBoardChauffeur.setLicenseState("Document upload pending");
                                    onBoardChauffeur.setLicenseNumber(iLicenseNumber);
                                    onBoardChauffeur.setValidityDate(iLicenseValidity);
                                    imageRequestType = LICENSE;
                                    break;
                                case COMMERCIAL_BADGE:
                                    onBoardChauffeur.setCommercialBadgeState("Document upload pending");
                                    onBoardChauffeur.setCommercialBadgeNumber(iBageNumber);
                                    imageRequestType = COMMERCIAL_BADGE;
                                    break;
                                case POLICE_VERIFICATION:
                                    onBoardChauffeur.setPoliceVerificationState("Document upload pending");
                                    onBoardChauffeur.setPoliceVerificationDate(iPvDate);
                                    imageRequestType = POLICE_VERIFICATION;
                                    break;
                                case CHAUFFEUR_ADDRESS:
                                    onBoardChauffeur.setChauffeurAddressState("Document upload pending");
                                    onBoardChauffeur.setChauffeurAddress(iAddress);
                                    imageRequestType = CHAUFFEUR_ADDRESS;
                                    break;
                                case CHAUFFEUR_FITNESS:
                                    onBoardChauffeur.setMedicalFitnessState("Document upload pending");
                                    onBoardChauffeur.setMedicalFitness(iMedicalFitness);
                                    imageRequestType = CHAUFFEUR_FITNESS;
                                    break;
                                case CHAUFFEUR_IMAGE:
                                    onBoardChauffeur.setDriveImageState("Document upload pending");
                                    imageRequestType = CHAUFFEUR_IMAGE;
                                    break;
                                case CHAUFFEUR_RESUME:
                                    onBoardChauffeur.setDriverResumeState("Document upload pending");
                                    imageRequestType = CHAUFFEUR_RESUME;
                                    break;

                            }

                            // ORMLite update and create return the number of rows changed, so 0
                            // means nothing was saved and the "Please try again" toast is shown.
                            if (count > 0) {
                                status = onBoardChauffeurDao.update(onBoardChauffeur);
                            } else {
                                status = onBoardChauffeurDao.create(onBoardChauffeur);
                            }

                            if (status > 0) {
                                // Dismissal has to come before launchOption, because launchOption
                                // overwrites the shared dialog field with the chooser.
                                dialog.dismiss();
                                // Refreshes the cards in place without calling updateUI, so card
                                // visibility stays as it was until the next resume; the resume
                                // card is not refreshed here.
                                setLicenseCard(onBoardChauffeur);
                                setCommercialBadgeCard(onBoardChauffeur);
                                setPoliceVerificationCard(onBoardChauffeur);
                                setChauffeurAddressCard(onBoardChauffeur);
                                setDriveImageCard(onBoardChauffeur);
                                setMedicalFitnessCard(onBoardChauffeur);
                                launchOption(imageRequestType);
                            } else {
                                Toast.makeText(OnBoardChauffeurActivity.this, "Please try again", Toast.LENGTH_SHORT).show();

                            }


                        } else {
                            // The server's failure text is shown as it is, and the entry dialog
                            // stays open for corrections.
                            Toast.makeText(OnBoardChauffeurActivity.this, failureMessage, Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception iE) {
                        iE.printStackTrace();
                    }


                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mOnBoardProfile.getVendorId()), String.valueOf(mOnBoardProfile.getVendorChauffeurId()), iLicenseNumber, iLicenseValidity, iBageNumber, iPvDate, iAddress, iMedicalFitness);
    }


    /**
     * Shows a camera or gallery chooser. Each button stores the document code in the
     * "document_type" preference so that onActivityResult knows what was picked, then dismisses
     * the dialog held in the shared field.
     */
    void launchOption(final int iDocumentUploadType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View lView = inflater.inflate(R.layout.camera_gallery, null);
        builder.setView(lView);
        Button camera = (Button) lView.findViewById(R.id.camera);
        Button gallery = (Button) lView.findViewById(R.id.galleryView);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View iView) {
                // Creates the target file for the camera, whose path is kept in preferences below.
                File lFile = LanbeBexUtility.getOutputMediaFile("Lanbebex");

                Uri lUri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                    lUri = Uri.fromFile(lFile);
                } else {
                    lUri = FileProvider.getUriForFile(OnBoardChauffeurActivity.this,
                            getApplicationContext().getPackageName() + ".provider", lFile);

                }
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Document Upload Mode", "Camera");
                LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurActivity:::launchOption::uri::" + lFile);
                // The file path is kept in preferences rather than a field, so onActivityResult
                // can still find it if the activity is recreated while the camera is open.
                mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", String.valueOf(lFile)).apply();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The read and write grants are added only up to API 21; later versions rely on
                // the Uri in EXTRA_OUTPUT.
                if (android.os.Build.VERSION.SDK_INT <= 21) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, lUri);
                startActivityForResult(intent, FIRST_PAGE);
                // Saved after the camera is launched; apply updates the in-memory preferences at
                // once, so the value is in place when the result arrives.
                mLanbeBexFactory.getPreferences().edit().putInt("document_type", iDocumentUploadType).apply();

                // At click time the field holds the chooser assigned below, so this closes the
                // chooser itself.
                dialog.dismiss();


            }
        });


        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View iView) {
                mLanbeBexFactory.trackEvent("Chauffeur Onboard", "Document Upload Mode", "Gallery");
                // Uses request code FIRST_PAGE + 1 (2), which onActivityResult handles as the
                // gallery case.
                final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mLanbeBexFactory.getPreferences().edit().putInt("document_type", iDocumentUploadType).apply();
                startActivityForResult(intent, FIRST_PAGE + 1);


                dialog.dismiss();

            }
        });
        // The button listeners read this field only when tapped, so they dismiss this chooser and
        // not the entry dialog it replaced.
        dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Turns a camera or gallery result into an upload. A cancelled result, an unknown request
     * code, a document code outside the list, or a failed camera compression leaves uploadType
     * empty, and the method returns without uploading.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File lFile = null;
        String compressedImagePath = "";
        String uploadType = "";
        // A default of 0 matches no case, so a result that arrives with no stored code is dropped.
        int lDocumentType = mLanbeBexFactory.getPreferences().getInt("document_type", 0);
        switch (requestCode) {
            case FIRST_PAGE + 1:
                //Image picked from gallery
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    if (null != selectedImageUri) {
                        try {
                            // Resolves the gallery Uri to a file path; a null path skips the
                            // mapping and so skips the upload.
                            String selectedImagePath = LanbeBexUtility.getPath(this, selectedImageUri);

                            if (null != selectedImagePath) {


                                lFile = new File(selectedImagePath);
                                compressedImagePath = LanbeBexUtility.compressImage(getApplicationContext(), lFile);
                                LanbeBexLogger.getInstance().getLog().info("Image Size::" + lFile.length());

                                // This mapping is repeated in the camera branch; a new document
                                // type needs adding to both, or one source will be dropped
                                // silently.
                                switch (lDocumentType) {
                                    case LICENSE:
                                        uploadType = "LicenseCopy";
                                        imageType = RentMeterEnums.ImageType.CHAUFFEUR_LICENSE;
                                        break;
                                    case COMMERCIAL_BADGE:
                                        uploadType = "CommercialBatch";
                                        imageType = RentMeterEnums.ImageType.CHAUFFEUR_COMMERCIAL;
                                        break;
                                    case POLICE_VERIFICATION:
                                        uploadType = "PoliceVerif";
                                        imageType = RentMeterEnums.ImageType.CHAUFFEUR_POLICE_VERIFICATION;
                                        break;
                                    case CHAUFFEUR_ADDRESS:
                                        uploadType = "Address";
                                        imageType = RentMeterEnums.ImageType.CHAUFFEUR_ADDRESS;
                                        break;
                                    case CHAUFFEUR_FITNESS:
                                        uploadType = "Medicalfitness";
                                        imageType = RentMeterEnums.ImageType.CHAUFFEUR_FITNESS;
                                        break;
                                    case CHAUFFEUR_IMAGE:
                                        uploadType = "DriverPhoto";
                                        imageType = RentMeterEnums.ImageType.CHAUFFEUR_IMAGE;
                                        break;
                                    case CHAUFFEUR_RESUME:
                                        uploadType = "Resume";
                                        imageType = RentMeterEnums.ImageType.CHAUFFEUR_RESUME;
                                        break;
                                    default:
                                        break;
                                }


                            }
                        } catch (Exception iE) {
                            iE.printStackTrace();
                            return;
                        }
                    }

                }
                break;
            case FIRST_PAGE:
                if (resultCode == Activity.RESULT_OK) {


                    // The saved path is read and then cleared, so a later result without a new
                    // capture finds null and uploads nothing.
                    String uriOfSavedImage = mLanbeBexFactory.getPreferences().getString("uri_saved_image", null);
                    mLanbeBexFactory.getPreferences().edit().putString("uri_saved_image", null).apply();
                    LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurActivity:::onActivityResult::uri::" + uriOfSavedImage);


                    if (null != uriOfSavedImage) {
                        // The stored value is a plain file path with no scheme, so getPath returns
                        // it unchanged.
                        Uri uri = Uri.parse(uriOfSavedImage);
                        String path = uri.getPath();
                        lFile = new File(path);
                        compressedImagePath = LanbeBexUtility.compressImage(getApplicationContext(), lFile);

                        // A null compression result breaks out with uploadType still empty, so the
                        // guard after the switch returns.
                        if (compressedImagePath == null) {
                            break;

                        }
                        LanbeBexLogger.getInstance().getLog().info("Image Size::" + lFile.length());

                        switch (lDocumentType) {
                            case LICENSE:
                                uploadType = "LicenseCopy";
                                imageType = RentMeterEnums.ImageType.CHAUFFEUR_LICENSE;
                                break;
                            case COMMERCIAL_BADGE:
                                uploadType = "CommercialBatch";
                                imageType = RentMeterEnums.ImageType.CHAUFFEUR_COMMERCIAL;
                                break;
                            case POLICE_VERIFICATION:
                                uploadType = "PoliceVerif";
                                imageType = RentMeterEnums.ImageType.CHAUFFEUR_POLICE_VERIFICATION;
                                break;
                            case CHAUFFEUR_ADDRESS:
                                uploadType = "Address";
                                imageType = RentMeterEnums.ImageType.CHAUFFEUR_ADDRESS;
                                break;
                            case CHAUFFEUR_FITNESS:
                                uploadType = "Medicalfitness";
                                imageType = RentMeterEnums.ImageType.CHAUFFEUR_FITNESS;
                                break;
                            case CHAUFFEUR_IMAGE:
                                uploadType = "DriverPhoto";
                                imageType = RentMeterEnums.ImageType.CHAUFFEUR_IMAGE;
                                break;
                            case CHAUFFEUR_RESUME:
                                uploadType = "Resume";
                                imageType = RentMeterEnums.ImageType.CHAUFFEUR_RESUME;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Empty means nothing usable was picked; otherwise the compressed file is uploaded, and
        // the original path is kept for the local image entry.
        if (uploadType.isEmpty()) {
            return;
        }
        uploadDocument(uploadType, compressedImagePath, lFile != null ? lFile.getPath() : "", imageType);

    }

    /**
     * Uploads the compressed image. A "true" reply records the image locally, opens the image
     * screen and then checks whether onboarding can finish; any other reply shows an error toast.
     */
    private void uploadDocument(final String iImageType, String iCompressedImagePath, final String iImagePath, RentMeterEnums.ImageType iImageRequestType) {

        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mProgressDialog.setMessage("Saving image...");
        mProgressDialog.show();

        try {

            // Arguments are positional: chauffeur id, upload type, the "CHAUFFEUR_DOCUMENT"
            // category, the compressed file path and "1".
            new UploadDocumentAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), new ResponseListener() {
                @Override
                public void onResponseReceived(Object iResult, String iUrl) {


                    LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurActivity::UploadDocumentAsyncTask::Result::" +
                            iResult);
                    // cancel also fires the dialog's cancel listener if one is set; it is called
                    // before the result is checked, so the progress dialog closes in every case.
                    mProgressDialog.cancel();
                    if (iResult != null) {


                        // Only the exact text "true" counts as success; any other non-null result
                        // shows the "not saved" toast.
                        if ("true".equals(iResult)) {
                            List<OnBoardChauffeur> onBoardChauffeurList = null;

                            try {
                                // The rows are read before saveEntry runs, and nothing in this
                                // class sets a state to "Completed", so this check sees the row as
                                // it was already stored.
                                onBoardChauffeurList = mLanbeBexFactory.getOnBoardChauffeurDao().queryForAll();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // saveEntry may itself start the image screen, so both that screen and
                            // the completion navigation below can be launched from one response.
                            saveEntry(iImagePath);
                            Toast.makeText(OnBoardChauffeurActivity.this, "Image saved", Toast.LENGTH_SHORT).show();
                            if (onBoardChauffeurList != null && onBoardChauffeurList.size()>0) {
                                try {
                                    // License, police verification, fitness and resume must all be
                                    // "Completed" for either finish path.
                                    if (onBoardChauffeurList.get(0).getLicenseState() != null && onBoardChauffeurList.get(0).getPoliceVerificationState() != null && onBoardChauffeurList.get(0).getMedicalFitnessState() != null &&  onBoardChauffeurList.get(0).getDriverResumeState() != null
                                     && "Completed".equals(onBoardChauffeurList.get(0).getLicenseState()) && "Completed".equals(onBoardChauffeurList.get(0).getDriverResumeState()) && "Completed".equals(onBoardChauffeurList.get(0).getMedicalFitnessState())
                                            && "Completed".equals(onBoardChauffeurList.get(0).getPoliceVerificationState())) {
                                        Intent intent = null;
                                        // True when the city needs no badge or the badge is
                                        // "Completed"; for example, a matching city with its badge
                                        // still "Pending" gives false, and nothing happens.
                                        if (requireCommercialBadge(onBoardChauffeurList)) {

                                            if (isVendorUser) {
                                                // Vendors also need address and photo "Completed";
                                                // then the row and profile are deleted and the
                                                // vendor home opens.
                                                if (onBoardChauffeurList.get(0).getChauffeurAddressState() != null && onBoardChauffeurList.get(0).getDriveImageState() != null
                                                        && "Completed".equals(onBoardChauffeurList.get(0).getChauffeurAddressState()) && "Completed".equals(onBoardChauffeurList.get(0).getDriveImageState())) {
                                                    Dao<OnBoardChauffeur, Integer> onBoardChauffeurDao = mLanbeBexFactory.getOnBoardChauffeurDao();

                                                    Dao onBoardProfileDao = mLanbeBexFactory.getOnBoardProfileDao();

                                                    if (onBoardChauffeurDao != null && onBoardChauffeurDao.queryForAll().size() > 0) {
                                                        onBoardChauffeurDao.delete(onBoardChauffeurDao.queryForAll().get(0));
                                                    }
                                                    onBoardProfileDao.delete(mOnBoardProfile);
                                                    Toast.makeText(OnBoardChauffeurActivity.this, "Chauffeur on board is successfully done", Toast.LENGTH_SHORT).show();
                                                    intent = new Intent(OnBoardChauffeurActivity.this, VendorHomeActivity.class);
                                                }
                                            } else if (onBoardChauffeurList.get(0).getDriveImageState() != null && "Completed".equals(onBoardChauffeurList.get(0).getDriveImageState())) {
                                                // Non-vendors need the photo "Completed". They move
                                                // on to vendor onboarding with the same profile and
                                                // page count, and the onboarding row is not deleted
                                                // here.
                                                Toast.makeText(OnBoardChauffeurActivity.this, "Chauffeur on board is successfully done", Toast.LENGTH_SHORT).show();
                                                intent = new Intent(OnBoardChauffeurActivity.this, OnBoardVendorActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("person", mOnBoardProfile);
                                                bundle.putParcelable("page_count", sPageCount);
                                                intent.putExtras(bundle);
                                            }
                                            if (intent != null) {
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(intent);
                                                finish();
                                                Runtime.getRuntime().gc();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Toast.makeText(OnBoardChauffeurActivity.this, "Image not saved. Please try again", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(OnBoardChauffeurActivity.this, R.string.server_unreachable,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mOnBoardProfile.getVendorChauffeurId()), iImageType, "CHAUFFEUR_DOCUMENT", iCompressedImagePath, "1");

        } catch (Exception iE) {
            // Catches only errors raised while creating or starting the task; errors inside the
            // callback are not caught here.
            mProgressDialog.cancel();
        }

    }

    /**
     * Back never returns to the previous screen. It opens login or vendor home on a cleared task,
     * picked by the same vendor flag used at completion.
     */
    @Override
    public void onBackPressed() {
        if (!isVendorUser) {

            Intent intent = new Intent(OnBoardChauffeurActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            Runtime.getRuntime().gc();
        } else {
            Intent intent = new Intent(OnBoardChauffeurActivity.this, VendorHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Records the uploaded image under the chauffeur id with the stored document code as its type
     * and page FIRST_PAGE. It then reopens the image screen with every image stored for that type.
     */
    private void saveEntry(String iUriPath) {

        try {
            LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurActivity:::saveEntry");
            mLanbeBexFactory.trackEvent("Document Screen", "Action", "Create");
            int lDocumentType = mLanbeBexFactory.getPreferences().getInt("document_type", 0);
            // Only positive codes are saved, so a 0 default from a missing preference records
            // nothing.
            if (lDocumentType > 0) {
                OnBoardImage lOnBoardImage = new OnBoardImage();
                lOnBoardImage.setIdentifier(String.valueOf(mOnBoardProfile.getVendorChauffeurId()));
                lOnBoardImage.setImageType(lDocumentType);
                lOnBoardImage.setPageNumber(FIRST_PAGE);
                lOnBoardImage.setUriPath(iUriPath);
                ImageCacheManager imageCacheManager = mLanbeBexFactory.getImageCacheManager();
                // A null cache manager throws here, and the exception is caught and printed at the
                // end. A save result of 0 or less only logs and opens no screen.
                if (imageCacheManager.saveImage(lOnBoardImage) > 0) {
                    LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurActivity:::saveEntry::successfull");
                    List<OnBoardImage> onBoardImageList = imageCacheManager.getAllImage(lDocumentType, String.valueOf(mOnBoardProfile.getVendorChauffeurId()));
                    if (null != onBoardImageList && onBoardImageList.size() > 0) {

                        int size = onBoardImageList.size();
                        OnBoardImage[] onBoardImageArray = new OnBoardImage[size];
                        for (int i = 0; i < size; i++) {
                            onBoardImageArray[i] = onBoardImageList.get(i);
                        }
                        LanbeBexLogger.getInstance().getLog().info("onBoardImageArray:::" + Arrays.toString(onBoardImageArray));
                        Intent intent = new Intent(this, ImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArray("onBoardImage", onBoardImageArray);
                        bundle.putInt("documentType", lDocumentType);
                        bundle.putParcelable("page_count", sPageCount);
                        bundle.putString("title", "Chauffeur Documents");
                        bundle.putString("identifier", String.valueOf(mOnBoardProfile.getVendorChauffeurId()));
                        bundle.putString("subTitle", "Chauffeur on-boarding");
                        bundle.putString("onBoardType", "CHAUFFEUR_DOCUMENT");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurActivity:::saveEntry::not successful");

                }

            }
        } catch (Exception iException) {
            iException.printStackTrace();
        }
    }

    /**
     * Returns true when the city fails the contains check, whatever the badge state is. For a
     * matching city it returns true only when the badge state is "Completed".
     */
    private boolean requireCommercialBadge(List<OnBoardChauffeur> iOnBoardChauffeurList) {
        return !LanbeBexUtility.contains(mOnBoardProfile.getCity()) || (iOnBoardChauffeurList.get(0).getCommercialBadgeState() != null && "Completed".equals(iOnBoardChauffeurList.get(0).getCommercialBadgeState()));

    }
}
