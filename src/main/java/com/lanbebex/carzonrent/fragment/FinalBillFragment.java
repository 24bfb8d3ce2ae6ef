/*
 * Shows the final invoice for the running duty and collects either the guest's signature or the
 * driver's confirmation that the guest left without signing. On submit it sends the rating and
 * then the signature, either to the server or to the offline queue, and then resets the app for
 * the next duty. State passes through two stores: the RatingPrefrences preferences hold the
 * rating, touch counters and drawn flag, and the app preference guest_signature holds a Base64
 * image that onResume puts back on the pad. The online rating and signature callbacks can finish
 * in either order; they meet in onRatingResponseReceived, which decides whether a cash prompt
 * comes before resetScreen. A FragmentTransactionModel event received while the screen is resumed
 * removes it.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.SignatureActivity;
import com.lanbebex.carzonrent.aynctask.UploadSignatureAsyncTask;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.FragmentTransactionModel;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.useraction.FinalBillSubmitAction;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.lanbebex.carzonrent.view.SignatureView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinalBillFragment extends Fragment {
    /**
     * Name of the private SharedPreferences file that the signature and rating steps share. The
     * key constants below index into it, and clearSignature, resetScreen and the offline signature
     * path wipe the whole file.
     */
    public static final String Rating_Prefrences = "RatingPrefrences";
    public static final String Fingure_Touchcounter = "FingureTouchcounter";
    public static final String Totaltime_inSignature = "totaltimeinSignature";
    /**
     * Request code passed to startActivityForResult for SignatureActivity; onActivityResult reads
     * extras only when the returned code equals it.
     */
    public static final int SIGNATURE = 999;
    /**
     * Static, so the value last read from a duty in onCreateView is seen by every instance of this
     * fragment. submitSignature uses it to choose between the offline queue and the network, for
     * both the rating and the signature.
     */
    private static boolean isOffline;
    public static final String _Rating = "Rating";
    public static final String Clear_TouchPad_Counter = "ClearTouchPadCounter";
    public static final String is_SignatureDrawn = "isSignatureDrawn";
    androidx.appcompat.app.AlertDialog.Builder builder;
    /**
     * Set by the checkbox listener, but submitSignature sets it back to false before building
     * either rating request, so the rating it sends carries false.
     */
    boolean checkSignFlag;
    SharedPreferences sharedpreferences;
    @BindView(R.id.separator)
    View separator;
    @BindView(R.id.tvFinalBillDetails)
    TextView tvFinalBillDetails;
    @BindView(R.id.signatureContainer)
    ImageView signatureContainer;
    @BindView(R.id.pleaseSignBelowContainer)
    LinearLayout pleaseSignBelowContainer;
    /**
     * Set just before a signature upload starts. It is cleared on the offline path, in every catch
     * and in the upload callback, so a second tap during an upload returns before starting another
     * one.
     */
    private boolean UPLOAD_SIGNATURE_ALREADY_CALLED = false;
    @BindView(R.id.checkSignaturelayout)
    LinearLayout checkSignaturelayout;
    /**
     * Drawn state from the latest SignatureActivity result or confirmation. submitSignature
     * decides from the preference copy under is_SignatureDrawn, not from this field.
     */
    private boolean isSignatureDrawn;
    /**
     * This rating and the three signature metrics below come either from SignatureActivity extras
     * or from the fixed values of the no-signature confirmation (rating 4, counters 0). They are
     * mirrored into RatingPrefrences, which is what submitSignature reads.
     */
    public int rating;
    private int clearTouchpadCounter;
    private int fingureTouchcounter;
    private long totaltimeinSignature;
    @BindView(R.id.click_text)
    TextView click_text;
    @BindView(R.id.clearSignature)
    Button clearSignature;
    @BindView(R.id.checkSignature)
    CheckBox checkSignature;
    private UserAction userAction;
    private CorMainActivity mContext;
    private LanbeBexFactory mLanbeBexFactory;
    private AcceptedDuty mAcceptedDuty;
    private EventBus mEventBus;
    private ProgressDialog mProgressDialog;
    private LinearLayout prepaidAmountLayout;
    private TextView tvAmountValue;
    private SessionManager sessionManager;
    private boolean isCashYN;
    private String isCash;
    private AlertDialog alertConfirm;
    /**
     * This flag and cashCheckPending let the rating callback and the signature upload callback
     * finish in either order; whichever completes second runs the cash check, once.
     */
    private boolean ratingResponseReceived;
    private boolean cashCheckPending;
    /**
     * Looked up by the same view id as signatureContainer, so both fields refer to one ImageView.
     * Its tag is -1 after a clear and 1 once onResume restores a saved signature.
     */
    public  ImageView mSignaturePad;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreate, which needs mContext for the progress dialog and the application
        // object. A host that is not a CorMainActivity makes this cast throw.
        this.mContext = (CorMainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set by onAttach here, so the dialog can be built and the application
        // cast to LanbeBexFactory.
        initializeProgressDialog();
        mLanbeBexFactory = (LanbeBexFactory) mContext.getApplication();

        initAcceptedDuty();
        LanbeBexLogger.getInstance().getLog().info("FinalBillFragment::onCreate::Accepted Duty::" + mAcceptedDuty);

    }

    /**
     * Loads the running duty from the JSON stored under running_duty, but only if it is not
     * already loaded. If the key is absent, Gson returns null for a null string and the field
     * stays null, so onCreateView and submitSignature call this again when they still find null.
     */
    private void initAcceptedDuty() {

        if (mAcceptedDuty == null) {
            String acceptedDuty = mLanbeBexFactory.getPreferences().getString("running_duty", null);

            mAcceptedDuty = new Gson().fromJson(acceptedDuty, AcceptedDuty.class);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the extras only for the SIGNATURE request. Missing extras fall back to false,
        // rating 0, clear count 0, touch count 1 and time 0. Any exception, for example from a
        // null Intent, is absorbed by the empty catch and the stored values stay as they were.
        if (requestCode == SIGNATURE) {
            try {
                LanbeBexLogger.getInstance().getLog().info("FinalBillFragment::onActivityResult::Accepted Duty::" + data.toString());

                LanbeBexLogger.getInstance().getLog().info("FinalBill:RESULT_OK::" + data.toString());

                LanbeBexLogger.getInstance().getLog().info("FinalBillResult::Rating is::" + rating);
                LanbeBexLogger.getInstance().getLog().info("FinalBillResult::signature drawn::" + isSignatureDrawn);

                isSignatureDrawn = data.getBooleanExtra("isSignatureDrawn", false);
                rating = data.getIntExtra("rating", 0);
                clearTouchpadCounter = data.getIntExtra("cleartouchpadCounter", 0);
                fingureTouchcounter = data.getIntExtra("fingureTouchcounter", 1);
                // The extra key is read exactly as spelled, totaltimeinSigature; Intent extras
                // match only on the exact key the sender used.
                totaltimeinSignature = data.getLongExtra("totaltimeinSigature", 0);

                sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt(_Rating, rating);
                editor.putInt(Clear_TouchPad_Counter, clearTouchpadCounter);
                editor.putInt(Fingure_Touchcounter, fingureTouchcounter);
                editor.putLong(Totaltime_inSignature, totaltimeinSignature);
                editor.putBoolean(is_SignatureDrawn, isSignatureDrawn);
                // apply writes to disk in the background, but later reads on the same
                // SharedPreferences instance, such as those in submitSignature, see the new values
                // at once.
                editor.apply();

                LanbeBexLogger.getInstance().getLog().info("FinalBillFrag:StoredinSP" + isSignatureDrawn);
                LanbeBexLogger.getInstance().getLog().info("FinalBillFrag:valueFromSP" + isSignatureDrawn);
                LanbeBexLogger.getInstance().getLog().info("ValueFromSP:Rating::" + rating);

            } catch (Exception e) {

            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.final_bill_screen, container, false);
        ButterKnife.bind(this, view);
        // Hides the host's frame_layout and ready switch and shows the driver as On Duty while the
        // bill is open. resetFragment makes frame_layout visible again when the duty is finished.
        getActivity().findViewById(R.id.frame_layout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.readyNotReadySwitch).setVisibility(View.GONE);
        mLanbeBexFactory.getPreferences().edit().putBoolean("not_ready", false).apply();
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setText("On \nDuty");
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextColor(getResources().getColor(R.color.yellow_alert));
        ((TextView) getActivity().findViewById(R.id.readyNotReadyText)).setTextSize(15f);

        prepaidAmountLayout = view.findViewById(R.id.prepaidAmountLayout);
        tvAmountValue = view.findViewById(R.id.tvAmountValue);

        sessionManager = SessionManager.getInstance(getActivity());
        // Clears any VIP flag and message held in the session singleton for this duty.
        sessionManager.setIsVipUser(false);
        sessionManager.setVipUserMessage(null);


        // onCreate may have found no running_duty, so this tries once more. If the duty is still
        // null, all of the duty-dependent setup below is skipped.
        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }

        if(mAcceptedDuty != null) {
            isOffline = mAcceptedDuty.isOfflineDuty();

            pleaseSignBelowContainer.setVisibility(View.VISIBLE);

            mSignaturePad = view.findViewById(R.id.signatureContainer);
            mSignaturePad.setVisibility(View.VISIBLE);
            // The invoice text is stored already formatted under INVOICE_DETAILS; submitSignature
            // empties that key once the rating has been sent or queued.
            String invoiceDetails = mLanbeBexFactory.getPreferences().getString("INVOICE_DETAILS", "");
            LanbeBexLogger.getInstance().getLog().info("GET FINAL INVOICE: " + invoiceDetails);
            Log.d("AAAAMOUNT", "onCreateView: " + mAcceptedDuty.getPrepaidAmount());

            // The prepaid row keeps its inflated visibility unless the amount is above zero. For
            // example, 0 leaves the row as inflated, while 250 shows it with the text 250.
            if (mAcceptedDuty.getPrepaidAmount() > 0) {
                prepaidAmountLayout.setVisibility(View.VISIBLE);

                Log.d("AAAAMOUNT", "onCreateView: " + mAcceptedDuty.getPrepaidAmount());

                tvAmountValue.setText(String.valueOf(mAcceptedDuty.getPrepaidAmount()));

            }

            if(invoiceDetails.isEmpty()) {
                tvFinalBillDetails.setText("");
            } else {
                if(invoiceDetails.contains("Net Payable")) {
                    // The highlight runs from the first Net Payable up to the first Duration, end
                    // exclusive. For the text 'Fare 100 Net Payable 500 Duration 2h', the spans
                    // cover 'Net Payable 500 '.
                    int start = invoiceDetails.indexOf("Net Payable");
                    int end = invoiceDetails.indexOf("Duration");
                    Spannable spannable = new SpannableString(invoiceDetails);

                    // Format the text from "Net Payable" up to "Duration"
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0); // Bold
                    spannable.setSpan(new RelativeSizeSpan(1.5f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 150% size
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Blue color
                    tvFinalBillDetails.setText(spannable);
                } else {
                    tvFinalBillDetails.setText(invoiceDetails);
                }
            }

            // Only an EasyCabs booking that is not Corporate hides the pad and separator. Every
            // other duty shows the pad and writes is_SignatureDrawn false, so the flag starts
            // false when this view is created.
            if (mAcceptedDuty.getEasyCabsBooking()) {
                if ("Corporate".equals(mAcceptedDuty.getBookingType())) {
                    mSignaturePad.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);
                    // Removing any touch listener leaves taps on the pad to the ButterKnife click
                    // binding in launchSignaturePad.
                    mSignaturePad.setOnTouchListener(null);
                    pleaseSignBelowContainer.setVisibility(View.VISIBLE);
                    sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(is_SignatureDrawn, false);
                    editor.apply();
                } else {
                    mSignaturePad.setVisibility(View.GONE);
                    pleaseSignBelowContainer.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                }
            } else {
                mSignaturePad.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                mSignaturePad.setOnTouchListener(null);
                pleaseSignBelowContainer.setVisibility(View.VISIBLE);
                sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean(is_SignatureDrawn, false);
                editor.apply();
            }
        }

        // Checking the box opens the no-signature confirmation, and checkSignFlag becomes true
        // right away, before the driver answers. Unchecking the box, including the uncheck done by
        // the dialog's No button, re-enables the pad and the hint link colour and drops both the
        // saved signature image and the drawn flag.
        checkSignature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkSignature.isChecked()) {

                    setCheckSignature();
                    checkSignFlag = true;

                } else {
                    checkSignFlag = false;
                    signatureContainer.setClickable(true);
                    click_text.setClickable(true);
                    click_text.setTextColor(Color.parseColor("#FF586EFA"));
                    int checkSignature = Color.parseColor("#FF586EFA");
                    clearSignature.setTextColor(checkSignature);
                    clearSignature.setEnabled(true);
                    mLanbeBexFactory.getPreferences().edit().putString("guest_signature", null).apply();
                    mSignaturePad.setImageDrawable(null);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean(is_SignatureDrawn, false);
                    editor.apply();
                }
            }
        });


        // Clears cor_duty_slip, records this booking id as previous_cor_duty_slip and resets the
        // Is_Amazon_Client flag for the next duty.
        mLanbeBexFactory.getPreferences().edit().putString("cor_duty_slip", null).apply();
        mLanbeBexFactory.getPreferences().edit().putString("previous_cor_duty_slip", mAcceptedDuty.getBookingId()).apply();
        mLanbeBexFactory.getPreferences().edit().putBoolean("Is_Amazon_Client", false).apply();
        return view;
    }


    /**
     * Asks the driver to confirm that the guest left without signing, in a dialog that cannot be
     * cancelled and uses the Material alert theme on Lollipop and later. Yes stores a substitute
     * signature that onResume shows again, and No unchecks the box, which runs the listener's
     * clearing branch.
     */
    public void setCheckSignature() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new androidx.appcompat.app.AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
            }
            builder.setCancelable(false);
            builder.setMessage("Do you confirm that guest left without signature on device")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                LanbeBexLogger.getInstance().getLog().info(" open check signature");
                                click_text.setVisibility(View.VISIBLE);
                                click_text.setTextColor(Color.parseColor("#FFD2D2D2"));
                                isSignatureDrawn = true;
                                int checkSignaturecolor = Color.parseColor("#FFD2D2D2");
                                clearSignature.setTextColor(checkSignaturecolor);
                                clearSignature.setEnabled(false);
                                signatureContainer.setClickable(false);
                                click_text.setClickable(false);
                                // The substitute rating is fixed at 4 and every signature metric
                                // at zero; submitSignature sends these instead of data from the
                                // pad.
                                rating = 4;
                                clearTouchpadCounter = 0;
                                fingureTouchcounter = 0;
                                totaltimeinSignature = 0L;
                                sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
                                sharedpreferences.edit().putBoolean(is_SignatureDrawn, true).putInt(_Rating, rating).putInt(Clear_TouchPad_Counter, clearTouchpadCounter).putInt(Fingure_Touchcounter, fingureTouchcounter).putLong(Totaltime_inSignature, totaltimeinSignature).apply();
                                // The defaultsignature drawable is shown on the pad and then
                                // rendered to a PNG, so the bytes stored under guest_signature are
                                // exactly what the pad displays.
                                mSignaturePad.setImageResource(R.drawable.defaultsignature);
                                // Renders the pad at its current size. A zero width or height
                                // makes Bitmap.createBitmap throw, and the catch below turns that
                                // into the Oops toast.
                                Bitmap imageBitmap = getBitmapFromView(mSignaturePad);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                byte[] imageBytes = byteArrayOutputStream.toByteArray();
                                // Flag 0 is Base64.DEFAULT, which inserts line breaks into long
                                // output.
                                String encodedImage = Base64.encodeToString(imageBytes, 0);
                                mLanbeBexFactory.getPreferences().edit().putString("guest_signature", encodedImage).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Oops something went wrong", Toast.LENGTH_LONG).show();
                            }
                            dialog.dismiss();


                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            checkSignature.setChecked(false);
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {

        }

    }

    /**
     * Shows a prompt that cannot be cancelled, asking the driver to collect the cash amount. Both
     * buttons end the duty the same way through resetScreen. The dialog is kept in alertConfirm so
     * the click handlers can dismiss it.
     */
    public void showAmount(String value) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder.setMessage("Please collect total amount Rs. " + value);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    resetScreen();
                    alertConfirm.dismiss();
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    resetScreen();
                    alertConfirm.dismiss();
                }
            });
            alertConfirm = alertDialogBuilder.create();
            alertConfirm.show();
        } catch (Exception e) {

        }
    }


    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of the view's width and height.
     * A 300 x 150 view gives 300 x 150 pixels at 4 bytes each, 180,000 bytes. Used both for the
     * substitute signature and for the upload.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    @OnClick({R.id.click_text, R.id.signatureContainer})
    public void launchSignaturePad() {

        // Bound to both the hint text and the pad, and either clickable or enabled passes this
        // check. The tag check then opens SignatureActivity only when no signature has been
        // restored; its result arrives in onActivityResult.
        if (signatureContainer.isClickable() || signatureContainer.isEnabled()) {
            LanbeBexLogger.getInstance().getLog().info("Signature Pad is opened now");
            mLanbeBexFactory.trackEvent("Invoice Screen", "Action", "Open Signature Pad");
            // A negative tag means no signature is shown on the pad yet
            int signatureContainerId = mSignaturePad.getTag() == null ? -1 : (Integer) mSignaturePad.getTag();
            LanbeBexLogger.getInstance().getLog().info("signatureContainer::ID::" + signatureContainerId);
            if (signatureContainerId < 0) {
                Intent signatureIntent = new Intent(mContext, SignatureActivity.class);
                startActivityForResult(signatureIntent, SIGNATURE);

            }

        }
    }

    @OnClick(R.id.clearSignature)
    public void clearSignature() {
        LanbeBexLogger.getInstance().getLog().info("Clear signature Clicked");
        mLanbeBexFactory.trackEvent("Invoice Screen", "Action", "Clear Signature");
        mSignaturePad.setImageDrawable(null);
        click_text.setVisibility(View.VISIBLE);
        mSignaturePad.setTag(-1);
        click_text.setClickable(true);
        signatureContainer.setClickable(true);
        click_text.setTextColor(Color.parseColor("#FF586EFA"));
        mLanbeBexFactory.getPreferences().edit().putString("guest_signature", null).apply();
        sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
        // Clearing the whole file removes the rating and counters along with the drawn flag.
        // submitSignature then falls back to its defaults: rating 0, touches 1.
        sharedpreferences.edit().clear().apply();
        checkSignaturelayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.submitSignature)
    public void submitSignature() {
        LanbeBexLogger.getInstance().getLog().info("Submit Signature Clicked");
        mLanbeBexFactory.trackEvent("Invoice Screen", "Action", "Submit Signature");

        if (mAcceptedDuty == null) {
            initAcceptedDuty();
        }

        // A new FinalBillSubmitAction on each tap. Every finishing path calls its updateAppStatus,
        // updateSharedPreferences, setEventBus and updateScreen, in that order.
        userAction = new FinalBillSubmitAction(mContext, mAcceptedDuty);

        // Because & binds tighter than |, this is canIgnoreRidePIN OR (EasyCabs AND Corporate),
        // and both operators evaluate every operand. Examples: canIgnoreRidePIN true gives true;
        // false with an EasyCabs Corporate duty gives true; false with a non-EasyCabs duty gives
        // false.
        boolean isSignatureEnabled = mAcceptedDuty.canIgnoreRidePIN() | mAcceptedDuty.getEasyCabsBooking() & "Corporate".equals(mAcceptedDuty.getBookingType());

        LanbeBexLogger.getInstance().getLog().debug("Signature Enabled: " + isSignatureEnabled + " | isSignatureDrawn : " + isSignatureDrawn);

        // If the fragment is detached, the field keeps the instance it last held.
        if (getActivity() != null) {
            sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
        }

        // The stored flag, not the isSignatureDrawn field, decides both the early exit below and
        // the signature branch further down.
        boolean signaturedraw = sharedpreferences.getBoolean(is_SignatureDrawn, false);
        // The EasyCabs part of isSignatureEnabled needs getEasyCabsBooking true, so this exit
        // fires only for a non-EasyCabs duty with canIgnoreRidePIN true and no signature. A
        // non-EasyCabs duty with canIgnoreRidePIN false and no signature carries on: its rating is
        // sent, and the signature branch below then shows the same empty-pad message.
        if (!signaturedraw && isSignatureEnabled && !mAcceptedDuty.getEasyCabsBooking()) {
            Toast.makeText(mContext, R.string.signature_pad_empty, Toast.LENGTH_SHORT).show();
            return;
        }


        // Defaults match onActivityResult: rating 0, clears 0, touches 1 and time 0 when nothing
        // is stored, for example after clearSignature wiped the file.
        int yourrating = sharedpreferences.getInt(_Rating, 0);


        final int cleartouchpadCounter = sharedpreferences.getInt(Clear_TouchPad_Counter, 0);
        final int fingureTouchcounter = sharedpreferences.getInt(Fingure_Touchcounter, 1);
        final long totaltimeSignatureCounter = sharedpreferences.getLong(Totaltime_inSignature, 0);
        LanbeBexLogger.getInstance().getLog().info("FinalBillFrag yourrating::" + yourrating);
        LanbeBexLogger.getInstance().getLog().debug("Rating upload " + mAcceptedDuty.getBookingId() + "| isOffline: " + isOffline + " | rating: " + yourrating);
        LanbeBexLogger.getInstance().getLog().info("Rating section starts");

        // Offline, the rating becomes a JSON array of six strings: booking id, rating,
        // checkSignFlag (false here), total time, touch count and clear count. It is stored
        // against the RATING action with the current time, and cor_sync_data marks that queued
        // data is waiting. ratingResponseReceived is not touched here.
        if (isOffline) {
            LanbeBexLogger.getInstance().getLog().info("Rating section::Offline mode");

            checkSignFlag = false;

            String submitRating[] = {mAcceptedDuty.getBookingId(), String.valueOf(yourrating), String.valueOf(checkSignFlag), String.valueOf(totaltimeSignatureCounter), String.valueOf(fingureTouchcounter), String.valueOf(cleartouchpadCounter)};
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(submitRating);
            mLanbeBexFactory.getOfflineDBHandler().insertOfflineData(mAcceptedDuty.getBookingId(),
                    RentMeterEnums.UserAction.RATING.getValue(),
                    json, String.valueOf(System.currentTimeMillis()));
            mLanbeBexFactory.getPreferences().edit().putBoolean("cor_sync_data", true).apply();

            // Resets the trip's distance, last km readings, started flag and invoice text for the
            // next duty; both online callbacks do the same on success and on failure.
            mLanbeBexFactory.getPreferences().edit().putLong("DISTANCE_COVERED", 0).apply();
            mLanbeBexFactory.getPreferences().edit().putString("KEY_LAST_KM", "0").apply();
            mLanbeBexFactory.getPreferences().edit().putString("last_km", "0").apply();
            mLanbeBexFactory.getPreferences().edit().putString("DRIVER_STARTED", "NO").apply();
            mLanbeBexFactory.getPreferences().edit().putString("INVOICE_DETAILS", "").apply();
        } else {
            // Both coordination flags are reset before the request is enqueued, so a flag left by
            // an earlier tap does not trigger the cash check early.
            checkSignFlag = false;
            ratingResponseReceived = false;
            cashCheckPending = false;
            LanbeBexLogger.getInstance().getLog().info("Rating section::Online mode");

            String jsonRequestForSubmitRideRating = LanbeBexUtility
                    .getJsonRequestForSubmitRideRating(mAcceptedDuty.getBookingId(),
                            String.valueOf(yourrating), checkSignFlag, String.valueOf(totaltimeSignatureCounter), String.valueOf(fingureTouchcounter), String.valueOf(cleartouchpadCounter));
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonRequestForSubmitRideRating);
            RestApi api = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);

            // The dialog normally exists from onCreate. Errors while showing it are only logged,
            // and the request is still sent.
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            try {
                mProgressDialog.setMessage("Uploading Rating");
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().info("Rating section::Rating exception");

            }


            // Retrofit delivers these callbacks on the Android main thread, so they can run before
            // or after the signature upload callback.
            api.submitRideRating(body).enqueue(new Callback<AcknowledgeMessage>() {
                @Override
                public void onResponse(Call<AcknowledgeMessage> call,
                                       Response<AcknowledgeMessage> response) {

                    try {
                        Log.d("YUYUYUYUYUYUYU", "onResponse: " + new Gson().toJson(response.body()));
                        LanbeBexLogger.getInstance().getLog().info("FinalBillFragRatingSentServer: " + new Gson().toJson(response.body()));
                        mProgressDialog.dismiss();
                        // The cash flag and amount go to the session manager, where the cash check
                        // later reads them. A null body, for example for an HTTP error status,
                        // throws into the empty catch after the dialog has been dismissed and
                        // leaves the session values unchanged.
                        isCashYN = response.body().isCashYN();
                        isCash = response.body().getCashAmt();

                        sessionManager.setIsCashYN(isCashYN);
                        sessionManager.setIsCash(isCash);
                    } catch (Exception e) {

                    }


                    mLanbeBexFactory.getPreferences().edit().putLong("DISTANCE_COVERED", 0).apply();
                    mLanbeBexFactory.getPreferences().edit().putString("KEY_LAST_KM", "0").apply();
                    mLanbeBexFactory.getPreferences().edit().putString("last_km", "0").apply();
                    mLanbeBexFactory.getPreferences().edit().putString("DRIVER_STARTED", "NO").apply();
                    mLanbeBexFactory.getPreferences().edit().putString("INVOICE_DETAILS", "").apply();
                    // Marks the rating as answered whether or not the body was usable. This can
                    // release a cash check left pending by an earlier signature success.
                    onRatingResponseReceived();
                }


                @Override
                public void onFailure(Call<AcknowledgeMessage> call, Throwable t) {
                    LanbeBexLogger.getInstance().getLog().info("FinalBillFragRatingSentServerFail:");

                    mLanbeBexFactory.getPreferences().edit().putLong("DISTANCE_COVERED", 0).apply();
                    mLanbeBexFactory.getPreferences().edit().putString("KEY_LAST_KM", "0").apply();
                    mLanbeBexFactory.getPreferences().edit().putString("last_km", "0").apply();
                    mLanbeBexFactory.getPreferences().edit().putString("DRIVER_STARTED", "NO").apply();
                    mLanbeBexFactory.getPreferences().edit().putString("INVOICE_DETAILS", "").apply();


                    // A failure still clears the trip values and counts as a response, so a
                    // signature upload that succeeds can still finish the duty, using whatever
                    // cash values the session manager already holds.
                    mLanbeBexFactory.trackEvent("API Error", "SubmitRideRating", t.getMessage());
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    onRatingResponseReceived();
                }
            });
        }


        // Non-Corporate EasyCabs duties take no signature. The duty is finished here as soon as
        // the rating is enqueued or queued, without waiting for the response.
        if (mAcceptedDuty.getEasyCabsBooking() && !"Corporate".equals(mAcceptedDuty.getBookingType())) {
            LanbeBexLogger.getInstance().getLog().info("Signature section::is not drawn::resetting app after duty completion");
            userAction.updateAppStatus();
            userAction.updateSharedPreferences();
            userAction.setEventBus(mEventBus);
            userAction.updateScreen();
        } else {

            LanbeBexLogger.getInstance().getLog().info("Signature section::starts");
            if (signaturedraw) {
                LanbeBexLogger.getInstance().getLog().info("Signature section::isDrawn");
                Toast.makeText(mContext, R.string.upload_signature_to_server, Toast.LENGTH_SHORT).show();

                try {
                    // The bitmap is whatever the pad shows now: an image onResume restored from
                    // guest_signature, or the substitute drawable.
                    final Bitmap signatureBitmap = getBitmapFromView(mSignaturePad);
                    if (signatureBitmap == null) {
                        Toast.makeText(mContext, "Something unexpected happened. Please do the signature again", Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(is_SignatureDrawn, false);
                        editor.apply();
                        return;
                    }
                    // Encodes with the app's own Base64 class, the same class onResume decodes
                    // with.
                    final String encodedSignature = com.lanbebex.carzonrent.util.Base64.encodeBytes(SignatureView.convertBitmapToByteArray(signatureBitmap));

                    if (encodedSignature == null || encodedSignature.equals("")) {
                        Toast.makeText(mContext, "Something unexpected happened. Please do the signature again", Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putBoolean(is_SignatureDrawn, false);
                        editor.apply();
                        mSignaturePad.destroyDrawingCache();
                        return;
                    }

                    try {

                        // Checked only after the bitmap and its encoding succeed, so a second tap
                        // during an upload still re-sends the rating above and then stops here.
                        if (UPLOAD_SIGNATURE_ALREADY_CALLED) {
                            return;
                        }

                        UPLOAD_SIGNATURE_ALREADY_CALLED = true;

                        // Offline, the guard is released at once because nothing runs in the
                        // background. The signature is queued as a three-string array of booking
                        // id, encoded image and 'signature'; the rating file and guest_signature
                        // are cleared and the duty is finished.
                        if (isOffline) {
                            LanbeBexLogger.getInstance().getLog().info("Signature section::isDrawn::Offline mode");
                            UPLOAD_SIGNATURE_ALREADY_CALLED = false;

                            String submitSignature[] = {mAcceptedDuty.getBookingId(), encodedSignature, "signature"};
                            Gson gson = new GsonBuilder().create();
                            String json = gson.toJson(submitSignature);
                            mLanbeBexFactory.getOfflineDBHandler().insertOfflineData(mAcceptedDuty.getBookingId(),
                                    RentMeterEnums.UserAction.SIGNATURE.getValue(),
                                    json, String.valueOf(System.currentTimeMillis()));
                            sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
                            sharedpreferences.edit().clear().apply();

                            LanbeBexLogger.getInstance().getLog().info("Signature inserted in local Db");

                            userAction.updateAppStatus();
                            userAction.updateSharedPreferences();
                            userAction.setEventBus(mEventBus);
                            userAction.updateScreen();
                            mLanbeBexFactory.getPreferences().edit().putString("guest_signature", null).apply();
                            return;
                        }
                        LanbeBexLogger.getInstance().getLog().info("Signature section::isDrawn::Online mode");
                        if (mProgressDialog == null) {
                            initializeProgressDialog();
                        }
                        try {
                            mProgressDialog.setMessage(getString(R.string.upload_signature_to_server));
                            mProgressDialog.show();
                        } catch (Exception e) {
                            LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:in the exception");
                        }
                        try {
                            LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:Before calling api");
                            // The upload runs on the shared thread-pool executor with the booking
                            // id and encoded image as parameters, and reports to the listener
                            // below.
                            UploadSignatureAsyncTask mUploadSignatureAsyncTask = new UploadSignatureAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), mContext, new ResponseListener() {
                                @Override
                                public void onResponseReceived(Object result, String error) {
                                    // Released first, so any outcome lets the driver tap submit
                                    // again. A new tap repeats the rating request as well.
                                    UPLOAD_SIGNATURE_ALREADY_CALLED = false;
                                    try {
                                        mProgressDialog.dismiss();
                                    } catch (Exception e) {
                                        LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:onResponseReceived: exception");

                                    }
                                    LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:onResponseReceived");

                                    if (result != null) {
                                        String resultStr = String.valueOf(result);

                                        LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:result!=null: " + new Gson().toJson(result) + " resultStr: " + resultStr);
                                        // Only the string 'true' counts as success. Any other
                                        // non-null result shows the failure toast and leaves the
                                        // screen and the stored signature in place.
                                        if ("true".equals(resultStr)) {
                                            LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:success");
                                            Toast.makeText(mContext, R.string.singnature_submit_success, Toast.LENGTH_SHORT).show();
                                            // If the upload finishes before the rating callback,
                                            // cashCheckPending is set and onRatingResponseReceived
                                            // later shows the cash prompt or resets; if the rating
                                            // has already answered, the decision is made here. For
                                            // example, a cash flag of true with amount 500 shows
                                            // 'Please collect total amount Rs. 500'.
                                            if (!ratingResponseReceived) {
                                                cashCheckPending = true;
                                            } else if (sessionManager.getIsCashYN()) {
                                                showAmount(sessionManager.getIsCash());
                                            } else {
                                                resetScreen();
                                            }
                                        } else {
                                            Toast.makeText(mContext, R.string.signature_submit_failure, Toast.LENGTH_SHORT).show();
                                            LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsyncTask:failure");
                                        }
                                    } else {
                                        Toast.makeText(mContext, "Oops Something went wrong,Unable to submit signature! Try again", Toast.LENGTH_SHORT).show();
                                        LanbeBexLogger.getInstance().getLog().info("FinalbillFrag:result null");
                                    }
                                }
                            });
                            mUploadSignatureAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAcceptedDuty.getBookingId(), encodedSignature);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LanbeBexLogger.getInstance().getLog().info("FinalbillFrag:ex1" + ex.getMessage());
                            UPLOAD_SIGNATURE_ALREADY_CALLED = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LanbeBexLogger.getInstance().getLog().info("FinalbillFrag:ex1" + ex.getMessage());
                        UPLOAD_SIGNATURE_ALREADY_CALLED = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LanbeBexLogger.getInstance().getLog().info("FinalbillFrag:ex2" + e.getMessage());
                    UPLOAD_SIGNATURE_ALREADY_CALLED = false;
                }
            } else {
                // Reached when no signature is stored for any duty other than a non-Corporate
                // EasyCabs one; by this point the rating has already been sent or queued.
                LanbeBexLogger.getInstance().getLog().info("Signature not drawn");
                Toast.makeText(mContext, R.string.signature_pad_empty, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Called from both rating callbacks. It records that the rating has answered and, only if a
     * signature upload succeeded first, runs the cash check once, clearing cashCheckPending so it
     * cannot run again.
     */
    private void onRatingResponseReceived() {
        ratingResponseReceived = true;
        if (cashCheckPending) {
            cashCheckPending = false;
            if (sessionManager.getIsCashYN()) {
                showAmount(sessionManager.getIsCash());
            } else {
                resetScreen();
            }
        }
    }

    /**
     * Last step of an online submit. It clears the cash values so the next duty starts without
     * them, finishes the duty through userAction, and drops the stored signature and every
     * RatingPrefrences key. userAction is set at the start of submitSignature, before any path
     * that reaches here.
     */
    private void resetScreen() {
        sessionManager.setIsCashYN(false);
        sessionManager.setIsCash(null);
        userAction.updateAppStatus();
        userAction.updateSharedPreferences();
        userAction.setEventBus(mEventBus);
        userAction.updateScreen();
        mLanbeBexFactory.getPreferences().edit().putString("guest_signature", null).apply();
        try {
            // Reads the preferences through mContext, which is set in onAttach.
            sharedpreferences = mContext.getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
            sharedpreferences.edit().clear().apply();

        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        String encodedSignature = mLanbeBexFactory.getPreferences().getString("guest_signature", null);

        if (encodedSignature != null && encodedSignature.length() > 0 && mSignaturePad.getVisibility() == View.VISIBLE) {
            try {
                // An IOException from decoding is only printed. Since decoding comes first,
                // neither the drawn flag nor the pad changes.
                byte[] bytesSignature = com.lanbebex.carzonrent.util.Base64.decode(encodedSignature.getBytes());

                sharedpreferences = getActivity().getSharedPreferences(Rating_Prefrences, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean(is_SignatureDrawn, true);
                editor.apply();

                mSignaturePad.setImageBitmap(BitmapFactory.decodeByteArray(bytesSignature, 0, bytesSignature.length));

                mSignaturePad.setTag(1);
                click_text.setVisibility(View.GONE);
                checkSignaturelayout.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (mEventBus == null) {
            // getDefault returns the process-wide bus. The same bus is handed to userAction
            // through setEventBus when a duty is finished.
            mEventBus = EventBus.getDefault();
        }

        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        if (mEventBus != null) {
            // Paired with the registration in onResume, so onEvent runs only while this screen is
            // resumed.
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initializeProgressDialog() {
        // Builds the dialog only once and needs mContext, so it works only after onAttach.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Receives the {@link FragmentTransactionModel} event and removes this screen.
     *
     * @param mFragmentTransactionModel to update the screen
     */
    @Subscribe
    public void onEvent(FragmentTransactionModel mFragmentTransactionModel) {

        LanbeBexLogger.getInstance().getLog().info("FinalScreenAction::updateScreen::Collecting Event");

        // Null events are dropped, and isAdded guards resetFragment, which needs the host
        // activity.
        if (mFragmentTransactionModel == null) {
            return;
        }

        if (isAdded()) {
                resetFragment(mFragmentTransactionModel);
        }
    }

    /**
     * Removes whatever fragment occupies frame_container, which need not be this one, then has the
     * activity reset after the duty and makes the views hidden during the bill visible again.
     * frame_Layout and frame_layout differ only in case and are separate ids. Nothing happens if
     * the container is empty.
     */
    private void resetFragment(FragmentTransactionModel mFragmentTransactionModel) {
        Fragment currentFragment = mContext.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        if (currentFragment != null) {
            LanbeBexLogger.getInstance().getLog().info("FinalScreenAction::updateScreen::success");
            final FragmentTransaction mTransaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            mTransaction.remove(currentFragment).commit();
            mContext.resetAppAfterDutyCompletion(mAcceptedDuty);
            getActivity().findViewById(R.id.frame_Layout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
        }

    }

}
