/*
 * Sends a signature image for a duty slip to a SOAP UploadImage service on a background thread and
 * delivers the text reply to a listener. The endpoint comes from the constructor, and the call
 * uses a 60-second timeout and a fixed type value of "signature". Failures are logged and become a
 * null result. onPostExecute logs the result and forwards it, null included, to the callback on
 * the UI thread.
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

public class UploadSignatureAsyncTask extends AsyncTask<String, Integer, String> {

    private ResponseListener callback;
    private WeakReference<Context> context;
    /**
     * Full service URL that the transport posts to; this class does not check it before use.
     */
    private String baseFlavorUrl;

    public UploadSignatureAsyncTask(final String baseFlavorUrl,final Context context, ResponseListener callback) {
        this.context = new WeakReference<>(context);
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected String doInBackground(String... params) {

        SoapObject request = new SoapObject("http://tempuri.org/", "UploadImage");
        // Expects the duty slip number first and the image string second; with fewer than two
        // arguments the indexing throws before any request is built.
        request.addProperty("dutySlipNo", params[0]);
        request.addProperty("image", params[1]);
        request.addProperty("type", "signature");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The 60-second timeout bounds the HTTP call; a slow server leaves the task in
        // doInBackground until it expires.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(baseFlavorUrl, 60000);
        LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsync:URL"+baseFlavorUrl+" "+request.toString());
        try {
            androidHttpTransport.call("http://tempuri.org/" + "UploadImage", envelope);

            Object result1 = envelope.getResponse();
            // A null SOAP response becomes the text "null" here, so a null result reaching the
            // callback means the call threw.
            return String.valueOf(result1);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Exception  "+e);
            LanbeBexLogger.getInstance().getLog().info("UploadSignatureAsync:exception "+e);

        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Logging happens before the callback, so the result is recorded even if the listener
        // throws.
        LanbeBexLogger.getInstance().getLog().info("UploadSignAsync:post" + result);
        Log.d("Dataaaaaa", "onPostExecute: "+result);
        callback.onResponseReceived(result, "");

    }
}
