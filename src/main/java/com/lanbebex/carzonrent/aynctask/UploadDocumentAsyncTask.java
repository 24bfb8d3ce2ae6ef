/*
 * Calls the SOAP operation UploadVendorOnboardingDocuments_PageWise with ksoap2, sending one page
 * of a document together with identifying values. The base URL serves as the endpoint as given.
 * doInBackground returns the SOAP response as text, or null on failure. onPostExecute forwards
 * that value to the listener with an empty second argument.
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbebex.carzonrent.listener.ResponseListener;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UploadDocumentAsyncTask extends AsyncTask<String, Integer, String> {

    private ResponseListener callback;
    private String baseFlavorUrl;

    public UploadDocumentAsyncTask(String baseFlavorUrl, ResponseListener callback) {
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
        final String METHOD_NAME = "UploadVendorOnboardingDocuments_PageWise";
        final String URL = baseFlavorUrl;
        // The SOAPAction header is namespace plus method name.
        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Needs at least five arguments, in the order identifier, document type, type, image, page
        // id. Each is added to the request under the name shown.
        request.addProperty("identifier", params[0]);
        request.addProperty("documentType", params[1]);
        request.addProperty("type", params[2]);
        request.addProperty("image", params[3]);
        request.addProperty("PageId", params[4]);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Timeout is in milliseconds, so 60000 means 60 seconds.
        HttpTransportSE httpTransport = new HttpTransportSE(URL, 60000);
        Log.d("Vendor Image ", "doInBackground: " + URL + "/" + METHOD_NAME);
        Log.d("Vendor Image ", "doInBackground: " + params[0] + ", " + params[1] + ", " + params[2] + ", " + params[4]);
        Log.d("Vendor Image ", "doInBackground: " + params[3]);
        try {
            httpTransport.call(SOAP_ACTION, envelope);
            // A null response becomes the text "null" through String.valueOf.
            return String.valueOf(envelope.getResponse());
        } catch (Exception exception) {
            // On any exception, only the message is logged and the listener receives null.
            Log.d("Vendor Image ", "doInBackground: failed" + exception.getLocalizedMessage());
            return null;
        }
    }
}
