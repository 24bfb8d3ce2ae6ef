/*
 * Shows the vendor's duties that are open for bidding, and lets the user accept one with a chosen
 * car or ignore one, then reloads the list. The first list arrives as a parcelable intent extra.
 * Later lists, and the results of accept and ignore requests, come back from asynchronous Retrofit
 * calls that post their bodies on the default EventBus, where the matching onEvent subscribers
 * update the adapter or show messages. The activity is registered on the bus only between onResume
 * and onPause, so a result that arrives while it is paused is dropped without a toast or a retry.
 * The accept and ignore flows share the BUTTON_PRESSED flag so that only one confirmation sequence
 * runs at a time, and every dialog exit and network callback clears it.
 */
package com.lanbebex.carzonrent.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.adapter.VendorDutyAdapter;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.CarsToAllocateModel;
import com.lanbebex.carzonrent.model.DutiesForBiddingModel;
import com.lanbebex.carzonrent.model.DutyModel;
import com.lanbebex.carzonrent.model.DutySlipActionResponseModel;
import com.lanbebex.carzonrent.model.IgnoreDutyResponse;
import com.lanbebex.carzonrent.util.RequestApiUtility;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VendorDutyList extends AppCompatActivity {

    /**
     * ButterKnife fills this view when bind runs in onCreate; the other views are looked up with
     * findViewById instead.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private VendorDutyAdapter mVendorDutyAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EventBus mEventBus;
    private ProgressDialog mProgressDialog;
    /**
     * Application object cast at the start of onCreate; it supplies preferences, the Retrofit
     * client, the web-service base URL and event tracking to every request method, so it must be
     * set before any of them runs.
     */
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Same list instance the adapter displays; onEvent(DutiesForBiddingModel) refills it in place
     * so the adapter sees new rows without being rebuilt.
     */
    private List<DutyModel> dutySlipInfoList;
    /**
     * Set when an accept or ignore flow starts and cleared on every way out (cancel, negative
     * button, empty choice or a network callback), so taps on other rows are ignored while a
     * dialog or request for one duty is pending.
     */
    private boolean BUTTON_PRESSED = false;
    /**
     * Index of the checked car in the accept picker; acceptDuty resets it before each time the
     * picker opens, and -1 means nothing is checked.
     */
    private int selectedItem = -1;
    /**
     * Holds the car-picker dialog so its button handlers can dismiss it; reassigned on every
     * acceptDuty call.
     */
    private Dialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_duty_list);

        // Fetched before the refresh listener is attached, since the listener's refreshList call
        // depends on it.
        mLanbeBexFactory = (LanbeBexFactory) getApplication();
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // On a fresh create the field is null, so the layout is looked up here.
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting to the layout's queue runs the refresh after the gesture handling
                // finishes; passing false makes refreshList stop the swipe spinner instead of
                // showing the progress dialog when the call returns.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        LanbeBexLogger.getInstance().getLog().info("CabListActivity::mSwipeRefreshLayout::List of Cars");
                        try {
                            refreshList(false);
                        } catch (Exception ex) {
                            LanbeBexLogger.getInstance().getLog().info("CabListActivity::mSwipeRefreshLayout::Exception::" + ex);
                        }
                    }
                });
            }
        });

        // The list comes in under the key "duty_list"; with no extras, or no model under that key,
        // no recycler view or adapter is set up here.
        if (getIntent().getExtras() != null) {
            DutiesForBiddingModel dutiesForBiddingModel = getIntent().getExtras().getParcelable("duty_list");
            if (dutiesForBiddingModel != null) {
                dutySlipInfoList = dutiesForBiddingModel.getDutyList();

                LanbeBexLogger.getInstance().getLog().info("VendorDutyList::onCreate::dutySlipInfoList" + dutySlipInfoList);
                boolean isEnabled = dutiesForBiddingModel.isEnabled();
                String messageToDisplay = dutiesForBiddingModel.getMessage();
                // The RecyclerView and its layout manager are set up even when the list is null,
                // so onEvent(DutiesForBiddingModel) can later attach an adapter to it.
                mRecyclerView = findViewById(R.id.recyclerView);
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);

                if (dutySlipInfoList != null) {
                    LanbeBexLogger.getInstance().getLog().info("VendorDutyList::onCreateView::dutySlipInfo is not null");
                    // The enabled flag and message from this first model are handed to the adapter
                    // once; later refreshes only replace the rows and pass no new values for them.
                    mVendorDutyAdapter = new VendorDutyAdapter(this, dutySlipInfoList, isEnabled, messageToDisplay);
                    mRecyclerView.setAdapter(mVendorDutyAdapter);
                } else {
                    LanbeBexLogger.getInstance().getLog().info("VendorDutyList::dutySlipInfoList::NULL");
                }
            }
        }
    }

    /**
     * To refresh the Duty list. The API GetDutiesForBidding_VendorWise is invoked from
     * this method
     *
     * @param showProgressBar - true to show the progress dialog, false when the refresh comes from pull-to-refresh.
     */
    private void refreshList(final boolean showProgressBar) {
        // An empty stored id becomes 0 in the query; any other stored value must parse as an int,
        // or Integer.parseInt throws NumberFormatException before the request is built.
        String carVendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");

        RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        int cardId = "".equals(carVendorId) ? 0 : Integer.parseInt(carVendorId);
        // The full URL is built here and passed to the RestApi method, so the base URL comes from
        // the factory's configuration; for example, a stored id of "57" gives a query ending in
        // "?CarVendorId=57&Version=124".
        final String urlString = mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig() + "/GetDutiesForBidding_VendorWise_New"
                + "?CarVendorId=" + cardId + "&Version=124";
        final Call<DutiesForBiddingModel> vendorWiseCall = restApi.getDutiesForBiddingVendorWise(urlString);

        // Only the refreshes that follow accept, ignore or a server error pass true; they log an
        // analytics event and show the blocking dialog, while a pull-to-refresh relies on the
        // swipe spinner.
        if (showProgressBar) {
            mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Duty Refresh", "Submit");
            try {
                if (mProgressDialog == null) {
                    initializeProgressDialog();
                }
                mProgressDialog.setMessage("Fetching Data...");
                mProgressDialog.show();
            } catch (Exception ignore) {
            }
        }

        // Retrofit on Android runs these callbacks on the main thread, so the UI calls inside them
        // need no hand-off.
        vendorWiseCall.enqueue(new Callback<DutiesForBiddingModel>() {
            @Override
            public void onResponse(Call<DutiesForBiddingModel> call, Response<DutiesForBiddingModel> response) {
                try {
                    // Stops whichever indicator was started for this call, chosen by the same
                    // showProgressBar flag.
                    if (showProgressBar) {
                        mProgressDialog.dismiss();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception ignore) {
                }
                // A result that arrives while the activity is paused, and so unregistered, is
                // discarded without a toast; a registered one is posted and handled by
                // onEvent(DutiesForBiddingModel).
                if (mEventBus != null && mEventBus.isRegistered(VendorDutyList.this)) {
                    // A non-2xx HTTP reply has a null body in Retrofit and is treated like an
                    // unreachable server.
                    if (response != null && response.body() != null) {
                        mEventBus.post(response.body());
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        mLanbeBexFactory.trackEvent("API Error", "GetDutiesForBidding_VendorWise", getString(R.string.server_unreachable));
                    }
                }
            }

            @Override
            public void onFailure(Call<DutiesForBiddingModel> call, Throwable t) {

                if (showProgressBar) {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ignore) {
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // Any transport failure, including a timeout, is reported to the user as no
                // internet.
                LanbeBexLogger.getInstance().getLog().info("onBoard::Not internet available::");
                if (mEventBus != null && mEventBus.isRegistered(VendorDutyList.this)) {
                    Toast.makeText(VendorDutyList.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    mLanbeBexFactory.trackEvent("API Error", "GetDutiesForBidding_VendorWise", t.getMessage());
                }
            }
        });
    }

    /**
     * Creates the dialog lazily and only once; it cannot be cancelled, so back cannot dismiss it
     * while a request runs, and callers overwrite the message before each show.
     */
    private void initializeProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    @Override
    public void onDestroy() {
        if (mVendorDutyAdapter != null) {
            mVendorDutyAdapter = null;
        }
        super.onDestroy();
    }

    /**
     * Entry point for ignoring a duty: asks for confirmation and, on OK, sends the request through
     * submitIgnore; a null duty or a flow already in progress does nothing.
     */
    public void ignoreDuty(final DutyModel dutyModel) {
        LanbeBexLogger.getInstance().getLog().info("Ignoring duty");
        if (dutyModel != null && !BUTTON_PRESSED) {
            BUTTON_PRESSED = true;
            try {
                LanbeBexLogger.getInstance().getLog().info("VendorDutyList ignoreDuty dialog::dutyModel::" + dutyModel);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Back, an outside touch and the Cancel button all clear BUTTON_PRESSED so the
                // next tap starts a new flow; OK leaves it set until submitIgnore's callback
                // clears it.
                builder.setTitle("Alert")
                        .setMessage("Are you sure you want to ignore this duty?")
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LanbeBexLogger.getInstance().getLog().info("OK clicked");
                                mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Ignore Duty-Dialog", "Positive");
                                submitIgnore(dutyModel);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BUTTON_PRESSED = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Ignore Duty-Dialog", "Negative");
                                BUTTON_PRESSED = false;
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                // This listener, set on the built dialog, replaces the one given to the builder
                // and does the same tracking and reset.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Ignore Duty-Dialog", "Negative");
                        BUTTON_PRESSED = false;
                    }
                });

                // Skipped when the activity is finishing, since its window is going away.
                if (!isFinishing()) {
                    alert.show();
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");
            }
        }
    }

    /**
     * Sends the ignore request for the duty slip number, with the vendor id from preferences (0 if
     * none is stored); the result goes to onEvent(IgnoreDutyResponse), and a transport failure
     * offers a retry through showDialogForRetry(DutyModel).
     */
    private void submitIgnore(final DutyModel dutyModel) {
        String carVendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");

        mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Ignore Duty", "Submit");
        RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        int cardId = "".equals(carVendorId) ? 0 : Integer.parseInt(carVendorId);
        final Call<IgnoreDutyResponse> ignoreDutyCall = restApi
                .rejectDutyVendorInitiated(dutyModel.getDutySlipNumber(), cardId);
        try {
            if (mProgressDialog == null) {
                initializeProgressDialog();
            }
            mProgressDialog.setMessage("Ignoring Duty...");
            mProgressDialog.show();
        } catch (Exception ignore) {
        }

        ignoreDutyCall.enqueue(new Callback<IgnoreDutyResponse>() {
            @Override
            public void onResponse(Call<IgnoreDutyResponse> call, Response<IgnoreDutyResponse> response) {
                // Cleared first so the flow ends even if dismissing the dialog throws or the
                // activity is paused.
                BUTTON_PRESSED = false;
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ignore) {
                }
                // As in refreshList, only a registered activity posts the body or shows a toast.
                if (mEventBus != null && mEventBus.isRegistered(VendorDutyList.this)) {
                    if (response != null && response.body() != null) {
                        mEventBus.post(response.body());
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        mLanbeBexFactory.trackEvent("API Error", "RejectDuty_VendorInitiated", getString(R.string.server_unreachable));
                    }
                }
            }

            @Override
            public void onFailure(Call<IgnoreDutyResponse> call, Throwable t) {
                BUTTON_PRESSED = false;
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ignore) {
                }
                // The retry dialog reruns submitIgnore with the same duty; BUTTON_PRESSED is
                // already cleared above, and submitIgnore does not check it.
                if (mEventBus != null && mEventBus.isRegistered(VendorDutyList.this)) {
                    showDialogForRetry(dutyModel);
                    LanbeBexLogger.getInstance().getLog().info("onBoard::Not internet available::");
                    Toast.makeText(VendorDutyList.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    mLanbeBexFactory.trackEvent("API Error", "RejectDuty_VendorInitiated", t.getMessage());
                }
            }
        });
    }

    /**
     * Runs the accept flow in two dialogs: a single-choice list of the duty's cars, then a
     * confirmation, after which submitAccept sends the request. Nothing happens for a null duty,
     * while another flow holds BUTTON_PRESSED, or when the duty has no car list.
     */
    public void acceptDuty(final DutyModel dutyModel) {
        LanbeBexLogger.getInstance().getLog().info("Accepting duty");
        if (dutyModel != null && !BUTTON_PRESSED) {
            BUTTON_PRESSED = true;

            final List<CarsToAllocateModel> carsToAllocateList = dutyModel.getCarsToAllocateList();

            if (carsToAllocateList != null) {
                // Labels are the car descriptions in list order, so an index from the picker
                // points to the same position in carsToAllocateList.
                List<String> stringList = new ArrayList<>();
                for (CarsToAllocateModel carsToAllocate : carsToAllocateList) {
                    stringList.add(carsToAllocate.getCarDescription());
                }

                final CharSequence[] charSequenceItems = stringList.toArray(new CharSequence[stringList.size()]);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                selectedItem = -1;
                builder.setTitle("Select a car");
                // Checking a row only records its index; the dialog stays open until a button is
                // pressed.
                builder.setSingleChoiceItems(charSequenceItems, selectedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        selectedItem = item;

                    }
                })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // With no row checked, the else branch clears BUTTON_PRESSED and
                                // asks the user to pick; the builder button closes the picker
                                // anyway, so the flow must be restarted from the row.
                                if (selectedItem > -1) {
                                    alertDialog.dismiss();
                                    // The car is found by matching description text, not by index:
                                    // for labels ["Sedan", "SUV"] and selectedItem 1, the first
                                    // model whose description equals "SUV" is used, so duplicate
                                    // descriptions resolve to the earliest one.
                                    String carDescriptionSelected = String.valueOf(charSequenceItems[selectedItem]);

                                    for (final CarsToAllocateModel carsToAllocateModel : carsToAllocateList) {
                                        if (carsToAllocateModel.getCarDescription().equals(carDescriptionSelected)) {
                                            try {
                                                LanbeBexLogger.getInstance().getLog().info("VendorDutyList acceptDuty dialog::dutyModel::" + dutyModel);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(VendorDutyList.this);
                                                // This confirmation works like the one in
                                                // ignoreDuty: Cancel, back or an outside touch
                                                // clears BUTTON_PRESSED, and OK passes the matched
                                                // car and duty to submitAccept, whose callbacks
                                                // clear it.
                                                builder.setTitle("Alert")
                                                        .setMessage("Are you sure you want to accept this duty?")
                                                        .setCancelable(true)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                LanbeBexLogger.getInstance().getLog().info("OK clicked");
                                                                mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Accept Duty-Dialog", "Positive");
                                                                submitAccept(carsToAllocateModel, dutyModel);
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                BUTTON_PRESSED = false;
                                                            }
                                                        })
                                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                            @Override
                                                            public void onCancel(DialogInterface dialog) {
                                                                BUTTON_PRESSED = false;
                                                            }
                                                        })
                                                        .setCancelable(true);
                                                AlertDialog alert = builder.create();
                                                alert.setCanceledOnTouchOutside(true);
                                                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        BUTTON_PRESSED = false;
                                                    }
                                                });

                                                if (!isFinishing()) {
                                                    alert.show();
                                                }
                                                // Stops the search after the first match, so at most
                                                // one confirmation dialog opens.
                                                break;
                                            } catch (Exception e) {
                                                LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    BUTTON_PRESSED = false;
                                    Toast.makeText(VendorDutyList.this, "Please select a car", Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Accept Duty-Dialog", "Negative");
                                alertDialog.dismiss();
                                BUTTON_PRESSED = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Accept Duty-Dialog", "Negative");
                                BUTTON_PRESSED = false;
                            }
                        })
                        .setCancelable(true);

                // The picker is stored in the field before it is shown, because its OK and Cancel
                // handlers run later and dismiss it through this field.
                alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                // Replaces the builder's cancel listener, so cancelling the picker only clears
                // BUTTON_PRESSED.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BUTTON_PRESSED = false;
                    }
                });

                if (!isFinishing()) {
                    alertDialog.show();
                }
            } else {
                BUTTON_PRESSED = false;
            }
        }
    }

    /**
     * Builds a JSON body from the duty slip number, the chosen car's id and status, the vendor id
     * and the fixed status text "Upcoming", then posts it. The reply is tagged and posted to the
     * bus for onEvent(DutySlipActionResponseModel), and an empty reply or a failure opens the
     * accept retry dialog.
     */
    private void submitAccept(final CarsToAllocateModel carsToAllocateModel, final DutyModel dutyModel) {
        if (mProgressDialog == null) {
            initializeProgressDialog();
        }
        mLanbeBexFactory.trackEvent("Allocate Duty Screen", "Accept Duty", "Submit");
        // As in the other request methods, a missing or empty car_id becomes 0 before
        // Integer.parseInt below.
        String carVendorId = mLanbeBexFactory.getPreferences().getString("car_id", "");

        String dutyAcceptFields = RequestApiUtility.getJsonRequestForAcceptDutySlip(dutyModel.getDutySlipNumber(),
                String.valueOf(carsToAllocateModel.getCarId()), carsToAllocateModel.getCarStatus() + "",
                "".equals(carVendorId) ? 0 : Integer.parseInt(carVendorId), "Upcoming");
        // When RequestApiUtility returns null, no request is sent and no progress dialog is shown.
        if (dutyAcceptFields != null) {
            // The charset in the media type makes OkHttp encode the JSON text as UTF-8.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), dutyAcceptFields);
            RestApi restApi = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
            final Call<DutySlipActionResponseModel> registrationCall = restApi.acceptDutySlip(body);

            LanbeBexLogger.getInstance().getLog().info("Duty Event: Accept");
            try {
                mProgressDialog.setMessage(getString(R.string.accepting_duty));
                mProgressDialog.show();
            } catch (Exception ignore) {
            }

            registrationCall.enqueue(new Callback<DutySlipActionResponseModel>() {
                @Override
                public void onResponse(Call<DutySlipActionResponseModel> call, Response<DutySlipActionResponseModel> response) {
                    BUTTON_PRESSED = false;
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception ignore) {
                    }
                    if (mEventBus != null && mEventBus.isRegistered(VendorDutyList.this)) {
                        if (response != null && response.body() != null) {
                            LanbeBexLogger.getInstance().getLog().info("VendorDutyList::acceptDutySlip::" + response.body());
                            // Action type 1 marks this body as an accept result;
                            // onEvent(DutySlipActionResponseModel) ignores models with any other
                            // type.
                            response.body().setDutyActionType(1);
                            // Posted sticky, so EventBus also keeps the latest instance of this
                            // class in its sticky store after delivering it to the registered
                            // subscriber.
                            mEventBus.postSticky(response.body());
                        } else {
                            Toast.makeText(VendorDutyList.this, R.string.no_result_from_server, Toast.LENGTH_SHORT).show();
                            mLanbeBexFactory.trackEvent("API Error", "AcceptDutySlip", getString(R.string.no_result_from_server));
                            // An HTTP reply without a body gets both a toast and the accept retry
                            // dialog.
                            showDialogForRetry(carsToAllocateModel, dutyModel);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DutySlipActionResponseModel> call, Throwable t) {
                    BUTTON_PRESSED = false;
                    try {
                        mProgressDialog.dismiss();
                        // Tracking sits inside the try, so it is skipped if dismiss throws.
                        mLanbeBexFactory.trackEvent("API Error", "AcceptDutySlip", t.getMessage());
                    } catch (Exception ignore) {
                    }
                    if (mEventBus != null && mEventBus.isRegistered(VendorDutyList.this)) {
                        // Unlike the ignore flow, a transport failure here shows only the retry
                        // dialog and no toast.
                        showDialogForRetry(carsToAllocateModel, dutyModel);
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEvent(DutySlipActionResponseModel dutySlipActionResponseModel) {
        if (dutySlipActionResponseModel != null && dutySlipActionResponseModel.getDutyActionType() == 1) {
            if (dutySlipActionResponseModel.isSuccess()) {
                refreshList(true);
                if (dutySlipActionResponseModel.getSuccessMessage() != null) {
                    Toast.makeText(getApplicationContext(), dutySlipActionResponseModel.getSuccessMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.accept_duty_ack_fine, Toast.LENGTH_LONG).show();
                }
            } else if (dutySlipActionResponseModel.getFailureMessage() != null) {
                showDialogErrorMessageFromServer(dutySlipActionResponseModel.getFailureMessage());
            }
        }
    }

    /**
     * Offers a retry of the same accept request: Retry calls submitAccept with the same car and
     * duty, and cancelling just closes the dialog.
     */
    private void showDialogForRetry(final CarsToAllocateModel carsToAllocateModel, final DutyModel dutyModel) {
        try {
            LanbeBexLogger.getInstance().getLog().info("VendorDutyList showDialogForRetry gets called::dutyModel::" + dutyModel);
            LanbeBexLogger.getInstance().getLog().info("VendorDutyList showDialogForRetry gets called::carsToAllocateModel::" + carsToAllocateModel);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LanbeBexLogger.getInstance().getLog().info("Retry clicked");
                    submitAccept(carsToAllocateModel, dutyModel);
                }
            });
            // Empty listener: cancelling starts nothing, and BUTTON_PRESSED stays cleared as the
            // callback left it.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            AlertDialog alert = builder.create();

            if (!isFinishing()) {
                alert.show();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");

        }
    }

    /**
     * Same retry dialog for the ignore flow; Retry calls submitIgnore with the same duty.
     */
    private void showDialogForRetry(final DutyModel dutyModel) {
        try {
            LanbeBexLogger.getInstance().getLog().info("VendorDutyList showDialogForRetry gets called::dutyModel::" + dutyModel);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.server_unreachable)).setCancelable(true);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LanbeBexLogger.getInstance().getLog().info("Retry clicked");
                    submitIgnore(dutyModel);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            AlertDialog alert = builder.create();

            if (!isFinishing()) {
                alert.show();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");

        }
    }

    /**
     * Shows the server's failure text; OK, back and an outside touch all reload the list, so the
     * rows show the server state after a rejected accept.
     */
    private void showDialogErrorMessageFromServer(String message) {
        try {
            LanbeBexLogger.getInstance().getLog().info("VendorDutyList showDialogErrorMessageFromServer gets called::Message::" + message);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setCancelable(true);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LanbeBexLogger.getInstance().getLog().info("OK clicked");
                    refreshList(true);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LanbeBexLogger.getInstance().getLog().info("VendorDutyList showDialogErrorMessageFromServer Clicked Outside");
                    refreshList(true);
                }
            });
            AlertDialog alert = builder.create();

            if (!isFinishing()) {
                alert.show();
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Due to mobile is in locked state. Retry dialog box failed to create");

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the activity; every menu item, handled or not, is reported as
        // consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Runtime.gc only requests a collection, and the JVM may ignore it.
            Runtime.getRuntime().gc();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the process-wide default bus, the same one the request callbacks post to.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // The isRegistered check prevents the EventBusException that EventBus throws on a second
        // registration of the same subscriber.
        if (mEventBus != null && !mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    @Override
    protected void onPause() {
        if (mEventBus != null) {
            // Pairs with the registration in onResume; from here on isRegistered is false in every
            // callback, so responses that arrive while paused are neither posted nor shown.
            mEventBus.unregister(this);
        }
        super.onPause();
    }

    @Subscribe
    public void onEvent(DutiesForBiddingModel dutiesForBiddingModel) {
        if (dutiesForBiddingModel != null) {
            if (dutySlipInfoList == null) {
                dutySlipInfoList = dutiesForBiddingModel.getDutyList();
            } else {
                // Removing every element of the list from itself empties it in place and keeps the
                // same instance the adapter references.
                dutySlipInfoList.removeAll(dutySlipInfoList);
                dutySlipInfoList.addAll(dutiesForBiddingModel.getDutyList());
            }
            // The adapter is built here only when onCreate had no list; mRecyclerView is looked
            // up here when onCreate did not set it because the intent carried no model.
            if (mVendorDutyAdapter == null) {
                if (mRecyclerView == null) {
                    mRecyclerView = findViewById(R.id.recyclerView);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                }
                mVendorDutyAdapter = new VendorDutyAdapter(this, dutySlipInfoList, dutiesForBiddingModel.isEnabled(), dutiesForBiddingModel.getMessage());
                mRecyclerView.setAdapter(mVendorDutyAdapter);
            } else {
                mVendorDutyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onEvent(IgnoreDutyResponse ignoreDutyResponse) {
        if (ignoreDutyResponse != null) {
            if (ignoreDutyResponse.isSuccess()) {
                Toast.makeText(this, "Duty ignore is acknowledged by server", Toast.LENGTH_SHORT).show();
                refreshList(true);
            } else {
                LanbeBexLogger.getInstance().getLog().info("IgnoreDutyResponse::errorMessage::" + ignoreDutyResponse.getFailureMessage());
                // The string concatenation means a missing failure message is shown as the text
                // "null".
                Toast.makeText(this, "" + ignoreDutyResponse.getFailureMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Something went wrong.Please try again!!!", Toast.LENGTH_SHORT).show();
        }
    }
}
