/*
 * Shows one cab's profile from a JSON string passed in the launching intent under "user_profile":
 * car details, vaccination doses, outstanding amount, server-defined key/value sections, the
 * chauffeur photo and the contact number. populateData fills every view from that JSON.
 * refreshList asks the server again for the same car with Retrofit and posts the response body
 * through EventBus; onEvent feeds it back into populateData, so a refresh only reaches the screen
 * between onResume and onPause. A contact change runs the edit dialog, then SendOTPAsyncTask, then
 * the OTP dialog, then VerifyOTPAsyncTask. A photo change runs camera or gallery, then
 * onActivityResult, compression, UploadChauffeurImageAsyncTask and refreshList. All of these steps
 * share the car id and status captured by populateData and a single dialog field.
 */
package com.lanbebex.carzonrent.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.aynctask.SendOTPAsyncTask;
import com.lanbebex.carzonrent.aynctask.UploadChauffeurImageAsyncTask;
import com.lanbebex.carzonrent.aynctask.VerifyOTPAsyncTask;
import com.lanbebex.carzonrent.fragment.ShowImageFragment;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.util.LanbeBexLayoutUtility;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.io.File;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose screen state lives mostly in the ButterKnife-bound views below; the few plain
 * fields hold what the asynchronous callbacks and dialogs need between calls.
 */
public class UserProfileActivity extends AppCompatActivity {
	@BindView(R.id.carModel)
	TextView carModel;
	@BindView(R.id.registrationNumber)
	TextView registrationNumber;
	@BindView(R.id.group)
	TextView group;
	@BindView(R.id.rating)
	TextView rating;
	@BindView(R.id.lastLocation)
	TextView lastLocation;
	@BindView(R.id.lastLocationTime)
	TextView lastLocationTime;
	@BindView(R.id.vendorDetail)
	TextView vendorDetail;
	@BindView(R.id.availabilityStatus)
	TextView availabilityStatus;
	@BindView(R.id.dutyRemark)
	TextView dutyRemark;
	@BindView(R.id.outStandingTitle)
	LinearLayout outStandingTitle;
	@BindView(R.id.linear_doze)
	LinearLayout linear_doze;
	@BindView(R.id.txt_doze_1)
	TextView txt_doze_1;
	@BindView(R.id.txt_doze_2)
	TextView txt_doze_2;
	@BindView(R.id.txt_doze_status_1)
	TextView txt_doze_status_1;
	@BindView(R.id.txt_doze_status_2)
	TextView txt_doze_status_2;
	@BindView(R.id.outStandingAmount)
	TextView outStandingAmount;
	@BindView(R.id.cabInfoLayout)
	LinearLayout cabInfoLayout;
	@BindView(R.id.vendorDetailLayout)
	LinearLayout vendorDetailLayout;
	@BindView(R.id.dutyRemarkLayout)
	LinearLayout dutyRemarkLayout;
	@BindView(R.id.chauffeurDetailLayout)
	LinearLayout chauffeurDetailLayout;
	@BindView(R.id.contactName)
	TextView contactName;
	@BindView(R.id.contactNumber)
	TextView contactNumber;
	@BindView(R.id.editContact)
	Button editContact;
	@BindView(R.id.newContactNumber)
	TextView newContactNumber;
	@BindView(R.id.verifyContact)
	Button verifyContact;
	@BindView(R.id.smsWaiting)
	TextView smsWaiting;
	@BindView(R.id.loggedImage)
	View loggedImage;
	@BindView(R.id.trackCab)
	Button trackCab;
	@BindView(R.id.uploadImage)
	Button uploadImage;
	@BindView(R.id.chauffeurImage)
	ImageView chauffeurImage;
	/**
	 * Car id and status read by populateData from the profile JSON. They are passed to the
	 * send-OTP, verify-OTP and upload tasks, so those tasks get null until populateData has parsed
	 * a profile.
	 */
	private String mCarId,mCarStatus;

	/**
	 * Request code passed to requestPermissions for RECEIVE_SMS and matched again in
	 * onRequestPermissionsResult; permission replies and activity results are separate callbacks,
	 * so its value does not clash with the camera's request code.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

	/**
	 * Holds the most recently created dialog (photo view, edit contact, OTP entry or
	 * camera/gallery chooser). Click handlers call dismiss on whatever it holds at click time, so
	 * creating a new dialog changes what those handlers close.
	 */
	private AlertDialog dialog=null;

	/**
	 * event bus
	 */
	private EventBus mEventBus;
	/**
	 * Application object cast in onCreate; supplies preferences, the Retrofit client, the service
	 * URLs and event tracking.
	 */
	private LanbeBexFactory mLanbeBexFactory;
	/**
	 * Created lazily by initializeProgressDialog and reused for the OTP, verify and upload waits;
	 * each use overwrites its message before showing it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Toolbar button that opens the duty report; populateData shows it only when
	 * IsPartOfDiscountScheme is true.
	 */
	private Button monthlyTarget;
	/**
	 * refresh list layout
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Runs 300000 ms (5 minutes) with 60000 ms ticks. onTick is empty, so the timer only acts as a
	 * one-shot delay that calls refreshList when it finishes. onResume starts it and onDestroy
	 * cancels it.
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(300000, 60000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			refreshList();
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		// Binds the @BindView fields. It must follow setContentView so that the ids exist in the
		// inflated layout.
		ButterKnife.bind(this);
		// The cast requires the application class declared for this app to be LanbeBexFactory; any
		// other class throws ClassCastException here.
		mLanbeBexFactory=(LanbeBexFactory)getApplication();

		Toolbar toolbar = findViewById(R.id.custom_toolbar);
		monthlyTarget = toolbar.findViewById(R.id.monthlyTargetBtn);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

		}

		//onclick due target layout
		monthlyTarget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//getting strings from this activity and pass in duty reports to show duty target
				if (getIntent().getExtras() != null) {
					// Forwards the profile JSON string unchanged to the duty report. If the intent
					// has no extras, the click does nothing.
					String userProfileParam = getIntent().getExtras().getString("user_profile");

					Intent intent = new Intent(UserProfileActivity.this, DutyReportActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("user_profile", userProfileParam);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});



		//event to start or open tracking activity
		trackCab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent trackIntent = new Intent(UserProfileActivity.this, TrackVehicle.class);
				Bundle bundle = new Bundle();
				// Copies the vendor_car parcelable from this activity's extras; with no extras,
				// TrackVehicle receives an empty bundle.
				if (getIntent().getExtras() != null) {
					bundle.putParcelable("vendor_car", getIntent().getExtras().getParcelable("vendor_car"));
				}
				trackIntent.putExtras(bundle);
				startActivity(trackIntent);
			}
		});

		if (mSwipeRefreshLayout == null) {
			mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.orange, R.color.green, R.color.blue);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Posting defers the reload until the current message finishes. Any exception from
				// refreshList is logged and swallowed, so the swipe gesture cannot crash the
				// screen.
				mSwipeRefreshLayout.post(new Runnable() {
					@Override
					public void run() {

						// Fetching data from server
						LanbeBexLogger.getInstance().getLog().
								info("CabListActivity::mSwipeRefreshLayout::List of Cars");
						try {
							refreshList();
						} catch (Exception ex) {

							LanbeBexLogger.getInstance().getLog().
									info("CabListActivity::mSwipeRefreshLayout::Exception::" + ex);

						}
					}
				});
			}
		});

		// The Track button is only for vendor logins; the preference defaults to false, which
		// hides it.
		if (!mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false)) {
			trackCab.setVisibility(View.GONE);
		} else {
			trackCab.setVisibility(View.VISIBLE);
		}

		//get permission for sms get
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
			IntentFilter filter = new IntentFilter(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			filter.setPriority(999);
		} else {
			// Asks for RECEIVE_SMS only when it is not yet granted; the answer arrives in
			// onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS.
			ActivityCompat.requestPermissions(UserProfileActivity.this, new String[]{Manifest.permission.RECEIVE_SMS}, REQUEST_CODE_ASK_PERMISSIONS);
		}
		// The first render uses the intent's JSON directly; later refreshes come back through
		// onEvent.
		if(getIntent().getExtras()!=null){
			populateData(getIntent().getExtras().getString("user_profile"));
			Log.d("cabInformation", getIntent().getExtras().getString("user_profile"));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up arrow enabled in onCreate, closes the screen;
		// returning true marks the item handled.
		finish();
		Runtime.getRuntime().gc();
		return true;
	}
	/**
	 * refresh the list
	 */
	private void refreshList() {
		// CarId and CarStatus are always read from the original intent JSON, not from the latest
		// response, so every refresh asks for the same car. A missing key throws JSONException,
		// which the catch below only logs, and then no request is sent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			String userProfileJson = getIntent().getExtras().getString("user_profile");
			if (userProfileJson != null) {

				try {
					JSONObject JObject = new JSONObject(userProfileJson);
					String carId = JObject.getString("CarId");
					String carStatus = JObject.getString("CarStatus");
					Call<String> fetchDutyInfo = mLanbeBexFactory
							.getRetrofitClientForString()
							.create(RestApi.class)
							.getCabInformation(carId == null ? "0" : carId, carStatus + "");

					mLanbeBexFactory.trackEvent("Cab Summary Screen", "Action", "Refresh");
					// Retrofit delivers these callbacks on the Android main thread, so the views
					// and toasts below can be touched directly.
					fetchDutyInfo.enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {

							try {
								// Stops the pull-to-refresh spinner whether or not data arrived.
								mSwipeRefreshLayout.setRefreshing(false);
							} catch (Exception ex) {
								//Ignore exception
							}
							// Results are dropped while the activity is unregistered (paused, or
							// not yet resumed), so no toast or UI update happens off-screen.
							if (mEventBus != null && mEventBus.isRegistered(UserProfileActivity.this)) {
								if (response != null && response.body() != null) {
									// Posts the raw body string; onEvent, which subscribes to
									// String events, parses and renders it.
									mEventBus.post(response.body());
								} else {
									Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
									mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", getString(R.string.server_unreachable));
								}
							}
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {

							try {
								mSwipeRefreshLayout.setRefreshing(false);
							} catch (Exception ex) {
								//Ignore exception
							}
							// As with a response, the failure toast only appears while the
							// activity is registered; the throwable's message goes to analytics.
							if (mEventBus != null && mEventBus.isRegistered(UserProfileActivity.this)) {
								LanbeBexLogger.getInstance().getLog().info("UserProfile::Not internet available::");
								Toast.makeText(UserProfileActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
								mLanbeBexFactory.trackEvent("API Error", "GetCabInfo", t.getMessage());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Start timer
		if (mCountDownTimer != null)
			mCountDownTimer.start();

		// EventBus throws if the same subscriber registers twice, so registration is checked
		// first; onPause undoes it.
		if (mEventBus == null) {
			mEventBus = EventBus.getDefault();
		}
		if (mEventBus != null && !(mEventBus.isRegistered(this))) {
			mEventBus.register(this);
		}

		LanbeBexUtility.sendBroadCastToService(this);
	}

	@Override
	protected void onPause() {

		// Unregistering here makes refreshList callbacks that arrive while paused skip both the
		// post and the error toast.
		if (mEventBus != null) {
			mEventBus.unregister(this);
		}
		LanbeBexUtility.sendBroadCastToService(this);
		super.onPause();
	}

	/**
	 * show/hide target view
	 *
	 * @param visible
	 */
	private void showHideTarget(int visible) {
		monthlyTarget.setVisibility(visible);
	}

	/**
	 * populating data as in UI
	 *
	 * @param model - model json
	 */
	private void populateData(String model) {
		// Keys read with getString or getBoolean are required. The first missing one throws
		// JSONException, which the outer catch only logs, so every view after that point keeps its
		// previous content. org.json's getString returns the text "null" for JSON null, which is
		// why values are compared with "null" before falling back to "NA" or "Unknown Number".
		if (model != null) {
			try {
				final JSONObject modelObject = new JSONObject(model);

				registrationNumber.setText(modelObject.getString("RegnNo"));

				//group
				group.setText(modelObject.getString("CarGroup") != null && !"null".equals(modelObject.getString("CarGroup")) ? modelObject.getString("CarGroup") : "NA");

				//Rating
				rating.setText(modelObject.getString("RatingPoints") != null && !"null".equals(modelObject.getString("RatingPoints")) ? modelObject.getString("RatingPoints") : "NA");

				//Vendor details
				vendorDetail.setText(modelObject
						.getString("CarVendorDetails"));

				//availability status
				availabilityStatus.setText(modelObject
						.getString("CarAvailabilityStatusDesc"));

				//Last known location
				lastLocation.setText(modelObject
						.getString("LastKnownLocation"));
				lastLocationTime.setText(modelObject
						.getString("LastKnownLocationRecordedAt"));
				Drawable imageDrawable = loggedImage.getBackground();
				// Recolors the login-status dot only when its background is a shape drawable. The
				// color text gets a "#" prefix, e.g. "00FF00" becomes "#00FF00" (green); a JSON
				// null gives "#000000" (black).
				if (imageDrawable instanceof GradientDrawable) {
					((GradientDrawable) imageDrawable).setColor(Color.parseColor("#" + (modelObject.getString("LoginStatusDisplayColor") == null || "null".equals(modelObject.getString("LoginStatusDisplayColor"))
							? "000000" : modelObject.getString("LoginStatusDisplayColor"))));
				}

				//Car model
				String brackets = " (" + modelObject.getString("CarCategoryOriginal") + ")";
				// For example, CarModel "Dzire" and CarCategoryOriginal "Sedan" give "Dzire
				// (Sedan)"; the bracketed part is styled further down.
				String fullText = modelObject.getString("CarModel") + brackets;
				//car id and status used by the OTP and upload requests
				mCarId =modelObject.getString("CarId");
				mCarStatus =modelObject.getString("CarStatus");

				// Dose flags are compared as the text "true", ignoring case. The second dose is
				// only examined when the first is true; otherwise the whole dose row is hidden.
				final String vaccine_doz1=modelObject.getString("VaccineDose1");
				final String vaccine_doz1_url=modelObject.getString("VaccineDoseURL1");
				final String vaccine_doz2 =modelObject.getString("VaccineDose2");
				final String vaccine_dozr2_url=modelObject.getString("VaccineDoseURL2");

				if(vaccine_doz1.equalsIgnoreCase("true")){
					linear_doze.setVisibility(View.VISIBLE);
					txt_doze_1.setText("Yes");


					// A JSON null URL reads as "null", whose length is 4, so the link is still
					// shown. A click only acts on URLs containing ".pdf", ".jpg" or ".jpeg" and
					// does nothing otherwise.
					if(vaccine_doz1_url!=null && vaccine_doz1_url.length()>0 ) {
						txt_doze_status_1.setVisibility(View.VISIBLE);
						txt_doze_status_1.setOnClickListener(v ->
						{
							// These are substring checks, not suffix checks: ".pdf" anywhere in
							// the URL opens the PDF viewer, and it is tested before the image
							// extensions.
							if(vaccine_doz1_url.contains(".pdf")){
								openPdf(vaccine_doz1_url);
							}
							else if(vaccine_doz1_url.contains(".jpg") ||  vaccine_doz1_url.contains(".jpeg")){
								openImage(vaccine_doz1_url);
							}

						});
					}
					else
					{
						// INVISIBLE rather than GONE keeps the space the link occupies in the row.
						txt_doze_status_1.setVisibility(View.INVISIBLE);
					}

					if(vaccine_doz2.equalsIgnoreCase("true")){
						txt_doze_2.setText("Yes");
						if(vaccine_dozr2_url!=null && vaccine_dozr2_url.length()>0 ) {
							txt_doze_status_2.setVisibility(View.VISIBLE);
							txt_doze_status_2.setOnClickListener(v ->
							{
								if(vaccine_dozr2_url.contains(".pdf")){
									openPdf(vaccine_dozr2_url);
								}
								else if(vaccine_dozr2_url.contains(".jpg") ||  vaccine_dozr2_url.contains(".jpeg")){
									openImage(vaccine_dozr2_url);
								}

							});
						}
						else
						{
							txt_doze_status_2.setVisibility(View.INVISIBLE);
						}
					}
					else{
						txt_doze_2.setText("No");
						txt_doze_status_2.setVisibility(View.INVISIBLE);
					}
				}
				else{
					linear_doze.setVisibility(View.GONE);

				}



				// For "Dzire (Sedan)", brackets is " (Sedan)", so startIndex = 5 and endIndex =
				// 13, which spans the suffix including its leading space. indexOf returns the
				// first match, which is the suffix unless the model text already contains the same
				// text.
				int startIndex = fullText.indexOf(brackets);
				int endIndex = startIndex + brackets.length();
				Spannable spannable = new SpannableString(fullText);
				spannable.setSpan(new ForegroundColorSpan(getResources().
						getColor(R.color.semi_title)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new StyleSpan(Typeface.NORMAL), startIndex, endIndex, 0);
				spannable.setSpan(new StyleSpan(Typeface.ITALIC), startIndex, endIndex, 0);

				carModel.setText(spannable);

				//outstanding amount
				if (!modelObject.getBoolean("ShowOutstandingYN")) {
					showHideView(View.GONE);
				} else {
					showHideView(View.VISIBLE);
					outStandingAmount.setText(String.format("Rs %s", modelObject
							.getString("OutstandingAmount")));
				}
				//target view show/hide
				if (modelObject.getBoolean("IsPartOfDiscountScheme")) {
					showHideTarget(View.VISIBLE);
				} else {
					showHideTarget(View.GONE);
				}

				//Duty remarks
				if (!modelObject.isNull("DutyRemarks")) {
					dutyRemarkLayout.setVisibility(View.VISIBLE);
					dutyRemark.setText(modelObject.getString("DutyRemarks"));
				} else {
					dutyRemarkLayout.setVisibility(View.GONE);
				}
				//Vendor layout show/hide
				if (mLanbeBexFactory.getPreferences().getBoolean("vendor_login", false)) {
					vendorDetailLayout.setVisibility(View.GONE);
				} else {
					vendorDetailLayout.setVisibility(View.VISIBLE);
				}
				//Cab common fields
				populateCabInfoLayout(modelObject);

				// Unlike the keys above, a missing ChauffeurImageUrl is tolerated and leaves an
				// empty URL for Glide.
				String imageurl = "";
				try {
					imageurl = modelObject
							.getString("ChauffeurImageUrl");
				} catch (JSONException jsonException) {
					//Missing image url, keep it empty
				}
				// A random UUID signature, no disk cache and a skipped memory cache force a fresh
				// download on every render, so a photo sent by uploadImage appears after the
				// refreshList that follows.
				Glide.with(this)
						.load(imageurl)
						.thumbnail(0.5f).placeholder(R.drawable.vendor_icon)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.signature(new StringSignature(String.valueOf(UUID.randomUUID())))
						.skipMemoryCache(true)
						.into(chauffeurImage);

				final String finalImageurl = imageurl;
				chauffeurImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Compares constant states to detect whether the view still shows the
						// vendor_icon placeholder, meaning the photo never loaded. Only a loaded
						// photo opens the enlarged dialog; otherwise a toast is shown.
						if (!(chauffeurImage.getDrawable().getConstantState() ==  getResources().getDrawable(R.drawable.vendor_icon).getConstantState())){
							AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
							builder.setCancelable(true);

							View alertDialog[] = new View[1];
							LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							if (layoutInflater != null) {
								alertDialog[0] = layoutInflater.inflate(R.layout.chauffeur_image, null);
								builder.setView(alertDialog[0]);
								ImageView showChauffeurImage = alertDialog[0].findViewById(R.id.chauffeurImage);
								Glide.with(UserProfileActivity.this)
										.load( finalImageurl)
										.thumbnail(0.5f).placeholder(R.drawable.vendor_icon).diskCacheStrategy(DiskCacheStrategy.NONE)
										.signature(new StringSignature(String.valueOf(UUID.randomUUID())))
										.skipMemoryCache(true)
										.into(showChauffeurImage);
							}
							dialog = builder.create();
							dialog.setCanceledOnTouchOutside(true);
							// show is skipped while the activity is finishing, since its window
							// may no longer accept dialogs.
							if (!(UserProfileActivity.this).isFinishing()) {
								dialog.show();
							}

						}else {
							Toast.makeText(UserProfileActivity.this,"Cannot show Image",Toast.LENGTH_SHORT).show();
						}
					}
				});


				// This builder is created once per render and reused by every edit-contact click;
				// each click sets a freshly inflated view on it before creating a new dialog.
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setCancelable(true);

				// Single-slot array: the edit-contact click handler below assigns the inflated
				// view into it, which a captured plain local would not allow.
				View alertDialog[] = new View[1];
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each of these three keys is optional. A missing key leaves null, a JSON null
				// gives "null", and both display as "Unknown Number".
				String mobileNoUpdateStatus=null;
				String chauffeurMobile=null;
				String finalChauffeurMobile=null;
				try {
					mobileNoUpdateStatus=modelObject.getString("MobileNoUpdateStatus");
				}catch (JSONException jsonException) {
					//Missing value, keep it null
				}
				try {
					chauffeurMobile= modelObject.getString("ChauffeurMobile");
				}catch (JSONException jsonException) {
					//Missing value, keep it null
				}
				try {
					finalChauffeurMobile = modelObject.getString("ChauffeurMobileNoToUpdate");
				}catch (JSONException jsonException) {
					//Missing value, keep it null
				}

				contactNumber.setText(   chauffeurMobile != null && !"null".equals(chauffeurMobile) ? chauffeurMobile : "Unknown Number");
				newContactNumber.setText(   finalChauffeurMobile != null && !"null".equals(finalChauffeurMobile) ? finalChauffeurMobile : "Unknown Number");

				// A null status maps to "", which matches the third case. Statuses other than
				// VERIFIED, PENDING and empty leave the visibilities as they were. PENDING shows
				// the pending number together with a Verify button.
				switch (mobileNoUpdateStatus!=null?mobileNoUpdateStatus:"") {
					case "VERIFIED":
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
					case "":
						verifyContact.setVisibility(View.GONE);
						newContactNumber.setVisibility(View.GONE);
						contactName.setVisibility(View.GONE);
						break;
				}

				// Overrides the switch: with no pending number, or one equal to the current
				// number, the pending row is hidden even when the status is PENDING.
				if (finalChauffeurMobile == null || finalChauffeurMobile.equals(chauffeurMobile)) {
					newContactNumber.setVisibility(View.GONE);
					contactName.setVisibility(View.GONE);
				}

				uploadImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view){
						launchOption();
						}
				});

				// The number offered to Verify is the pending number when present, otherwise the
				// current one; the click handler uses "No Number" when both are absent.
				final String finalMChauffeurMobile1 = (finalChauffeurMobile != null && !"null".equals(finalChauffeurMobile)) ? finalChauffeurMobile : chauffeurMobile;

				verifyContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String se= finalMChauffeurMobile1 ==null? "No Number" : finalMChauffeurMobile1;
						submitNewContact(se);
					}
				});


				// Same choice as above; the edit dialog uses it to reject re-entering that number.
				final String finalMChauffeurMobile = ( finalChauffeurMobile != null && !"null".equals(finalChauffeurMobile)) ? finalChauffeurMobile : chauffeurMobile;
				editContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LanbeBexLogger.getInstance().getLog().info("Edit Contact number is clicked");
						if (inflater != null) {
							// Each click inflates a new edit layout, so the text field always
							// starts empty.
							alertDialog[0] = inflater.inflate(R.layout.edit_contact, null);
							dialogBuilder.setView(alertDialog[0]);
							final EditText contactNumber = (EditText) alertDialog[0].findViewById(R.id.inputContactNumber);
							Button submitOTP = (Button) alertDialog[0].findViewById(R.id.sendOTPSubmit);

							submitOTP.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LanbeBexLogger.getInstance().getLog().info("Edit Contact number is clicked::OK");
									// Checks run in order. With no known number, nothing happens.
									// The same number is rejected. Then anything not exactly 10
									// characters, e.g. "98765" (5) or "+919876543210" (13), is
									// rejected. Only then is an OTP requested.
									if (finalMChauffeurMobile == null) {

										//No Action required
									} else if (finalMChauffeurMobile.equals(String.valueOf(contactNumber.getText()))) {
										Toast.makeText(UserProfileActivity.this, "Cannot edit because it's the same as old number.", Toast.LENGTH_SHORT).show();
									} else if (String.valueOf(contactNumber.getText()).length() != 10) {
										Toast.makeText(UserProfileActivity.this, "Please enter a valid contact number.", Toast.LENGTH_SHORT).show();

									} else {
										mLanbeBexFactory.trackEvent("User Profile", "Edit Contact", "Submit");
										sendOTP(String.valueOf(contactNumber.getText()));
										// dialog still holds this edit dialog here, because the
										// OTP dialog is only created when the asynchronous send
										// response arrives later.
										dialog.dismiss();
									}
								}
							});
						}

						// Assigned after the submit listener is set up, but that listener reads
						// the field only when clicked, by which time it points to this dialog.
						dialog = dialogBuilder.create();
						dialog.setCanceledOnTouchOutside(true);
						if (!(UserProfileActivity.this).isFinishing()) {
							dialog.show();
						}
					}
				});


			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
	}

	/**
	 * Shows the image URL in a ShowImageFragment dialog, passing it under the
	 * "showimagefrgment.url" argument key.
	 */
	private void openImage(String vaccine_1_url) {

		ShowImageFragment notificationFragment = new ShowImageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("showimagefrgment.url", vaccine_1_url);
		notificationFragment.setArguments(bundle);
		notificationFragment.show(getSupportFragmentManager(), "ShowImageFragment");
	}

	private void openPdf(String vaccine_1_url) {

		// Wraps an ACTION_VIEW with the PDF MIME type in a chooser titled "Vaccination PDF", so
		// the user picks which app opens the document; NEW_TASK is set on the chooser intent.
		Intent share = new Intent(Intent.ACTION_VIEW);
		share.setDataAndType(Uri.parse(vaccine_1_url),"application/pdf");
		Intent intent = Intent.createChooser(share, "Vaccination PDF");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void sendOTP(String mobileNo) {
		// Rejects null or empty input with a toast, then delegates to submitNewContact.
		if(mobileNo!=null && !mobileNo.isEmpty()) {
			mLanbeBexFactory.trackEvent("User Profile", "Edit Contact", "Submit");
			submitNewContact(mobileNo);
		}else {
			Toast.makeText(UserProfileActivity.this, "Please enter contact number", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Puts the contact row into its waiting state (Edit and Verify hidden, SMS-waiting text
	 * shown), then asks the server via SendOTPAsyncTask to send an OTP for num, along with the car
	 * id and status. The listener advances or restores the row depending on the reply. Edit,
	 * Verify and the OTP dialog's Resend all reach this method.
	 */
	private void submitNewContact(final String num) {
		editContact.setVisibility(View.GONE);
		smsWaiting.setVisibility(View.VISIBLE);
		verifyContact.setVisibility(View.GONE);
		try {

			// Progress dialog errors are swallowed so that a dialog failure never blocks the
			// request below.
			if (mProgressDialog == null)
				initializeProgressDialog();
			mProgressDialog.setMessage("Fetching OTP...");
			mProgressDialog.show();

		} catch (Exception e) {

		}

		LanbeBexLogger.getInstance().getLog().info("Edit Contact number, fetching result");

		ResponseListener responseListener = new ResponseListener() {
			@Override
			public void onResponseReceived(Object result, String errorMessage) {
				try {
					// The listener runs after the task completes. result is expected to be a
					// JSONObject with IsSuccess; null means no response was obtained.
					mProgressDialog.dismiss();
				} catch (Exception e) {

				}
				JSONObject responseObject = null;
				if (result != null) {
					responseObject = (JSONObject) result;

					LanbeBexLogger.getInstance().getLog().info("Edit Contact number::Response::" + responseObject);

					try {
						// On success the OTP entry dialog opens in its waiting state; on failure
						// the server's FailureMessage is toasted and Edit and Verify come back. A
						// missing IsSuccess or FailureMessage throws JSONException, which is only
						// logged, and the row stays in its waiting state.
						if (responseObject.getBoolean("IsSuccess")) {
							Toast.makeText(UserProfileActivity.this, "OTP request has been sent to server.", Toast.LENGTH_SHORT).show();
							showVerifyOTPDialog(null, num,false);
							editContact.setVisibility(View.GONE);
							smsWaiting.setVisibility(View.VISIBLE);
							verifyContact.setVisibility(View.GONE);
						} else {
							Toast.makeText(UserProfileActivity.this, "" + responseObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
							editContact.setVisibility(View.VISIBLE);
							smsWaiting.setVisibility(View.GONE);
							verifyContact.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// No internet
					LanbeBexLogger.getInstance().getLog().info("Edit Contact number, fetching result failed");
					Toast.makeText(UserProfileActivity.this, "No internet. Please try again!!!", Toast.LENGTH_SHORT).show();
					editContact.setVisibility(View.VISIBLE);
					smsWaiting.setVisibility(View.GONE);
					verifyContact.setVisibility(View.VISIBLE);
				}

			}
		};

		// Async task to request the OTP
		new SendOTPAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), responseListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCarId, mCarStatus, num);
	}

	/**
	 * Builds the OTP entry dialog for number. With OTPStatus false the input only gets the hint
	 * "Fetching OTP"; with true it is prefilled with otpNumber and a toast confirms receipt.
	 * Touching outside does not close it; only Back or its buttons do.
	 */
	private void showVerifyOTPDialog(String otpNumber , final String number,boolean OTPStatus) {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
		builder.setCancelable(true);

		View alertDialog[] = new View[1];
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (layoutInflater != null) {
			alertDialog[0] = layoutInflater.inflate(R.layout.edit_contact_otp, null);
			builder.setView(alertDialog[0]);
			final EditText otpNo = alertDialog[0].findViewById(R.id.inputContactNumber);
			if(!OTPStatus) {
				otpNo.setHint("Fetching OTP");
			}
			else{
				LanbeBexLogger.getInstance().getLog().info("Sms received");
				otpNo.setText(otpNumber);
			}

			TextView contact = alertDialog[0].findViewById(R.id.title_view);
			contact.setText(String.format("Contact Number: %s", number));

			Button btnSendOTPSubmit = (Button) alertDialog[0].findViewById(R.id.sendOTPSubmit);
			Button btnResendOTPSubmit = (Button) alertDialog[0].findViewById(R.id.resendOTP);
			Button btnCancel = (Button) alertDialog[0].findViewById(R.id.cancel);

			btnSendOTPSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LanbeBexLogger.getInstance().getLog().info("Verify OTP is clicked::OK");
					mLanbeBexFactory.trackEvent("User Profile", "Edit Contact", "Submit");
					// Whitespace-only input is rejected, and the trimmed text is what gets sent.
					if (String.valueOf(otpNo.getText()).trim().isEmpty()) {
						Toast.makeText(UserProfileActivity.this, "Please enter OTP number", Toast.LENGTH_SHORT).show();
					} else {
						verifyOTP(String.valueOf(otpNo.getText()).trim());
						// Here dialog is this OTP dialog, because verifyOTP creates no new dialog
						// before this line runs.
						dialog.dismiss();
					}

				}
			});

			btnResendOTPSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					LanbeBexLogger.getInstance().getLog().info("Resend OTP is clicked::OK");
					mLanbeBexFactory.trackEvent("User Profile", "Resend OTP", "Submit");

					// Resend reruns the whole send step, which opens a new OTP dialog if the
					// server accepts; this one is dismissed right away.
					submitNewContact(number);
					dialog.dismiss();

				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LanbeBexLogger.getInstance().getLog().info("Cancel is clicked::OK");
					mLanbeBexFactory.trackEvent("User Profile", "Cancel", "Submit");
					dialog.dismiss();
					// Reloads server state so the contact row shows what the server holds after
					// the abandoned verification.
					refreshList();
				}
			});
		}
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		if (!(UserProfileActivity.this).isFinishing()) {
			dialog.show();
		}

		if(OTPStatus){
			Toast.makeText(this, "OTP IS RECEIVED", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the entered OTP with the car id and status through VerifyOTPAsyncTask. On success it
	 * redraws the contact row from the response using the same status rules as populateData, then
	 * always shows Edit and hides the SMS-waiting text. On failure or no response, Verify and Edit
	 * return.
	 */
	private void verifyOTP(String otpNumber) {

		try {

			if (mProgressDialog == null) {
				initializeProgressDialog();
			}
			mProgressDialog.setMessage("Verifying OTP...");
			mProgressDialog.show();

		} catch (Exception e) {
		}

		LanbeBexLogger.getInstance().getLog().info("Verify OTP, fetching result");

		ResponseListener responseListener = new ResponseListener() {
			@Override
			public void onResponseReceived(Object result, String errorMessage) {

				try {

					mProgressDialog.dismiss();
				} catch (Exception e) {

				}
				JSONObject responseObject = null;
				if (result != null) {
					responseObject = (JSONObject) result;

					LanbeBexLogger.getInstance().getLog().info("Verify OTP::Response::" + responseObject);

					try {
						if (responseObject.getBoolean("IsSuccess")) {
							Toast.makeText(UserProfileActivity.this, "OTP is now verified", Toast.LENGTH_SHORT).show();
							String ChauffeurMobile = null, ChauffeurMobileNo = null;
							try {
								ChauffeurMobile = responseObject.getString("ChauffeurMobile");
							} catch (JSONException jsonException) {
								//Missing value, keep it null
							}
							try {
								ChauffeurMobileNo = responseObject.getString("ChauffeurMobileNoToUpdate");
							} catch (JSONException jsonException) {
								//Missing value, keep it null
							}
							// Unlike the two numbers, MobileNoUpdateStatus is required. If it is
							// missing, the JSONException catch below leaves the row as it was
							// before the response.
							String mobileNoUpdateStatus = responseObject.getString("MobileNoUpdateStatus");

							// A missing number leaves null, which TextView shows as empty text
							// rather than "Unknown Number".
							contactNumber.setText(ChauffeurMobile);
							newContactNumber.setText(ChauffeurMobileNo);

							switch (mobileNoUpdateStatus) {
								case "VERIFIED":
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
								case "":
									verifyContact.setVisibility(View.GONE);
									newContactNumber.setVisibility(View.GONE);
									contactName.setVisibility(View.GONE);

									break;
							}

							// Same override as in populateData: with no pending number, or one
							// equal to the current number, the pending row is hidden.
							if (ChauffeurMobileNo == null || ChauffeurMobileNo.equals(ChauffeurMobile)) {
								newContactNumber.setVisibility(View.GONE);
								contactName.setVisibility(View.GONE);
							}

							editContact.setVisibility(View.VISIBLE);
							smsWaiting.setVisibility(View.GONE);

						} else {
							Toast.makeText(UserProfileActivity.this, "" + responseObject.getString("FailureMessage"), Toast.LENGTH_SHORT).show();
							verifyContact.setVisibility(View.VISIBLE);
							editContact.setVisibility(View.VISIBLE);
							smsWaiting.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					verifyContact.setVisibility(View.VISIBLE);
					editContact.setVisibility(View.VISIBLE);
					smsWaiting.setVisibility(View.GONE);
					// No internet
					LanbeBexLogger.getInstance().getLog().info("Verify OTP, fetching result failed");
					Toast.makeText(UserProfileActivity.this, "No internet. Please try again!!!", Toast.LENGTH_SHORT).show();
				}

			}
		};

		// Async task to verify the OTP
		new VerifyOTPAsyncTask(mLanbeBexFactory.getLanbeBexWebServiceUrlEnvConfigBuildConfig(), responseListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCarId, mCarStatus,otpNumber);
	}

	/**
	 * initialize  progress dialog
	 */
	private void initializeProgressDialog() {
		// Creates the dialog only once. It cannot be cancelled with Back, so each caller's
		// listener must dismiss it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.getting_result));
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * show or hide outstanding vew
	 *
	 * @param visible - show / hide
	 */
	private void showHideView(int visible) {
		// The title and the amount always share one visibility.
		outStandingTitle.setVisibility(visible);
		outStandingAmount.setVisibility(visible);
	}


	@Override
	protected void onDestroy() {
		// Cancelling stops a pending five-minute onFinish from calling refreshList after the
		// screen is gone.
		try {
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			}
		} catch (Exception ex) {
			//Ignore exception
		}
		super.onDestroy();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only a reply to the single RECEIVE_SMS request made in onCreate is handled; other
		// request codes are ignored.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length == 1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				IntentFilter filter = new IntentFilter(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
				filter.setPriority(999);
			}
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Offers camera or gallery for a new chauffeur photo. Camera results return with request code
	 * 1 and gallery results with 2, both handled in onActivityResult; either button dismisses this
	 * chooser through the shared dialog field.
	 */
	public void launchOption() {

		AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
		builder.setCancelable(true);

		View alertDialog[] = new View[1];
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater != null) {
			alertDialog[0] = layoutInflater.inflate(R.layout.camera_gallery, null);
			builder.setView(alertDialog[0]);

			Button camera = alertDialog[0].findViewById(R.id.camera);
			Button gallery = alertDialog[0].findViewById(R.id.galleryView);


			camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {


					File lanbebexMediaPath = LanbeBexUtility.getOutputMediaFile("Lanbebex_Profile");

					// If getOutputMediaFile returns null, the camera button does nothing and the
					// chooser stays open.
					if (lanbebexMediaPath != null) {

						Uri uri;
						// API 19 and below use a plain file URI. Newer versions use a FileProvider
						// content URI whose authority is the package name plus ".provider", which
						// must match a provider declared for this app.
						if (Build.VERSION.SDK_INT <= 19) {
							uri = Uri.fromFile(lanbebexMediaPath);
						} else {
							uri = FileProvider.getUriForFile(UserProfileActivity.this,
									getApplicationContext().getPackageName() + ".provider",

									lanbebexMediaPath);
						}

						LanbeBexLogger.getInstance().getLog().
								info("UserProfileActivity:::launchOption::uri::" + lanbebexMediaPath);
						// The file path is kept in preferences rather than a field, so
						// onActivityResult can still find it if the activity is recreated while
						// the camera app is open.
						mLanbeBexFactory.getPreferences().edit().putString("uri_profile_image", String.valueOf(lanbebexMediaPath)).apply();


						final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The read and write grant flags are added explicitly only up to API 21.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				}
			});
			gallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mLanbeBexFactory.trackEvent("User Profile Screen", "Document Upload Mode", "Gallery");
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(intent, 2);
					dialog.dismiss();
				}
			});
		}
		dialog = builder.create();
		if (!(UserProfileActivity.this).isFinishing()) {
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 (camera): the stored path is read and cleared at once, so a later camera
		// result cannot reuse a stale file.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String imagePath = mLanbeBexFactory.getPreferences().getString("uri_profile_image", null);
				mLanbeBexFactory.getPreferences().edit().putString("uri_profile_image", null).apply();
				LanbeBexLogger.getInstance().getLog().info("ImageActivity:::onActivityResult::uri::" + imagePath);
				if (imagePath != null) {
					// imagePath is a plain file path, for which Uri.parse(...).getPath() returns
					// the same path.
					File file = new File(Uri.parse(imagePath).getPath());
					uploadImage(LanbeBexUtility.compressImage(getApplicationContext(), file));
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// Request code 2 (gallery): the picked content URI is resolved to a file path. A
				// null path skips the upload, and any exception is swallowed.
				Uri selectedImageUri = data.getData();
				try {
					if (selectedImageUri != null) {
						String path = LanbeBexUtility.getPath(this, selectedImageUri);
						if (path != null) {
							File file = new File(path);
							uploadImage(LanbeBexUtility.compressImage(getApplicationContext(), file));

						}
					}
				} catch (Exception ex) {
					//Ignore
				}
			}
		}
	}


	/**
	 * upload image to api
	 * @param path
	 */
	private void uploadImage(String path) {
		// Shows progress and runs UploadChauffeurImageAsyncTask with the compressed file path, car
		// id and car status. Only the exact string "success" counts as success and triggers
		// refreshList, which reloads the photo. Any other non-null result is shown as the message,
		// and null means the upload failed.
		try {

			if (mProgressDialog == null)
				initializeProgressDialog();
			mProgressDialog.setMessage("Uploading profile image...");
			mProgressDialog.show();
		} catch (Exception e) {
		}

		ResponseListener responseListener = new ResponseListener() {
			@Override
			public void onResponseReceived(Object result, String errorMessage) {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {

				}
				LanbeBexLogger.getInstance().getLog().info("" + result);
				if (result != null) {
					if ("success".equals(result)) {
						Toast.makeText(UserProfileActivity.this, "Profile image uploaded successfully", Toast.LENGTH_SHORT).show();
						refreshList();

					} else {
						Toast.makeText(UserProfileActivity.this, "" + result, Toast.LENGTH_SHORT).show();

					}

				} else {
					// Internet not available
					Toast.makeText(UserProfileActivity.this, "Failed to upload image. Please try again!!!", Toast.LENGTH_SHORT).show();

				}
			}
		};
		//Execution
		new UploadChauffeurImageAsyncTask(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), this, responseListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path,mCarId,mCarStatus);
	}


	/**
	 * populate data to ui
	 * @param param - string from cab information api
	 */
	@Subscribe
	public void onEvent(String param) {
		// Receives every String posted on the default EventBus while registered, on the posting
		// thread, which for refreshList's Retrofit callback is the main thread. FailureMessage is
		// required: JSON null (read as "null") means success, and the object is re-serialized and
		// rendered; any other text is toasted. Malformed JSON is only logged.
		JSONObject modelObject = null;
		try {
		modelObject = new JSONObject(param);

		if (modelObject.getString("FailureMessage") == null || "null".equals(modelObject.getString("FailureMessage"))) {
			populateData(String.valueOf(modelObject));
			LanbeBexLogger.getInstance().getLog().info("Cab Info fetch success");
		} else {
			Toast.makeText(this,""+modelObject.getString("FailureMessage"),Toast.LENGTH_SHORT).show();
		}

	} catch (JSONException jsonException) {
		jsonException.printStackTrace();
	}

	}

	/**
	 * populate the data and show ui
	 * @param modelObject json object divided by section
	 */
	private void populateCabInfoLayout(JSONObject modelObject) {
		// Rebuilds cabInfoLayout from scratch on every render. Sections lists SectionId and
		// SectionLabel pairs, and each SectionId names another top-level array in the same object
		// whose entries hold Key and Value. For example, Sections [{SectionId "Ins", SectionLabel
		// "Insurance"}] with Ins [{Key "Policy", Value "123"}] produces an "Insurance" header and
		// a "Policy : 123" row. Any exception stops the build silently, keeping the sections added
		// so far.
		try {
			cabInfoLayout.removeAllViews();
			JSONArray sectionsArray = modelObject.getJSONArray("Sections");
			if (sectionsArray != null && sectionsArray.length() > 0) {
				for (int i = 0; i < sectionsArray.length(); i++) {
					JSONObject sectionObject = sectionsArray
							.getJSONObject(i);
					LanbeBexLogger.getInstance().getLog().info("sectionObject::" + sectionObject);
					String sectionLabel = sectionObject
							.getString("SectionLabel");
					TextView headerTextView = LanbeBexLayoutUtility.createTextView(UserProfileActivity.this, 20, R.color.colorPrimaryLight, 13);
					headerTextView.setText(sectionLabel.trim());

					// A divider goes above every section, even one that is not added because its
					// array is empty; one closing divider follows the loop.
					View horiView = LanbeBexLayoutUtility.createHorizontalLine(UserProfileActivity.this, R.color.black);
					cabInfoLayout.addView(horiView);
					LinearLayout linearLayoutMain = LanbeBexLayoutUtility.createVerticalLinearLayout(UserProfileActivity.this);
					linearLayoutMain.addView(headerTextView);

					headerTextView.setGravity(Gravity.CENTER);

					// A missing array for a SectionId throws and ends the whole build, not just
					// this section.
					JSONArray mSectionArray = modelObject
							.getJSONArray(sectionObject
									.getString("SectionId"));
					if (mSectionArray != null && mSectionArray.length() > 0) {
						for (int j = 0; j < mSectionArray.length(); j++) {
							JSONObject newJObject = mSectionArray
									.getJSONObject(j);
							if (newJObject != null) {
								LanbeBexLogger.getInstance().getLog().info("newJObject::" + newJObject);
								LinearLayout lLayout = LanbeBexLayoutUtility.createHorizontalLinearLayout(UserProfileActivity.this);
								lLayout.setPadding(0, 10, 0, 0);
								lLayout.setWeightSum((float) 1);
								String key = newJObject.getString("Key");
								String value = newJObject.getString("Value");

								TextView tv = LanbeBexLayoutUtility.createTextView(UserProfileActivity.this, 0, R.color.key_value, 11);
								TextView tv1 = LanbeBexLayoutUtility.createTextView(UserProfileActivity.this, 0, R.color.key_value, 11);
								TextView tv2 = LanbeBexLayoutUtility.createTextView(UserProfileActivity.this, 0, R.color.key_value, 11);
								tv.setText(key.trim());
								tv2.setText(":");
								tv1.setText(value.trim());

								// "https" already contains "http", so any value containing "http"
								// is shown as the word "ClickHere" and passed to linkTo with the
								// full trimmed URL; the letter pattern [a-zA-Z]+ matches that
								// whole word.
								if (value.contains("https") ||value.contains("http")) {

									Pattern pattern = Pattern.compile("[a-zA-Z]+");
									tv1.setText("ClickHere");

									tv1.setTextSize((float) 15.0);
									LanbeBexLayoutUtility.linkTo(tv1, pattern, value.trim());
									tv1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											LanbeBexLogger.getInstance().getLog().info("Hi");
										}
									});




								}

								// The row's own LayoutParams object is reused for both text views
								// with weight 0.5 against the row's weightSum of 1, so key and
								// value each take half the row with the ":" view between them. If
								// those params are null or not LinearLayout.LayoutParams, the
								// error reaches the outer catch.
								LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lLayout
										.getLayoutParams();
								param.weight = (float) 0.50;
								tv.setLayoutParams(param);
								tv1.setLayoutParams(param);
								lLayout.addView(tv);
								tv.setGravity(Gravity.CENTER);
								lLayout.addView(tv2);
								lLayout.addView(tv1);
								tv1.setGravity(Gravity.CENTER);
								linearLayoutMain.addView(lLayout);
							}

						}
						LanbeBexLogger.getInstance().getLog().info("Adding " + sectionLabel + " Layout");
						cabInfoLayout.addView(linearLayoutMain);
					}
				}
				View horiView = LanbeBexLayoutUtility.createHorizontalLine(UserProfileActivity.this, R.color.black);
				cabInfoLayout.addView(horiView);
			}


		} catch (Exception e) {

		}







	}


}
