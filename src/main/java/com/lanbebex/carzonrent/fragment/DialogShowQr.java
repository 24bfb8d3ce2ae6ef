/*
 * Dialog that displays a QR image passed in as a Base64 string and lets the user confirm a pending
 * payment by transaction number. onCreate reads the image data and transaction number from the
 * arguments and gets the application object that supplies the Retrofit client. onCreateView
 * decodes the image and wires a close icon and a confirm button. Confirming sends a
 * PendingPaymentReq asynchronously and shows a non-cancelable progress dialog until the callback
 * closes it and shows a toast.
 */
package com.lanbebex.carzonrent.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lanbebex.app.carzonrent.R;
import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.RestApi;
import com.lanbebex.carzonrent.model.PendingPayment;
import com.lanbebex.carzonrent.model.PendingPaymentReq;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogShowQr extends DialogFragment {

    public static final String TAG = "DialogShowQr";
    /**
     * The caller puts the Base64 image text under DATA and the transaction number under
     * TRANSACTION_NO in the arguments.
     */
    public static final String DATA = "DialogShowQr" + ".data";
    public static final String TRANSACTION_NO = "DialogShowQr" + ".transaction_no";
    /**
     * The application object must be a LanbeBexFactory for the cast in onCreate to succeed.
     */
    LanbeBexFactory mLanbeBexFactory;
    /**
     * Created lazily on the first confirmation and reused for later ones.
     */
    ProgressDialog mProgressDialog;
    String data=null,transaction_no=null;
    private Context mContext;

    public DialogShowQr(){

    }

    /**
     * A fragment recreated by the framework goes through the no-arg constructor. In that case
     * mContext is filled from the application context in onCreate.
     */
    public DialogShowQr(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mLanbeBexFactory = ((LanbeBexFactory) getActivity().getApplicationContext());
        if (mContext == null)
            mContext = getActivity().getApplicationContext();

        if (bundle != null) {
            // An absent key yields "". A missing arguments bundle leaves both fields null.
            data = bundle.getString(DialogShowQr.DATA, "");
            transaction_no = bundle.getString(DialogShowQr.TRANSACTION_NO, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_qr, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);

        Button btnConfirmPendingPayment=view.findViewById(R.id.btnConfirmPendingPayment);

        byte[] decodedString1 = Base64.decode(data, Base64.DEFAULT);
        // decodeByteArray returns null for bytes that are not a decodable image, which leaves the
        // ImageView empty.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString1, 0, decodedString1.length);
        imageView.setImageBitmap(bitmap);
        Log.d("TTTTTTTTTTT", "onCreateView: " + transaction_no);

        ((ImageView) view.findViewById(R.id.imageView2)).setOnClickListener(v -> {
            dismiss();
        });

        btnConfirmPendingPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request. While one is pending, the modal, non-cancelable
                // progress dialog sits in front of the button.
                getPendingPaymentConfirmation(transaction_no);
            }
        });

        return view;
    }



    private void getPendingPaymentConfirmation(String transaction_no) {
        // A service proxy is built from the shared Gson Retrofit client on every call.
        RestApi mAPIService = mLanbeBexFactory.getRetrofitClientForGson().create(RestApi.class);
        PendingPaymentReq pendingPaymentReq = new PendingPaymentReq();
        pendingPaymentReq.setTransactionNo(transaction_no);
        Log.d("AAAAAAA", "getPendingPaymentConfirmation: "+new Gson().toJson(pendingPaymentReq));

        Call<PendingPayment> call = mAPIService.getPendingPaymentConfirmation(pendingPaymentReq);
        // Initialising before show() guarantees the dialog exists on the first tap.
        if (mProgressDialog == null)
            initProgressDialog();
        mProgressDialog.show();
        // enqueue runs the call off the main thread. Retrofit on Android delivers these callbacks
        // on the main thread, where UI work is allowed.
        call.enqueue(new Callback<PendingPayment>() {

            @Override
            public void onResponse(Call<PendingPayment> call, Response<PendingPayment> response) {
                dismissProgress();
                // For a 2xx response, both branches close the dialog and toast the body's failure
                // message. A non-2xx response keeps the dialog open and shows the HTTP status
                // message.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        DialogShowQr.this.dismissProgress();

                        DialogShowQr.this.dismiss();
                        Toast.makeText(mContext, "" + response.body().getFailureMessage(), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        DialogShowQr.this.dismiss();
                        Toast.makeText(mContext, "" + response.body().getFailureMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(mContext, "" + response.message(), Toast.LENGTH_SHORT)
                            .show();
                }

            }

            @Override
            public void onFailure(Call<PendingPayment> call, Throwable t) {
                // A network or conversion failure closes the dialog and shows the
                // server_unreachable string.
                dismissProgress();
                DialogShowQr.this.dismiss();
                Toast.makeText(mContext, R.string.server_unreachable, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.getting_result));
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Any exception thrown by dismiss is ignored, so the callbacks go on to close the dialog and
     * show their toast.
     */
    private void dismissProgress() {
        try {
            mProgressDialog.dismiss();
        } catch (Exception e) {
        }
    }


}
