/*
 * Calls the SOAP operation UploadOdometerForPassenger with ksoap2, sending a booking id, duty
 * status, image and coordinates. The endpoint is whatever LanbeBexFactory.onServer returns for the
 * given base URL, computed once in the constructor. doInBackground returns the SOAP response as
 * text, or null on failure. onPostExecute logs that result and forwards it to the listener with an
 * empty second argument.
 */
package com.lanbebex.carzonrent.aynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;

import java.lang.ref.WeakReference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UploadOdometerAsyncTask extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> context;
    private ResponseListener callback;
    private String baseFlavorUrl;

    public UploadOdometerAsyncTask(String baseFlavorUrl, Context context, ResponseListener callback) {
        this.context = new WeakReference<Context>(context);
        this.callback = callback;
        // The endpoint is fixed at construction, so changing the base URL later needs a new task
        // instance.
        this.baseFlavorUrl = com.lanbebex.carzonrent.LanbeBexFactory.onServer(baseFlavorUrl);
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        // Logs the result before forwarding it, including a null result after a failure.
        LanbeBexLogger.getInstance().getLog().info("UploadOdometerAsync:post" + jsonResponse);
        Log.d("Dataaaaaa", "onPostExecute: " + jsonResponse);
        callback.onResponseReceived(jsonResponse, "");
    }

    @Override
    protected String doInBackground(String... params) {
        final String NAMESPACE = "http://tempuri.org/";
        final String METHOD_NAME = "UploadOdometerForPassenger";
        final String URL = baseFlavorUrl;
        // The SOAPAction header is namespace plus method name.
        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Needs at least five arguments, in the order booking id, duty status, image, latitude,
        // longitude.
        request.addProperty("BookingID", params[0]);
        request.addProperty("DutyStatus", params[1]);
        request.addProperty("image", params[2]);
        request.addProperty("Lat", params[3]);
        request.addProperty("Lon", params[4]);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Timeout is in milliseconds, so 60000 means 60 seconds.
        HttpTransportSE httpTransport = new HttpTransportSE(URL, 60000);
        // Writes the endpoint and the full request text to both the file logger and logcat.
        LanbeBexLogger.getInstance().getLog().info("UploadOdometerAsync:URL" + URL + " " + request.toString());
        Log.d("ODOMETERLOADURL:- ", "doInBackground: " + URL + "\n" + request);

        try {
            httpTransport.call(SOAP_ACTION, envelope);
            Log.d("OdometerResponse:- ", "doInBackground: " + envelope.getResponse());
            // A null response becomes the text "null" through String.valueOf.
            return String.valueOf(envelope.getResponse());
        } catch (Exception exception) {
            // Failures are logged to both loggers and return null to the listener.
            LanbeBexLogger.getInstance().getLog().info("Exception  " + exception);
            Log.d("OdometerResponse:- ", "doInBackground: Exception " + exception.getMessage());
            return null;
        }
    }
}
