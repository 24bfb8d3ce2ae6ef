/*
 * Uploads a single image to the SOAP UploadCarQualityImage service on a background thread and
 * passes the text reply to a listener. Only the image and the car status come from the arguments;
 * CarId, CarVendorId and QuestionId are fixed numbers in the request. The call uses the URL given
 * to the constructor with a 60-second timeout. Any exception during the call is logged and yields
 * null, which onPostExecute forwards to the callback.
 */
package com.lanbebex.carzonrent.aynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanbebex.carzonrent.listener.ResponseListener;

import java.lang.ref.WeakReference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UploadTestAsyncTask extends AsyncTask<String, Integer, String> {
    private String baseFlavorUrl;

    private ResponseListener callback;
    private WeakReference<Context> context;

    public UploadTestAsyncTask(final String baseFlavorUrl,final Context context, ResponseListener callback) {
        this.context = new WeakReference<>(context);
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected String doInBackground(String... params) {
        SoapObject Request = new SoapObject("http://tempuri.org/", "UploadCarQualityImage");
        // The image is read from the first argument and the status from the third, so at least
        // three arguments must be passed or the indexing throws.
        Request.addProperty("image", params[0]);
        Request.addProperty("CarId", 13714);
        Request.addProperty("CarStatus", params[2]);
        Request.addProperty("CarVendorId", 13714);
        Request.addProperty("QuestionId", 12);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet mode makes ksoap2 format the request the way .NET ASMX services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(baseFlavorUrl, 60000);
        try {
            androidHttpTransport.call("http://tempuri.org/" + "UploadCarQualityImage", envelope);
            // Returns the response's string form; a null response body becomes the text "null"
            // instead of a null reference.
            return String.valueOf(envelope.getResponse());
        } catch (Exception e) {
            Log.e("UploadTestAsyncTask", "UploadCarQualityImage call failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; the callback receives null when the SOAP call failed.
        callback.onResponseReceived(result, "");
    }
}
