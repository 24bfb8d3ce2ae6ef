/*
 * Binds a driver's accepted duties into a RecyclerView of duty cards, a "no duty" row and an
 * availability alert row, and runs the network flows those rows start. The row kind comes from the
 * list: an empty list or a disabled adapter gives the empty row, and when enabled a null entry
 * gives the alert card while SME duties use a second card layout. Starting a duty fetches vehicle
 * quality checks, shows QualityQuestionsFragment, and only sends the DriverStart status update
 * once a VehicleQualityEvent reaches this adapter on the default EventBus, with QualityDialogEvent
 * posts bracketing that request. The host Activity is cast to CorMainActivity or
 * FutureDutyActivity according to isFromCorMainActivity, so the adapter must be built by the
 * matching screen. The alert row also opens a weekly attendance dialog whose checkbox callback
 * fills the date list that is later submitted.
 */
package com.lanbebex.carzonrent.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.AlertDialogFactory;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.RequestHandler.CustomVolley;
import com.lanbebex.carzonrent.RequestHandler.VolleyTaskListener;
import com.lanbebex.carzonrent.activity.CorMainActivity;
import com.lanbebex.carzonrent.activity.FutureDutyActivity;
import com.lanbebex.carzonrent.event.QualityDialogEvent;
import com.lanbebex.carzonrent.event.VehicleQualityEvent;
import com.lanbebex.carzonrent.fragment.QualityQuestionsFragment;
import com.lanbebex.carzonrent.listener.DialogCallbackListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.listener.UserAction;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.AcknowledgeMessage;
import com.lanbebex.carzonrent.model.DowloadPagingBoardResponse;
import com.lanbebex.carzonrent.model.MarkWeekAttendanceReq;
import com.lanbebex.carzonrent.model.MarkWeekAttendanceRes;
import com.lanbebex.carzonrent.model.MarkWeekAttendenceModel;
import com.lanbebex.carzonrent.model.MarkedWeekDateListResponse;
import com.lanbebex.carzonrent.model.UpdateDutyStatusResponseModel;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.useraction.DriverStartAction;
import com.lanbebex.carzonrent.util.Constants;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.lanbebex.carzonrent.util.CustomDialog;
import com.lanbebex.carzonrent.util.RentMeterEnums;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AcceptedDutyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MarkAttendenceAdapter.CheckBoxInterface {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; ordinary
     * duties use the base type 0, so these values must stay distinct from 0 and from each other.
     */
    private static final int EMPTY_VIEW = 10;
    private static final int ALERT_VIEW = 20;
    private static final int SME_ALERT_VIEW = 30;
    /**
     * Highest adapter position animated so far; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastPosition = -1;
    private ProgressDialog mProgressDialog;
    private Activity mContext;
    /**
     * Backing list shared with the host screen; null entries stand for the alert card rather than
     * a duty.
     */
    private List<AcceptedDuty> mAcceptedDutyList;
    private final LanbeBexFactory mLanbeBexFactory;
    /**
     * Read once from preferences at construction, so a change of login type needs a new adapter
     * before the card buttons change.
     */
    private final boolean isVendorUser;
    private boolean isVendorCanDeallocate;
    /**
     * When false every row is rendered as the empty "No duty found" view, whatever the list holds.
     */
    private boolean mIsEnabled;
    /**
     * True when built for today's duties on CorMainActivity; this flag picks which Activity type
     * mContext is cast to in every click handler.
     */
    private final boolean isFromCorMainActivity;
    /**
     * Bus handed to DriverStartAction after a successful start; distinct from
     * EventBus.getDefault(), which this adapter registers on and posts QualityDialogEvent to.
     */
    private EventBus mEventBus;
    /**
     * Duty rebuilt from the last accepted VehicleQualityEvent; the retry callback below reads it,
     * so it must be set before that dialog can do anything.
     */
    private AcceptedDuty mAcceptedDuty;
    private SessionManager mSessionManager;
    private AlertDialog dialog = null;
    /**
     * The first two decide which availability buttons the alert card shows when other rows exist;
     * the last two grey out those buttons on the future-duty screen.
     */
    private boolean showTodayAlertBtn, showTomorrowAlertBtn, is_today_enabled, is_tomorrow_enabled;
    /**
     * Dates already marked by the server, filled by getMarkedWeekDateAPI and passed to
     * MarkAttendenceAdapter so existing marks can be shown.
     */
    private ArrayList<String> markedWeekDateList;
    /**
     * Request rows rebuilt on every checkbox callback; whatever it holds when "mark available" is
     * pressed is what gets sent.
     */
    ArrayList<MarkWeekAttendanceReq.AttendanceDateList> attendanceDateList;
    private ArrayList<MarkWeekAttendenceModel> markAttendenceDateList;
    private ArrayList<String> markedAttendenceArrayList;
    MarkWeekAttendanceRes markWeekAttendanceRes;
    MarkWeekAttendanceReq markWeekAttendanceReq;
    /**
     * Retry handler for the "Driver start error" dialog: the entered reading is checked as an
     * integer and, if a duty is held, the DriverStart request is sent again.
     */
    private DialogCallbackListener onSubmitEntered = new DialogCallbackListener() {
        @Override
        public void onSuccess(String currentKM) {
            try {
                // Round-tripping through int rejects non-numeric input; for example "00120" is
                // resent as "120", while "12a" ends in the invalid-amount toast.
                int y = Integer.parseInt(currentKM);
                if (mAcceptedDuty != null) {
                    LanbeBexLogger.getInstance().getLog().info("Accepted Duty::" + String.valueOf(mAcceptedDuty));
                    passengerEvent(String.valueOf(y), mAcceptedDuty);
                }
            } catch (NumberFormatException e) {
                Toast.makeText(mContext, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void odometerReading() {

        }

        @Override
        public void onCancel() {

        }

    };
    /**
     * Scratch dates reused by the attendance dialog's day loop; they hold the values from the
     * latest time that dialog was built.
     */
    LocalDate today = null;
    LocalDate nextDay = null;

    /**
     * haveTodayData/haveTomorrowData pick the alert buttons, isTodayC/isTomorrowC grey them on the
     * future-duty screen, and isFromTodayDuties picks the host Activity type.
     */
    public AcceptedDutyListAdapter(Activity context, List<AcceptedDuty> items, boolean isEnabled, boolean isFromTodayDuties, EventBus eventBus,
                                   boolean haveTodayData, boolean haveTomorrowData, boolean isTodayC, boolean isTomorrowC) {
        // The Application object must be a LanbeBexFactory; it supplies preferences, Retrofit
        // clients and event tracking for every request here.
        mLanbeBexFactory = (LanbeBexFactory) context.getApplication();
        LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::Constructor::acceptDutyList::" + items);
        mAcceptedDutyList = items;
        mContext = context;
        isVendorUser = mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false);
        isVendorCanDeallocate = mLanbeBexFactory.getPreferences().getBoolean("deallocationYN", false);
        mIsEnabled = isEnabled;
        isFromCorMainActivity = isFromTodayDuties;
        mEventBus = eventBus;
        this.showTomorrowAlertBtn = haveTomorrowData;
        this.showTodayAlertBtn = haveTodayData;
        // Registration lets the @Subscribe onEvent method receive VehicleQualityEvent, which is
        // what continues the start-duty flow after the quality questions.
        EventBus.getDefault().register(this);
        mSessionManager = SessionManager.getInstance(mContext);
        this.is_today_enabled = isTodayC;
        this.is_tomorrow_enabled = isTomorrowC;
        Log.d("LLLLLLLLL", "AcceptedDutyListAdapter: " + isTodayC + " " + isTomorrowC);

        // Builds the shared progress dialog up front; dismissProgress relies on it and tolerates
        // failures when dismissing it.
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
    }

    /**
     * Lazily creates the non-cancelable shared dialog; the null check keeps repeated calls from
     * replacing an existing instance.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Getting result...");
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Maps each view-type code to a layout; SME duties and normal duties both use DutyViewHolder,
     * so both layouts must contain the same view ids, although customerPkg and paymentMode may be
     * absent and are null-checked later.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Single placeholder row shown when the list is empty or the adapter is disabled.
        if (viewType == EMPTY_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_data_found, parent, false);
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onCreateViewHolder::NO Duty Slip found");
            return new EmptyViewHolder(v);

        } else if (viewType == ALERT_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.alert_card, parent, false);
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onCreateViewHolder::Showing alert view");
            return new AlertViewHolder(v);

        } else if (viewType == SME_ALERT_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.duty_card2, parent, false);
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onCreateViewHolder::Duty Slips found");
            return new DutyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.duty_card, parent, false);
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onCreateViewHolder::Duty Slips found");
            return new DutyViewHolder(v);
        }


    }

    /**
     * Dispatches on the holder's concrete class rather than on the view type, so each branch must
     * match the holder that onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {
        if (holder instanceof DutyViewHolder) {
            // Only reached for duty rows, so the entry at this position is non-null by the
            // getItemViewType rules.
            final AcceptedDuty acceptedDuty = mAcceptedDutyList.get(position);
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onBindViewHolder::DutyViewHolder");
            // Hint appended to the payment line: ride PIN by default, sign-in when the PIN can be
            // skipped, and nothing for EasyCabs bookings, which checks last and so wins over the
            // other two.
            String acceptDuty = mContext.getResources().getString(R.string.enter_ride_pin_at_duty_end);
            if (acceptedDuty.canIgnoreRidePIN()) {
                acceptDuty = mContext.getResources().getString(R.string.sign_in_end);
            }

            if (acceptedDuty.getEasyCabsBooking()) {
                acceptDuty = "";
            }

            DutyViewHolder dotyViewHolder = (DutyViewHolder) holder;

            // Leading space separates the booking id from the label printed before it in the
            // layout.
            String bookingId = " " + acceptedDuty.getBookingId();
            dotyViewHolder.dutySlipNo.setText(bookingId);
            // When the duty-type text contains the customer's number (shorter than 12 characters),
            // only that substring becomes a dial link; otherwise the text is set plain.
            if (acceptedDuty.getDutyType().contains(acceptedDuty.getMobileNum()) && acceptedDuty.getMobileNum().length() < 12) {
                // Create a new SpannableString with multiple clickable parts
                SpannableString spannableString = new SpannableString(acceptedDuty.getDutyType());

                // Set click listeners for each clickable part
                ClickableSpan clickableSpan1 = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Handle the click event for the mobile number
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + acceptedDuty.getMobileNum()));
                        mContext.startActivity(intent);
                    }
                };

                // Set the clickable parts in the SpannableString

                int startIndex1 = acceptedDuty.getDutyType().indexOf(acceptedDuty.getMobileNum());
                // Span covers the first occurrence of the number; for example a 10-digit number
                // starting at index 6 gives the range 6 to 16.
                int endIndex1 = startIndex1 + acceptedDuty.getMobileNum().length();
                spannableString.setSpan(clickableSpan1, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Set a different color for each clickable part
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#093acc")), startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                // Setting a LinkMovementMethod is what makes the ClickableSpan receive taps;
                // without it the number is only coloured.
                dotyViewHolder.dutyType.setText(spannableString);
                dotyViewHolder.dutyType.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                dotyViewHolder.dutyType.setText(acceptedDuty.getDutyType());

            }
            dotyViewHolder.pickupDateTime.setText(acceptedDuty.getPickupDate());
            dotyViewHolder.dropOffDateTime.setText(acceptedDuty.getDropOffDate());
            // Keeps only the text before the first "(", so "Guest (Client)" shows "Guest "; a name
            // without "(" is shown whole.
            String guestName = acceptedDuty.getGuestName();
            try {
                guestName = guestName.split("\\(")[0];
                dotyViewHolder.name.setText(guestName);
            } catch (Exception e) {
                e.printStackTrace();
                LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onBindViewHolder::DutyViewHolder guestName error: " + e.getLocalizedMessage() + " " + e.getMessage());
                dotyViewHolder.name.setText(guestName);
            }
            dotyViewHolder.address.setText(acceptedDuty.getPickupAddress());
            // Remarks block and its divider appear only for a non-blank remark, and both are
            // hidden again otherwise because recycled holders keep old visibility.
            if (acceptedDuty.getRemarks() != null && !"".equals(acceptedDuty.getRemarks().trim())) {
                dotyViewHolder.remarkLayout.setVisibility(View.VISIBLE);
                dotyViewHolder.lastLine.setVisibility(View.VISIBLE);
                dotyViewHolder.remarks.setText(acceptedDuty.getRemarks());
            } else {
                dotyViewHolder.remarkLayout.setVisibility(View.GONE);
                dotyViewHolder.lastLine.setVisibility(View.GONE);
            }

            // customerPkg may be missing from one of the two card layouts, hence the null check.
            if (dotyViewHolder.customerPkg != null) {
                dotyViewHolder.customerPkg.setText(acceptedDuty.getOriginalPackageDetails());
            }

            // A duty to resume shows its action buttons on CorMainActivity, where the button
            // resumes it, and an in-progress marker on other screens.
            if ("RESUME".equalsIgnoreCase(acceptedDuty.getDutyState())) {
                if (mContext instanceof CorMainActivity) {
                    dotyViewHolder.dutyInProgress.setVisibility(View.GONE);
                    dotyViewHolder.dutyActionButtons.setVisibility(View.VISIBLE);
                } else {
                    dotyViewHolder.dutyInProgress.setVisibility(View.VISIBLE);
                    dotyViewHolder.dutyActionButtons.setVisibility(View.GONE);
                }
            } else {
                dotyViewHolder.dutyInProgress.setVisibility(View.GONE);
                dotyViewHolder.dutyActionButtons.setVisibility(View.VISIBLE);
            }


            // Non-vendor drivers see the reassign button only as "Confirm Duty" when the duty
            // allows confirming; vendors always see it and use it to allocate.
            if (!isVendorUser) {
                if (acceptedDuty.isCanConfirmDutyYN()) {
                    dotyViewHolder.reassign.setText("Confirm Duty");
                    dotyViewHolder.reassign.setVisibility(View.VISIBLE);
                } else {
                    dotyViewHolder.reassign.setVisibility(View.GONE);
                }
            } else {
                dotyViewHolder.reassign.setVisibility(View.VISIBLE);
                // Vendors get the reject button only on the SaaS variant or when the
                // deallocationYN preference allows it.
                if (!LanbeBexUtility.isSaasVarient() && !isVendorCanDeallocate) {
                    dotyViewHolder.reject.setVisibility(View.GONE);
                } else {
                    dotyViewHolder.reject.setVisibility(View.VISIBLE);
                }
            }


            // SME clients get a tinted card; if reading the flag throws a NullPointerException the
            // card falls back to white.
            try {
                if (acceptedDuty.getSMEClientYN()) {
                    dotyViewHolder.cv.setCardBackgroundColor(ContextCompat
                            .getColor(mContext, R.color.light_sme));
                } else {
                    dotyViewHolder.cv.setCardBackgroundColor(ContextCompat
                            .getColor(mContext, R.color.white));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                dotyViewHolder.cv.setCardBackgroundColor(ContextCompat
                        .getColor(mContext, R.color.white));
            }

            // Show prepaid amount
            if (dotyViewHolder.paymentMode != null) {
                // Builds the payment line: "Ca" (any case) means cash, anything else non-cash; for
                // example cash with prepaid 200 on a ride-PIN duty gives the cash label, the
                // ride-PIN hint and " Already Paid : 200".
                String mStPaymentMode;
                if ("Ca".equalsIgnoreCase(acceptedDuty.getPaymentMode())) {
                    if (acceptedDuty.getPrepaidAmount() > 0) {
                        mStPaymentMode = mContext.getResources().getString(R.string.cash) + acceptDuty + " Already Paid : " + acceptedDuty.getPrepaidAmount();
                    } else {
                        mStPaymentMode = mContext.getResources().getString(R.string.cash) + acceptDuty;
                    }
                } else {
                    if (acceptedDuty.getPrepaidAmount() > 0) {
                        mStPaymentMode = mContext.getResources().getString(R.string.no_cash) + acceptDuty + " Already Paid : " + acceptedDuty.getPrepaidAmount();
                    } else {
                        mStPaymentMode = mContext.getResources().getString(R.string.no_cash) + acceptDuty;
                    }
                }
                dotyViewHolder.paymentMode.setText(mStPaymentMode);
            }

            // On today's screen the reject button doubles as the main action, labelled Reject,
            // Resume or Start from the duty state, with a null state treated as Start.
            if (isFromCorMainActivity) {
                LanbeBexLogger.getInstance().getLog().info("@@@Accepted Duty@@@@@@::" + acceptedDuty);
                String acceptedDutyState = acceptedDuty.getDutyState() != null ? acceptedDuty.getDutyState() : "";
                switch (acceptedDutyState) {
                    case "REJECT":
                        LanbeBexLogger.getInstance().getLog().info("@@@Accepted Duty@@@@@@::REJECT");
                        dotyViewHolder.reject.setText(R.string.reject_duty);
                        break;
                    case "RESUME":
                        dotyViewHolder.reject.setText(R.string.resume_duty);
                        LanbeBexLogger.getInstance().getLog().info("@@@Accepted Duty@@@@@@::RESUME");
                        break;
                    default:
                        dotyViewHolder.reject.setText(R.string.start_duty);
                        LanbeBexLogger.getInstance().getLog().info("@@@Accepted Duty@@@@@@::START");

                }
            }


            // The click handler repeats the label switch so the action always matches the text
            // shown; on the future-duty screen it always rejects through FutureDutyActivity.
            dotyViewHolder.reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFromCorMainActivity) {
                        switch (acceptedDuty.getDutyState() != null ? acceptedDuty.getDutyState() : "") {
                            case "REJECT":
                                mLanbeBexFactory.trackEvent("Accept Tab", "Action", "Duty Reject");
                                ((CorMainActivity) mContext).rejectDuty(acceptedDuty);
                                break;
                            case "RESUME":
                                // Resume asks for confirmation first; Start goes through the
                                // vehicle quality check flow and does not start the duty directly.
                                mLanbeBexFactory.trackEvent("Accept Tab", "Action", "Resume Positive");
                                confirmResume(acceptedDuty);
                                break;
                            default:
                                mLanbeBexFactory.trackEvent("Accept Tab", "Action", "Start Positive");
                                confirmStart(acceptedDuty);
                                break;
                        }

                    } else {
                        ((FutureDutyActivity) mContext).rejectDuty(acceptedDuty);
                    }
                }

            });


            // Confirming re-checks the flag at click time; vendors allocate through
            // FutureDutyActivity, which must be the host in that case.
            dotyViewHolder.reassign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isVendorUser) {
                        if (acceptedDuty.isCanConfirmDutyYN()) {
                            confirmDuty(acceptedDuty);
                        }
                    } else {
                        ((FutureDutyActivity) mContext).allocateDuty(acceptedDuty);
                    }
                }
            });
            // Shows guest, client and flight details in a popup; the download button fetches the
            // same paging board as a PDF.
            dotyViewHolder.viewPagingData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPagingDataPopup(mContext, acceptedDuty.getOriginalGuestName(),
                            acceptedDuty.getOriginalClientName(), acceptedDuty.getFlightNo());
                }
            });
            dotyViewHolder.viewPagingDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadPagingBoard(acceptedDuty.getBookingId());
                }
            });

            // Animation only triggers for positions beyond those already animated.
            setAnimation(dotyViewHolder.cv, position);


        } else if (holder instanceof EmptyViewHolder) {
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onBindViewHolder::EmptyViewHolder");
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // The placeholder text is fixed here rather than taken from the layout.
            emptyViewHolder.errorMessageDisplay.setText("No duty found");

        } else if (holder instanceof AlertViewHolder) {
            LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onBindViewHolder::AlertViewHolder");
            AlertViewHolder alertViewHolder = (AlertViewHolder) holder;
            // The alert card is the only entry (a null row), so no duties are listed: all three
            // buttons show, and on the future-duty screen the buttons flagged at construction are
            // disabled and greyed.
            if (mAcceptedDutyList.size() == 1) {
                Log.d("TTTTTTTTTTTT", "onBindViewHolder: calling ");
                alertViewHolder.needDuty.setText("Need duties");
                alertViewHolder.availToday.setVisibility(View.VISIBLE);
                alertViewHolder.availTomorrow.setVisibility(View.VISIBLE);
                alertViewHolder.notavailTomorrow.setVisibility(View.VISIBLE);
                Log.d("KKKKKKKKKK", "onBindViewHolder: calling " + mSessionManager.getCarID());
                if (is_today_enabled && !isFromCorMainActivity) {
                    alertViewHolder.availToday.setEnabled(false);
                    Log.d("LLLLLL", "onBindViewHolder: LLLL 1 Calling");
                    alertViewHolder.availToday.setBackgroundColor(Color.parseColor("#C1C1C1"));
                    Log.d("TTTTTTTTT", "onBindViewHolder: 1 calling");
                }
                if (is_tomorrow_enabled && !isFromCorMainActivity) {
                    alertViewHolder.availTomorrow.setEnabled(false);
                    Log.d("LLLLLL", "onBindViewHolder: LLLL 2 Calling");
                    alertViewHolder.availTomorrow.setBackgroundColor(Color.parseColor("#C1C1C1"));
                    Log.d("TTTTTTTTT", "onBindViewHolder: 2 calling");
                }


            } else {
                // With duties present, button visibility follows the flags last set by the
                // constructor or notifyDataSetChanged(boolean, boolean); if neither flag is set
                // the tomorrow-only variant is used.
                if (showTodayAlertBtn && showTomorrowAlertBtn) {
                    alertViewHolder.needDuty.setText("Need duties");
                    alertViewHolder.availToday.setVisibility(View.VISIBLE);
                    alertViewHolder.availTomorrow.setVisibility(View.VISIBLE);
                    alertViewHolder.notavailTomorrow.setVisibility(View.VISIBLE);
                } else if (showTodayAlertBtn) {
                    alertViewHolder.needDuty.setText("Need today duties");
                    alertViewHolder.availToday.setVisibility(View.VISIBLE);
                    alertViewHolder.availTomorrow.setVisibility(View.GONE);
                    alertViewHolder.notavailTomorrow.setVisibility(View.GONE);
                    Log.d("TTTTTTTTTT", "onBindViewHolder: 2 ");
                } else {
                    alertViewHolder.needDuty.setText("Need tomorrow duties");
                    alertViewHolder.availToday.setVisibility(View.GONE);
                    alertViewHolder.availTomorrow.setVisibility(View.VISIBLE);
                    alertViewHolder.notavailTomorrow.setVisibility(View.VISIBLE);
                    Log.d("TTTTTTTTTTTTT", "onBindViewHolder: 3 ");
                }
            }

            // The "not available" notice shows only on today's screen and only while the host
            // activity reports the driver unavailable.
            if (isFromCorMainActivity) {
                if (((CorMainActivity) mContext).isAvailable()) {
                    alertViewHolder.availableText.setVisibility(View.GONE);
                } else {
                    alertViewHolder.availableText.setVisibility(View.VISIBLE);
                }
            } else {
                alertViewHolder.availableText.setVisibility(View.GONE);
            }


            // Marks the driver available for tomorrow: on today's screen it hides the notice and
            // refreshes page 2; on the future-duty screen it also disables the button and records
            // the choice in the session so it stays greyed.
            alertViewHolder.availTomorrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shared static status read elsewhere when future duties are fetched; each
                    // button sets it before triggering the refresh.
                    Constants.CheckAvailibilty = "Available";
                    if (isFromCorMainActivity) {
                        alertViewHolder.availableText.setVisibility(View.GONE);
                        ((CorMainActivity) mContext).setCurrentPage(2);
                        ((CorMainActivity) mContext).getFutureDuties(false, null);
                    } else {
                        Log.d("HGHGHGHG", "onClick: " + mSessionManager.getCarID());
                        alertViewHolder.availTomorrow.setEnabled(false);
                        mSessionManager.setTomorrowEnableDisable(false);
                        alertViewHolder.availTomorrow.setBackgroundColor(Color.parseColor("#C1C1C1"));
                        ((FutureDutyActivity) mContext).setCurrentPage(2);
                        // Saved before getFutureDuties so the refresh sees which day was chosen.
                        mSessionManager.setAvailability("Tomorrow");
                        ((FutureDutyActivity) mContext).getFutureDuties(false, null);

                    }
                }
            });


            // Same as the tomorrow button but for page 1 and "Today", with its own session enable
            // flag.
            alertViewHolder.availToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constants.CheckAvailibilty = "Available";
                    Log.d("TTTTTTTTTT", "onBindViewHolder: 4 ");
                    if (isFromCorMainActivity) {
                        alertViewHolder.availableText.setVisibility(View.GONE);
                        ((CorMainActivity) mContext).setCurrentPage(1);
                        ((CorMainActivity) mContext).getFutureDuties(false, null);
                    } else {
                        alertViewHolder.availToday.setEnabled(false);
                        mSessionManager.setEnableDisable(false);
                        alertViewHolder.availToday.setBackgroundColor(Color.parseColor("#C1C1C1"));
                        ((FutureDutyActivity) mContext).setCurrentPage(1);
                        mSessionManager.setAvailability("Today");
                        ((FutureDutyActivity) mContext).getFutureDuties(false, null);
                    }
                }
            });

            // Not available tomorrow: records "Tomorrow" as the day, then asks for a reason; each
            // reason sets the shared status, refreshes page 2 and closes the dialog.
            alertViewHolder.notavailTomorrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSessionManager.setAvailability("Tomorrow");
                    Log.d("LPLPLP", "onClick: 33 " + mSessionManager.getAvailability());
                    // A fresh dialog is built on every tap, so the listeners below always capture
                    // the current holder.
                    final Dialog dialog = new Dialog(mContext);
                    dialog.setContentView(R.layout.alert_notavailable_tomorrow);

                    Button onLeave = (Button) dialog.findViewById(R.id.onLeave);
                    Button paymentIssue = (Button) dialog.findViewById(R.id.paymentIssue);
                    Button outstation = (Button) dialog.findViewById(R.id.outstation);

                    onLeave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.CheckAvailibilty = "On Leave";
                            if (isFromCorMainActivity) {
                                alertViewHolder.availableText.setVisibility(View.GONE);
                                ((CorMainActivity) mContext).setCurrentPage(2);
                                ((CorMainActivity) mContext).getFutureDuties(false, null);
                            } else {
                                ((FutureDutyActivity) mContext).setCurrentPage(2);
                                ((FutureDutyActivity) mContext).getFutureDuties(false, null);
                            }
                            dialog.dismiss();
                        }
                    });

                    outstation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.CheckAvailibilty = "Outstation";
                            if (isFromCorMainActivity) {
                                alertViewHolder.availableText.setVisibility(View.GONE);
                                ((CorMainActivity) mContext).setCurrentPage(2);
                                ((CorMainActivity) mContext).getFutureDuties(false, null);
                            } else {
                                ((FutureDutyActivity) mContext).setCurrentPage(2);
                                ((FutureDutyActivity) mContext).getFutureDuties(false, null);
                            }
                            dialog.dismiss();
                        }
                    });

                    paymentIssue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Constants.CheckAvailibilty = "Payment Issue";
                            if (isFromCorMainActivity) {
                                alertViewHolder.availableText.setVisibility(View.GONE);
                                ((CorMainActivity) mContext).setCurrentPage(2);
                                ((CorMainActivity) mContext).getFutureDuties(false, null);
                            } else {
                                ((FutureDutyActivity) mContext).setCurrentPage(2);
                                ((FutureDutyActivity) mContext).getFutureDuties(false, null);
                            }
                            dialog.dismiss();
                        }
                    });


                    dialog.show();

                }
            });


            // Starts the weekly attendance flow by first loading dates already marked, which then
            // opens the selection dialog.
            alertViewHolder.markWeekAttendence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mProgressDialog == null) {
                        initializeProgressDialog();
                    }
                    getMarkedWeekDateAPI();
                }
            });
        }
    }

    /**
     * Slides a card in once per new highest position; for example after positions 0 to 4 are
     * bound, rebinding 2 does not animate but binding 5 does.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::onAttachedToRecyclerView");
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Never returns 0, so an empty list still yields one row that getItemViewType turns into the
     * empty view.
     */
    @Override
    public int getItemCount() {
        return mAcceptedDutyList.size() > 0 ? mAcceptedDutyList.size() : 1;
    }


    /**
     * With the list empty, position 0 is the placeholder row; when the adapter is disabled every
     * position is the placeholder, one per entry.
     */
    @Override
    public int getItemViewType(int position) {
        if (mAcceptedDutyList.size() != 0 && mIsEnabled) {
            // Null entries mark where the alert card goes.
            if (mAcceptedDutyList.get(position) == null) {
                return ALERT_VIEW;
            }
            if (mAcceptedDutyList.get(position).getSMEClientYN()) {
                return SME_ALERT_VIEW;
            } else {
                // Resolves to 0, the plain duty_card layout.
                return super.getItemViewType(position);
            }
        } else {
            return EMPTY_VIEW;
        }
    }

    /**
     * Holds the views of both duty card layouts; ids missing from a layout leave the matching
     * field null.
     */
    public class DutyViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView dutySlipNo;
        TextView dutyType;
        TextView pickupDateTime;
        TextView dropOffDateTime;
        TextView name;
        TextView paymentMode;
        TextView address;
        TextView customerPkg;
        TextView reassign;
        TextView viewPagingData, viewPagingDownload;
        TextView reject;
        TextView remarks;
        View dutyInProgress;
        View remarkLayout;
        View dutyActionButtons;
        View lastLine;

        /**
         * Looks up every view once so binding only sets values on recycled holders.
         */
        DutyViewHolder(View itemView) {
            super(itemView);
            LanbeBexLogger.getInstance().getLog().info("DutyViewHolder::DutyViewHolder");
            cv = (CardView) itemView.findViewById(R.id.cv);
            dutySlipNo = (TextView) itemView.findViewById(R.id.tx_list_DutySlipNo);
            dutyType = (TextView) itemView.findViewById(R.id.dutySlipNumberText);
            pickupDateTime = (TextView) itemView.findViewById(R.id.pickUpDateTimeText);
            dropOffDateTime = (TextView) itemView.findViewById(R.id.tx_list_DDateTime);
            name = (TextView) itemView.findViewById(R.id.tx_list_PName);
            paymentMode = (TextView) itemView.findViewById(R.id.txt_list_PaymentMode);
            address = (TextView) itemView.findViewById(R.id.tx_list_PAddress);
            customerPkg = (TextView) itemView.findViewById(R.id.txt_list_CustPkg);
            reassign = (TextView) itemView.findViewById(R.id.reassign);
            viewPagingData = (TextView) itemView.findViewById(R.id.viewPagingData);
            viewPagingDownload = (TextView) itemView.findViewById(R.id.viewPagingDownload);
            reject = (TextView) itemView.findViewById(R.id.reject);
            remarks = (TextView) itemView.findViewById(R.id.remarks);
            dutyInProgress = itemView.findViewById(R.id.dutyInProgress);
            remarkLayout = itemView.findViewById(R.id.remarkLayout);
            dutyActionButtons = itemView.findViewById(R.id.dutyActionButtons);
            lastLine = itemView.findViewById(R.id.lastLine);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView errorMessageDisplay;

        EmptyViewHolder(View itemView) {
            super(itemView);
            LanbeBexLogger.getInstance().getLog().info("EmptyViewHolder::EmptyViewHolder");
            errorMessageDisplay = (TextView) itemView.findViewById(R.id.error_message_display);
        }
    }

    /**
     * Availability card with today/tomorrow/not-available buttons, the weekly attendance button
     * and the availability notice.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView needDuty, availableText;
        Button availToday, availTomorrow, notavailTomorrow, markWeekAttendence;

        AlertViewHolder(View itemView) {
            super(itemView);
            LanbeBexLogger.getInstance().getLog().info("EmptyViewHolder::EmptyViewHolder");
            cv = (CardView) itemView.findViewById(R.id.alert_card);
            needDuty = (TextView) itemView.findViewById(R.id.needDuty);
            availableText = (TextView) itemView.findViewById(R.id.availableText);
            availToday = (Button) itemView.findViewById(R.id.availToday);
            markWeekAttendence = (Button) itemView.findViewById(R.id.markForWeek);
            availTomorrow = (Button) itemView.findViewById(R.id.availTomorrow);
            notavailTomorrow = (Button) itemView.findViewById(R.id.notavailTomorrow);

        }
    }

    /**
     * Asks before resuming; on Yes it reminds the driver about signature or ride PIN, saves the
     * booking id and the duty as JSON under "running_duty", then hands the duty to
     * CorMainActivity.resumeDuty.
     */
    private void confirmResume(AcceptedDuty duty) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.resume_trip_sure))
                .setCancelable(true);

        builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                LanbeBexLogger.getInstance().getLog().info("Confirm Resume YES has been pressed for booking ID: " + duty.getBookingId());
                mLanbeBexFactory.trackEvent("Accept Tab", "Resume Action", "Positive");
                boolean isIgnoreRidePIN = duty.canIgnoreRidePIN();
                if (isIgnoreRidePIN) {
                    Toast.makeText(mContext, R.string.ask_passenger_to_sign, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.ask_passenger_for_ride_pin, Toast.LENGTH_SHORT).show();
                }

                ((LanbeBexFactory) mContext.getApplication()).getPreferences().edit().putString("cor_duty_slip", duty.getBookingId()).apply();
                // Serialised so the running duty can be restored from preferences later.
                String mJsonAcceptedDuty = new Gson().toJson(duty);
                ((LanbeBexFactory) mContext.getApplication()).getPreferences().edit().putString("running_duty", mJsonAcceptedDuty).apply();
                // Dismissed before resumeDuty so the dialog is not left over the screen that
                // resumeDuty may open.
                dialog.dismiss();
                ((CorMainActivity) mContext).resumeDuty(duty);

            }
        });


        // No only tracks the choice; a cancelable builder closes the dialog on its own.
        builder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                LanbeBexLogger.getInstance().getLog().info("Confirm Resume NO has been pressed for booking ID: " + duty.getBookingId());
                mLanbeBexFactory.trackEvent("Accept Tab", "Resume Action", "Negative");
            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the DriverStart status update with the given reading, device id and current location
     * (null latitude and longitude when no fix) and, on success, applies DriverStartAction to the
     * main screen.
     */
    private void passengerEvent(String currentKM, final AcceptedDuty acceptedDuty) {
        LanbeBexLogger.getInstance().getLog().info("Accepted Duty::" + acceptedDuty);
        // Tells listeners a blocking quality dialog state is active; every completion path below
        // posts false to end it.
        EventBus.getDefault().post(new QualityDialogEvent(true));
        String deviceId = mLanbeBexFactory.getPreferences().getString("device_id", "");
        boolean mIsOfflineDuty = acceptedDuty.isOfflineDuty();
        Location location;
        location = LanbeBexUtility.getLocation(mLanbeBexFactory, null);
        String json = LanbeBexUtility.getJsonRequestForUpdateDutyStatus("DriverStart", deviceId, acceptedDuty.getBookingId(),
                String.valueOf(currentKM), location == null ? null : location.getLatitude(), location == null
                        ? null : location.getLongitude(), 0L, "1.0.0.24", mIsOfflineDuty, null);

        // No request is sent when the JSON helper returns null.
        if (json != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            Call<UpdateDutyStatusResponseModel> call = mLanbeBexFactory.getRetrofitClientForGson()
                    .create(RestApi.class).updateDutyStatus(body);
            LanbeBexLogger.getInstance().getLog().info("Passenger Event: "
                    + RentMeterEnums.PassengerState.DRIVER_START.name());
            call.enqueue(new Callback<UpdateDutyStatusResponseModel>() {
                @Override
                public void onResponse(Call<UpdateDutyStatusResponseModel> call,
                                       Response<UpdateDutyStatusResponseModel> response) {

                    // Three outcomes: success with isSuccess, a server-declared failure, or no
                    // usable body; only the first changes app state.
                    if (response.isSuccessful() && (response.body() != null)) {

                        LanbeBexLogger.getInstance().getLog().info("AcceptedDutyListAdapter::updateDutyStatus::" + String.valueOf(response.body()));
                        if (response.body().isSuccess()) {
                            // Guest names carry the client name in parentheses; the client flag
                            // preference is set when either part contains the fixed client marker,
                            // and cleared otherwise.
                            String[] separated = acceptedDuty.getGuestName().split("\\(");
                            if (separated.length > 1 && (separated[0].contains("MYF Client - Amazon Transport Team") || separated[1].contains("MYF Client - Amazon Transport Team"))) {
                                mLanbeBexFactory.getPreferences().edit().putBoolean("Is_Amazon_Client", true).apply();
                            } else {
                                mLanbeBexFactory.getPreferences().edit().putBoolean("Is_Amazon_Client", false).apply();
                            }
                            // The screen update needs CorMainActivity; on other hosts only the
                            // preference above changes.
                            if (mContext instanceof CorMainActivity) {
                                UserAction userAction = new DriverStartAction((CorMainActivity) mContext, acceptedDuty, deviceId);
                                userAction.updateAppStatus();
                                userAction.updateSharedPreferences();
                                userAction.setEventBus(mEventBus);
                                userAction.updateScreen();
                            }


                            // Ending the blocking state is delayed by 500 ms so it follows the
                            // screen update instead of racing it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new QualityDialogEvent(false));
                                }
                            }, 500);
                        } else {
                            EventBus.getDefault().post(new QualityDialogEvent(false));
                            // Shows the server's failure text if present, otherwise a generic
                            // start-failure message.
                            if (response.body().getFailureMessage() != null) {
                                Toast.makeText(mContext, response.body().getFailureMessage(),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.driver_start_failure),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else {
                        // No body or an unsuccessful HTTP status: offers the error dialog with the
                        // same reading prefilled and onSubmitEntered as the retry, but only while
                        // the activity is still alive.
                        EventBus.getDefault().post(new QualityDialogEvent(false));
                        if (mContext != null && !mContext.isFinishing()) {
                            Toast.makeText(mContext, R.string.no_result_from_server,
                                    Toast.LENGTH_SHORT).show();



                            LanbeBexLogger.getInstance().getLog().info("Accepted Duty::" + String.valueOf(acceptedDuty));
                            new AlertDialogFactory().showDialogForSingleOption(mContext,
                                    "Driver start error: ", mContext.getString(R.string.server_unreachable),
                                    String.valueOf(currentKM), onSubmitEntered);
                            mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", mContext.getString(R.string.server_unreachable));
                        }
                    }
                }

                // Network failure follows the same retry path as an unusable response and tracks
                // the throwable's message.
                @Override
                public void onFailure(Call<UpdateDutyStatusResponseModel> call, Throwable t) {
                    EventBus.getDefault().post(new QualityDialogEvent(false));
                    if (mContext != null && !mContext.isFinishing()) {
                        Toast.makeText(mContext, R.string.no_result_from_server,
                                Toast.LENGTH_SHORT).show();

                        new AlertDialogFactory().showDialogForSingleOption(mContext,
                                "Driver start error: ", mContext.getString(R.string.server_unreachable),
                                String.valueOf(currentKM), onSubmitEntered);
                        mLanbeBexFactory.trackEvent("API Error", "UpdateDutyStatus", t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Starts a duty indirectly: it requests the quality checks and, before they return, stores the
     * duty's VIP ride-PIN flag and message, image URL and odometer status in the session for the
     * screens that follow.
     */
    private void confirmStart(final AcceptedDuty duty) {
        LanbeBexLogger.getInstance().getLog().info("Clicked start duty on accepted duty fragment " + duty.getBookingId());
        fetchVehicleQualityChecks(duty);

        mSessionManager.setIsVipUser(duty.getIsVIPForRidePin());
        mSessionManager.setVipUserMessage(duty.getMessageRidePin());
        mSessionManager.setSoapURL(duty.getImgAppURL());
        // OdometerStatus
        mSessionManager.setOdometerStatus(duty.getUploadOdometerForPassenger());
        Log.d("OOOOOOOOOOOO", "confirmStart: " + duty.getUploadOdometerForPassenger());
        Log.d("OOOOOOOOOOOO", "confirmStart: " + mSessionManager.getOdometerStatus());
        Log.d("OOOOOOOOOOOO", "confirmStart: " + mSessionManager.getSoapURL());

    }

    /**
     * Posts the car and booking identifiers to the quality-check endpoint and, on success, opens
     * QualityQuestionsFragment carrying the raw response, the duty JSON and the booking id.
     */
    private void fetchVehicleQualityChecks(final AcceptedDuty duty) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Fetching Vehicle Quality Checks...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Empty car id or status are sent as "0"; the car id is also sent as CarVendorId.
        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "");
        String language = mLanbeBexFactory.getPreferences().getString("language", "en");
        JSONObject ChecksObject = new JSONObject();
        try {
            ChecksObject.put("Carid", "".equals(carId) ? "0" : carId);
            ChecksObject.put("CarStatus", "".equals(carStatus) ? "0" : carStatus);
            ChecksObject.put("CarVendorId", "".equals(carId) ? "0" : carId);
            // An empty booking id is sent as "0".
            ChecksObject.put("BookingID", !"".equals(duty.getBookingId()) ? duty.getBookingId() : "0");
            ChecksObject.put("selectedLanguage", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException while filling the object only prints, so the request still goes out with
        // the fields added so far.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(ChecksObject));
        mLanbeBexFactory.getRetrofitClientForString().create(RestApi.class).getDetailsForCarQualityCheckNew(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Dismissal is guarded because the callback can run after the hosting window
                    // has gone.
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                if (response.isSuccessful() && (response.body() != null)) {
                    LanbeBexLogger.getInstance().getLog().info("JSON Response::" + response);
                    JSONObject responseObject;
                    try {
                        // The body is a raw string; a missing FailureMessage key makes getString
                        // throw, which lands in the catch below and shows nothing.
                        responseObject = new JSONObject(response.body());
                        // org.json returns the text "null" for a JSON null, so both checks are
                        // needed to tell a real failure message from none.
                        if (responseObject.getString("FailureMessage") != null && !"null".equals(responseObject.getString("FailureMessage"))) {
                            Toast.makeText(mContext, "" + responseObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("Vehicle quality check api success for: " + duty.getBookingId());
                            // Duty JSON travels in the arguments; the VehicleQualityEvent handled
                            // in onEvent carries duty data back as JSON to continue the start.
                            QualityQuestionsFragment fragment = new QualityQuestionsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString(QualityQuestionsFragment.DATA, response.body());
                            bundle.putString(QualityQuestionsFragment.ACCEPTED_DUTY_DATA, new Gson().toJson(duty));
                            bundle.putString(QualityQuestionsFragment.BOOKING_ID, duty.getBookingId());
                            fragment.setArguments(bundle);
                            fragment.show(mContext.getFragmentManager(), QualityQuestionsFragment.TAG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                    mLanbeBexFactory.trackEvent("API Error", "GetDetailsForCarQualityCheck", mContext.getString(R.string.server_unreachable));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                LanbeBexLogger.getInstance().getLog().info("DetailsForQualityCheck::Not internet available::");
                // Any transport failure is shown as no internet and tracked with the throwable's
                // message.
                Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_SHORT).show();
                mLanbeBexFactory.trackEvent("API Error", "GetDetailsForCarQualityCheck", t.getMessage());

            }
        });
    }


    /**
     * Continues the start after the quality questions: rebuilds the duty from the event, stores it
     * as the running duty and sends DriverStart with a reading of "100".
     */
    @Subscribe
    public void onEvent(VehicleQualityEvent event) {
        LanbeBexLogger.getInstance().getLog().info("VehicleQualityEvent::Vehicle quality check in the event");
        // One-shot gate: only the event seen while the ".isbookingidfirst" preference is true
        // proceeds, and it clears the flag at once so repeated events for the same start are
        // logged and ignored.
        boolean isbookingidfirst = mLanbeBexFactory.getPreferences().getBoolean(".isbookingidfirst", false);
        if (isbookingidfirst) {
            mLanbeBexFactory.getPreferences().edit().putBoolean(".isbookingidfirst", false).apply();
            // Empty or missing event data ends the blocking state without starting anything.
            if (event != null && event.getAcceptedDutyData() != null && !event.getAcceptedDutyData().equalsIgnoreCase("")) {
                EventBus.getDefault().post(new QualityDialogEvent(true));
                // Held in a field so the retry dialog opened by passengerEvent can resend for this
                // duty.
                mAcceptedDuty = new Gson().fromJson(event.getAcceptedDutyData(), AcceptedDuty.class);
                mLanbeBexFactory.trackEvent("Accept Tab", "Start Action", "Positive");
                // A duty without a booking id cannot be started, so the blocking state is ended
                // and a server error is shown.
                if (this.mAcceptedDuty == null || this.mAcceptedDuty.getBookingId() == null) {
                    EventBus.getDefault().post(new QualityDialogEvent(false));
                    Toast.makeText(mContext, R.string.server_unreachable,
                            Toast.LENGTH_SHORT).show();
                    LanbeBexLogger.getInstance().getLog().info("VehicleQualityEvent::Vehicle quality check is completed & data is empty");
                } else {
                    LanbeBexLogger.getInstance().getLog().info("VehicleQualityEvent::Vehicle quality check is completed for booking ID: " + mAcceptedDuty.getBookingId());
                    boolean isIgnoreRidePIN = mAcceptedDuty.canIgnoreRidePIN();
                    // EasyCabs bookings get no reminder; others are told to ask for a signature or
                    // for the ride PIN.
                    if (isIgnoreRidePIN && !this.mAcceptedDuty.getEasyCabsBooking()) {
                        Toast.makeText(mContext, R.string.ask_passenger_to_sign, Toast.LENGTH_SHORT).show();
                    } else if (!this.mAcceptedDuty.getEasyCabsBooking()) {
                        Toast.makeText(mContext, R.string.ask_passenger_for_ride_pin, Toast.LENGTH_SHORT).show();
                    }
                    ((LanbeBexFactory) mContext.getApplication()).getPreferences().edit().putString("cor_duty_slip", mAcceptedDuty.getBookingId()).apply();
                    ((LanbeBexFactory) mContext.getApplication()).getPreferences().edit().putString("cor_distance", "").apply();
                    // Preferences get the booking id, a cleared distance and the duty JSON before
                    // the request, so they are set even if the start then fails.
                    String json = new Gson().toJson(this.mAcceptedDuty);
                    ((LanbeBexFactory) mContext.getApplication()).getPreferences().edit().putString("running_duty", json).apply();
                    passengerEvent("100", mAcceptedDuty);
                }
            } else {
                EventBus.getDefault().post(new QualityDialogEvent(false));
                LanbeBexLogger.getInstance().getLog().info("VehicleQualityEvent::Vehicle quality check is completed & event data is empty");

            }
        } else {
            LanbeBexLogger.getInstance().getLog().info("VehicleQualityEvent::Vehicle quality check repetitive events");
        }
    }

    /**
     * Shows a confirmation explaining the SMS to the guest and the penalty note; Confirm calls
     * confirmDutyAction, Dismiss only tracks and closes.
     */
    private void confirmDuty(AcceptedDuty duty) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        SpannableStringBuilder spanBldr = new SpannableStringBuilder("Do you confirm that you will be doing this duty? Once you confirm, the SMS will be send to the guest.\n\nNote:: Any rejection post confirmation will result in penalty or car blocking.");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Bolds characters 95 to 101 of the message; editing the text above shifts which
        // characters are bold.
        spanBldr.setSpan(boldSpan, 95, 101, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(spanBldr).setCancelable(true);

        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                mLanbeBexFactory.trackEvent("Chauffeur Home", "ConfirmDuty:Action", "Start");
                confirmDutyAction(duty);
            }
        });


        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                mLanbeBexFactory.trackEvent("Chauffeur Home", "ConfirmDuty:Action", "Cancel");
                dialog.dismiss();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Asks the server for the paging board URL of a booking and hands it to the system
     * DownloadManager as a PDF download with a completion notification.
     */
    private void downloadPagingBoard(String bookingID) {
        String json = getJsonReqDownloadPaging(bookingID);

        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), json);

        Call<DowloadPagingBoardResponse> call = mLanbeBexFactory
                .getRetrofitClientForGson2().create(RestApi.class).downloadPagingBoard(body);

        // Non-cancelable dialog stays up until either callback dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Dowloading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        call.enqueue(new Callback<DowloadPagingBoardResponse>() {
            @Override
            public void onResponse(Call<DowloadPagingBoardResponse> call, Response<DowloadPagingBoardResponse> response) {
                progressDialog.dismiss();
                // A missing body or isSuccess false both show the same "Unable to get paging url"
                // message.
                if (response.body() != null && response.body().isSuccess()) {
                    Log.d("Download", "onResponse: " + response.body().getURL());
                    URL url = null;
                    try {
                        url = new URL(response.body().getURL());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // The returned URL text is turned back into a Uri for the download request.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url + ""));
                    request.setTitle("View Paging Data");
                    request.setMimeType("application/pdf");
                    request.allowScanningByMediaScanner();
                    request.setAllowedOverMetered(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saved under a fixed subfolder of the public Downloads directory, so a second
                    // download of the same file name goes to the same path.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AldoFiles/LanbeBexViewPaging");
                    // DownloadManager performs the transfer outside the app, so this request
                    // survives the dialog and the adapter.
                    DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);

                } else {
                    Toast.makeText(mContext, "Unable to get paging url", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<DowloadPagingBoardResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(mContext, R.string.no_internet, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Wraps the booking id in a single-key JSON object, for example "B1" becomes
     * {"BookingID":"B1"}; a JSONException is rethrown unchecked.
     */
    public static String getJsonReqDownloadPaging(String bookingID) {
        // This will contain all the request param.
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("BookingID", bookingID);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return String.valueOf(paramObj);
    }

    /**
     * Confirms a duty with the car id, car status and current location; on success it refreshes
     * the future-duty list on whichever screen hosts the adapter.
     */
    private void confirmDutyAction(AcceptedDuty duty) {
        String carId = mLanbeBexFactory.getPreferences().getString("car_id", "");
        // Car status defaults to "1" here, unlike the "" default used for the quality-check
        // request.
        String carStatus = mLanbeBexFactory.getPreferences().getString("car_status", "1");
        final Location location;

        location = LanbeBexUtility.getLocation(mLanbeBexFactory, null);
        String json = null;
        // Without a location fix no JSON is built, so the toast is the only result and no request
        // is sent.
        if (location != null) {
            json = LanbeBexUtility.getJsonRequestForConfirmDuty(duty.getBookingId(), carId,
                    carStatus, location.getLatitude(), location.getLongitude());
        } else {
            Toast.makeText(mContext, "Unable to get your location. Please try again!!!", Toast.LENGTH_SHORT).show();
        }
        if (json != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), json);

            Call<AcknowledgeMessage> call = mLanbeBexFactory
                    .getRetrofitClientForGson().create(RestApi.class)
                    .sendAcknowledgeDutyReminder(body);

            ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Confirming the duty");
            progressDialog.setCancelable(false);
            progressDialog.show();

            call.enqueue(new Callback<AcknowledgeMessage>() {
                @Override
                public void onResponse(
                        Call<AcknowledgeMessage> call,
                        Response<AcknowledgeMessage> response) {
                    // Every UI call in these callbacks is wrapped because the activity may be gone
                    // by the time the response arrives.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {

                    }
                    if (response != null) {

                        if (response.body() != null) {
                            // Same "null" string convention as the quality check: a real failure
                            // message is shown, otherwise the confirm counts as successful.
                            if (response.body().getFailureMessage() != null && !"null".equals(response.body().getFailureMessage())) {
                                try {
                                    Toast.makeText(mContext, response.body().getFailureMessage(), Toast.LENGTH_SHORT).show();
                                } catch (Exception ignored) {
                                }
                            } else {
                                LanbeBexLogger.getInstance().getLog().info("AcknowledgeDutyReminder::Success");
                                // Refetching reloads the list, so the confirmed card's state comes
                                // from the server rather than from this adapter.
                                if (isFromCorMainActivity) {
                                    ((CorMainActivity) mContext).getFutureDuties(false, null);
                                } else {
                                    ((FutureDutyActivity) mContext).getFutureDuties(false, null);

                                }

                            }
                        } else {
                            // A response without a body is tracked as server not reachable, with a
                            // count of 1.
                            mLanbeBexFactory.trackEvent("API Error", "AcknowledgeDutyReminder", "Server Not Reachable", 1L);
                            try {
                                Toast.makeText(
                                        mContext,
                                        "Server not reachable. Please try again!!!",
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }

                        }

                    } else {
                        // Retrofit always hands onResponse a response, so this branch is a
                        // fallback that reports no internet.
                        mLanbeBexFactory.trackEvent("API Error", "AcknowledgeDutyReminder", "No Response", 1L);
                        try {
                            Toast.makeText(mContext,
                                    "No internet. Please try again!!!",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }

                    }

                }

                @Override
                public void onFailure(Call<AcknowledgeMessage> call,
                                      Throwable t) {
                    // Transport failure closes the dialog, shows a retry message and tracks the
                    // throwable's text.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    try {
                        Toast.makeText(mContext,
                                "Failed to confirm. Please try again!!!",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {

                    }
                    LanbeBexLogger.getInstance().getLog().info("AcknowledgeDutyReminder::Failure");
                    mLanbeBexFactory.trackEvent("API Error", "AcknowledgeDutyReminder", t.getMessage(), 1L);
                }
            });
        }
    }

    /**
     * Updates the alert-card button flags before a full rebind so the alert row picks them up; the
     * plain notifyDataSetChanged alone would keep the old flags.
     */
    public void notifyDataSetChanged(boolean showTodayData, boolean showTomorrowData) {
        this.showTodayAlertBtn = showTodayData;
        this.showTomorrowAlertBtn = showTomorrowData;
        notifyDataSetChanged();

    }

    /**
     * Shows guest and client names and the flight number, with "No data found" when the flight
     * number is null or empty.
     */
    private void viewPagingDataPopup(Context context,
                                     String guestName, String companyName, String flightNo) {

        final CustomDialog customDialog =
                new CustomDialog(context, R.layout.popup_window4);

        ImageView cancelPopup = (ImageView) customDialog.findViewById(R.id.cancelPopup);
        TextView txtGuestName = (TextView) customDialog.findViewById(R.id.txtGuestName);
        TextView txtCompanyName = (TextView) customDialog.findViewById(R.id.txtCompanyName);
        TextView txtFlightNumber = (TextView) customDialog.findViewById(R.id.txtFlightNumber);

        txtGuestName.setText(guestName);
        txtCompanyName.setText(companyName);
        if (flightNo != null && flightNo.length() > 0) {
            txtFlightNumber.setText("" + flightNo);
        } else {
            txtFlightNumber.setText("No data found");
        }

        cancelPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        // The isShowing check prevents showing a dialog that is already visible.
        if (!customDialog.isShowing())
            customDialog.show();
    }

    /**
     * Builds the weekly attendance dialog listing the next five days, each unchecked, with
     * already-marked dates from markedWeekDateList passed to the row adapter.
     */
    private void markAttendenceForWeek(Context context) {

        final CustomDialog customDialog =
                new CustomDialog(context, R.layout.mark_attendence_for_week);

        ImageView cancelPopup = (ImageView) customDialog.findViewById(R.id.cancelPopup);
        Button markAvailable = (Button) customDialog.findViewById(R.id.markAvailable);
        RecyclerView attendenceForWeekRecycler = (RecyclerView) customDialog.findViewById(R.id.attendenceForWeekRecycler);
        attendenceForWeekRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Both lists start empty each time the dialog opens, so days from an earlier opening are
        // not carried over.
        markAttendenceDateList = new ArrayList<>();
        markedAttendenceArrayList = new ArrayList<>();


        // LocalDate needs API 26; on older devices the list stays empty and the dialog shows no
        // days.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get the current date
            today = LocalDate.now();
            System.out.println("Current date: " + today);

            // Build entries for the next five days
            for (int i = 1; i < 6; i++) {
                // Days start at i = 1, so today is excluded: opened on a Monday the rows run
                // Tuesday to Saturday.
                MarkWeekAttendenceModel model = new MarkWeekAttendenceModel();
                nextDay = today.plus(i, ChronoUnit.DAYS);
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    DayOfWeek dayOfWeek = LocalDate.of(nextDay.getYear(), nextDay.getMonth(), nextDay.getDayOfMonth()).getDayOfWeek();
                    // Parsing and reformatting with the same "yyyy-MM-dd" pattern leaves the ISO
                    // text from LocalDate unchanged; any exception just skips that day.
                    Date parsedDate = inputFormat.parse(nextDay + "");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String s = outputFormat.format(parsedDate);
                    model.setMarkedDate(s);
                    model.setStatus(false);
                    markAttendenceDateList.add(model);
                    Log.d("KKKKKKKKKK", "One week " + nextDay + " " + dayOfWeek);
                } catch (Exception e) {

                }

            }
        }
        // Passing this adapter as the CheckBoxInterface means checkBoxListner receives the row
        // states whenever a box changes.
        attendenceForWeekRecycler.setAdapter(new MarkAttendenceAdapter(context, markAttendenceDateList, markedWeekDateList, this));
        markAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog first, then submits the last list reported by checkBoxListner.
                customDialog.dismiss();
                markWeekAttendanceReqAPI();
            }
        });

        cancelPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        if (!customDialog.isShowing())
            customDialog.show();
    }

    /**
     * Called by MarkAttendenceAdapter with every row's date and status; the request list is
     * rebuilt from scratch each time, so only the latest state is sent.
     */
    @Override
    public void checkBoxListner(ArrayList<MarkWeekAttendenceModel> data) {
        attendanceDateList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            MarkWeekAttendanceReq.AttendanceDateList obj = new MarkWeekAttendanceReq.AttendanceDateList();

            // This list is created when the attendance dialog is built, so the callback must only
            // come from that dialog's adapter.
            markedAttendenceArrayList.add(data.get(i).getMarkedDate());
            obj.setAttendanceDate(data.get(i).getMarkedDate());
            obj.setAvailableYN(data.get(i).isStatus());
            attendanceDateList.add(obj);
            Log.d("CHECKEDDATE:- ", "checkBoxListner: " + data.get(i).getMarkedDate());
        }

    }

    /**
     * Assembles the weekly request from the stored car id, a fixed car status of "1" and the
     * current checkbox rows, then sends it.
     */
    private void markWeekAttendanceReqAPI() {
        markWeekAttendanceReq = new MarkWeekAttendanceReq();
        markWeekAttendanceReq.setCarId(mLanbeBexFactory.getPreferences().getString("car_id", ""));
        markWeekAttendanceReq.setCarStatus("1");
        markWeekAttendanceReq.setDateList(attendanceDateList);
        markWeekAttendanceAPI();
    }

    /**
     * Sends the weekly attendance request through CustomVolley; the listener reports the outcome
     * with a toast and dismisses the shared progress dialog either way.
     */
    private void markWeekAttendanceAPI() {
        markWeekAttendanceRes = new MarkWeekAttendanceRes();
        VolleyTaskListener listener = new VolleyTaskListener() {
            @Override
            public void postExecute(JSONObject jsonObject) {
                dismissProgress();
                // The raw JSON reply is re-parsed into the response model; isSuccess alone picks
                // the success or failure message.
                markWeekAttendanceRes = MarkWeekAttendanceRes.create(jsonObject.toString());
                if (markWeekAttendanceRes.isSuccess()) {
                    Toast.makeText(mContext, "Your attendance mark successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "Unable to mark your attendance", Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onError(VolleyError volleyError) {
                // Every error first shows the generic message; a NetworkError, including Volley's
                // NoConnectionError subclass, adds a connection toast, and other error types add
                // nothing.
                dismissProgress();
                Toast.makeText(mContext, "Sorry! We could not find a car for you at the moment.", Toast.LENGTH_LONG).show();
                if (volleyError instanceof NetworkError) {
                    Toast.makeText(mContext, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof ServerError) {

                } else if (volleyError instanceof AuthFailureError) {

                } else if (volleyError instanceof ParseError) {

                } else if (volleyError instanceof NoConnectionError) {

                } else if (volleyError instanceof TimeoutError) {

                }

            }
        };

        // The serialized request goes to the weekly-attendance endpoint, with the activity as
        // context; execute starts the call and the result arrives in the listener above.
        CustomVolley volley = new CustomVolley(listener, null, "https://api.fleetdrive.example/DriveApplication/Rentmeterrestapi.asmx/CreateWeeklyAttandance", markWeekAttendanceReq.serialize(), null, null, null, null, mContext);
        volley.execute();
        Log.d("Week Attendance Req", " : " + markWeekAttendanceReq.serialize());
    }

    /**
     * Dismisses the shared progress dialog and ignores any exception, such as the window already
     * being gone.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Loads the car's already-marked dates (car status fixed to "1") and then opens the attendance
     * dialog; a null request JSON sends nothing.
     */
    private void getMarkedWeekDateAPI() {
        String json = LanbeBexUtility.getJsonRequestForWeekAttendanceDate(mLanbeBexFactory.getPreferences().getString("car_id", ""), "1");

        if (json != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class).markedWeekDateList(body).enqueue(new Callback<MarkedWeekDateListResponse>() {
                @Override
                public void onResponse(Call<MarkedWeekDateListResponse> call, Response<MarkedWeekDateListResponse> response) {
                    // Replaced on every response so dates from an earlier call never linger.
                    markedWeekDateList = new ArrayList<>();
                    dismissProgress();
                    // Both branches open the dialog; the only difference is whether marked dates
                    // were filled in first.
                    if (response.isSuccessful() && response.body().getDateList().size() > 0) {
                        for (int i = 0; i < response.body().getDateList().size(); i++) {

                            markedWeekDateList.add(response.body().getDateList().get(i).getAttendanceDate());
                        }
                        Log.d("Marked Date:- ", "onResponse: Called with marked date");
                        markAttendenceForWeek(mContext);

                    } else {
                        Log.d("Marked Date:- ", "onResponse: Called without marked date");
                        markAttendenceForWeek(mContext);

                    }
                }

                @Override
                public void onFailure(Call<MarkedWeekDateListResponse> call, Throwable t) {
                    // On failure only the progress dialog is closed and the attendance dialog does
                    // not open.
                    dismissProgress();
                    Log.d("Marked Week date", "onFailure: marked week date list ");

                }
            });


        }

    }

    private void availableForWeek() {

    }


}
