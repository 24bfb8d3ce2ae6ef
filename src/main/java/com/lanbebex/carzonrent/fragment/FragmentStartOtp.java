/*
 * Shows a dialog where the user types an OTP, with one button that asks the server to resend it
 * and one that checks the entry. The booking is read from a Gson JSON string stored under DATA in
 * the arguments, and the resend request uses its booking id. The OTP to match is read from
 * SessionManager, not from the resend response. A correct entry dismisses the dialog, notifies the
 * ClickListener given through setListener and clears the stored OTP.
 */
package com.lanbebex.carzonrent.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.ResendRidePinResponse;
import com.lanbebex.carzonrent.session.SessionManager;
import com.lanbebex.carzonrent.util.LanbeBexUtility;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentStartOtp extends DialogFragment {
    public static final String TAG = "FragmentStartOtp";

    /**
     * The key is built from TAG, so callers put the serialized AcceptedDuty under
     * "FragmentStartOtp.data".
     */
    public static final String DATA = TAG + ".data";
    private AcceptedDuty mAcceptedDuty;
    private SessionManager mSessionMananger;
    private LanbeBexFactory mLanbeBexFactory;
    /**
     * Set by the host; while it is null, submitting a non-empty entry does nothing.
     */
    private ClickListener listener;


    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(DATA)) {
            // Decoded once here, and the resend handler later reads its booking id.
            mAcceptedDuty = new Gson().fromJson(arguments.getString(DATA), AcceptedDuty.class);
        }
        mSessionMananger = SessionManager.getInstance(getActivity());
    }



    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_otp, container, false);

        EditText editText=(EditText) rootView.findViewById(R.id.editTextTextPersonName);
        Button resendOTP=(Button) rootView.findViewById(R.id.button);
        Button submit=(Button) rootView.findViewById(R.id.button2);
        // Treats the application object as a LanbeBexFactory, which supplies both the preferences
        // and the Retrofit client.
        mLanbeBexFactory = (LanbeBexFactory) getActivity().getApplication();
        SharedPreferences sharedPreferences = mLanbeBexFactory.getPreferences();
        String deviceToken = sharedPreferences.getString("device_id", "");
        String appVersion = "";
        // If the package lookup throws, the request carries the initial empty app version.
        try {
            appVersion = rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Copied to an effectively final local so the click handler can capture it.
        String finalAppVersion = appVersion;
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(rootView.getContext(), "Sending OTP.", Toast.LENGTH_SHORT).show();
                // Each tap builds a new JSON body from the stored device id, the booking id and
                // the app version, and sends it asynchronously; on Android, Retrofit delivers the
                // callback on the main thread, where the Toasts are shown.
                String jsonObject = LanbeBexUtility.getJsonRequestForResendRidePINToCustomer(deviceToken, mAcceptedDuty.getBookingId(), finalAppVersion);
                RequestBody gsonReuestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject);
                final RestApi mRetrofitRequestAPIs = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
                Call<ResendRidePinResponse> resendTripPin = mRetrofitRequestAPIs.ResendRideStartPINToCustomer(gsonReuestBody);
                resendTripPin.enqueue(new Callback<ResendRidePinResponse>() {
                    @Override
                    public void onResponse(Call<ResendRidePinResponse> call, Response<ResendRidePinResponse> response) {
                        // Success needs both an HTTP success code and the body's own success flag;
                        // if either fails, the user sees the server-unreachable message.
                        if (response.isSuccessful() && response.body().isSuccess()) {
                            Toast.makeText(rootView.getContext(), "OTP Sent Successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(rootView.getContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<ResendRidePinResponse> call, Throwable t) {
                        t.printStackTrace();

                        Toast.makeText(rootView.getContext(), R.string.server_unreachable, Toast.LENGTH_SHORT).show();
                    }
                });
            }


        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is rejected before any comparison is made.
                if(editText.getText().toString().isEmpty()){
                    Toast.makeText(rootView.getContext(), "Please enter OTP", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (listener != null) {
                        // Compares the entry, ignoring case, with the OTP kept in the session; a
                        // null stored OTP always fails the check.
                        if (mSessionMananger.getCurrentOTP() != null && mSessionMananger.getCurrentOTP().equalsIgnoreCase(editText.getText().toString())) {
                            dismiss();
                            listener.onOTP();
                            // Cleared after use, so submitting the same code again hits the null
                            // check and fails.
                            mSessionMananger.setCurrentOTP(null);
                        } else {
                            Toast.makeText(rootView.getContext(), "Please enter correct OTP", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        return rootView;


    }
    /**
     * The host implements this to continue once the OTP matches.
     */
    public interface ClickListener {

        void onOTP();

    }
}
