/*
 * Calls the SOAP operation UploadChauffeurImage with ksoap2, sending an image, car id and car
 * status taken from the execute arguments. The base URL is used as the endpoint as given, with no
 * path added. doInBackground returns the SOAP response as text, or null on failure. onPostExecute
 * then forwards it to the listener with an empty second argument.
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

public class UploadChauffeurImageAsyncTask extends AsyncTask<String, Integer, String> {

    private WeakReference<Context> context;
    private ResponseListener callback;
    private String baseFlavorUrl;

    public UploadChauffeurImageAsyncTask(String baseFlavorUrl, Context context, ResponseListener callback) {
        this.context = new WeakReference<Context>(context);
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        callback.onResponseReceived(jsonResponse, "");
    }

    @Override
    protected String doInBackground(String... params) {
        final String NAMESPACE = "http://tempuri.org/";
        final String METHOD_NAME = "UploadChauffeurImage";
        final String URL = baseFlavorUrl;
        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Needs at least three arguments, in the order image, car id, car status.
        request.addProperty("image", params[0]);
        request.addProperty("CarId", params[1]);
        request.addProperty("CarStatus", params[2]);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Selects ksoap2's .NET-compatible encoding for the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Timeout is in milliseconds, so 60000 means 60 seconds.
        HttpTransportSE httpTransport = new HttpTransportSE(URL, 60000);
        try {
            httpTransport.call(SOAP_ACTION, envelope);
            // String.valueOf turns a null response into the text "null", which the listener
            // receives instead of a real null.
            return String.valueOf(envelope.getResponse());
        } catch (Exception exception) {
            // Any failure is logged and returns null to the listener.
            Log.e("UploadChauffeurImage", "Chauffeur image upload failed", exception);
            return null;
        }
    }
}
