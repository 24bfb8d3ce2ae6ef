/*
 * Uploads one quality-check image to a SOAP image-upload service on a background thread and hands
 * the service's text reply to a listener on the UI thread. doInBackground builds the request from
 * positional string arguments and sends it over a ksoap2 HTTP transport with a 40-second timeout.
 * It returns the response's string form, or null if the call throws. onPostExecute passes that
 * value, null included, to the callback with an empty second argument. The endpoint URL comes from
 * the application object captured in the constructor, so the Context's application must be of that
 * factory type.
 */
package com.lanbebex.carzonrent.aynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanbebex.carzonrent.LanbeBexFactory;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.lang.ref.WeakReference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UploadQualityCheckImageAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * Application-level object that supplies the upload endpoint URL; held in a plain field,
     * unlike the caller's Context, which is held weakly.
     */
    private LanbeBexFactory mLanbeBexFactory;

    private ResponseListener callback;
    private WeakReference<Context> context;

    public UploadQualityCheckImageAsyncTask(Context context, ResponseListener callback) {
        this.context = new WeakReference<>(context);
        this.callback = callback;
        // The cast throws ClassCastException while the task is being constructed if the
        // application is not a LanbeBexFactory, so the failure comes before any network work.
        this.mLanbeBexFactory = (LanbeBexFactory) context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        // Arguments are read by position: image, CarId, CarStatus, CarVendorId, QuestionId, then
        // optional BookingId and IsprimaryImages; fewer than five values makes the indexing throw.
        SoapObject Request = new SoapObject("http://tempuri.org/", "UploadCarQualityImage_New1");
        Request.addProperty("image", params[0]);
        Request.addProperty("CarId", params[1]);
        Request.addProperty("CarStatus", params[2]);
        Request.addProperty("CarVendorId", params[3]);
        // QuestionId is sent as an int, so a non-numeric fifth argument throws
        // NumberFormatException here, outside any try block.
        Request.addProperty("QuestionId", Integer.parseInt(params[4]));
        try{
            // The length checks let callers pass five, six or seven arguments; a null sixth or
            // seventh value leaves that property out of the request.
            if(params.length>=6){
                if(params[5]!=null){
                    Request.addProperty("BookingId", params[5]);
                }
            }
            if(params.length>=7){
                if(params[6]!=null){
                    Request.addProperty("IsprimaryImages",params[6]);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // dotNet mode makes ksoap2 encode the request in the form that .NET ASMX services expect.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);
        HttpTransportSE androidHttpTransport;
        if (LanbeBexUtility.isSaasVarient()){
            androidHttpTransport = new HttpTransportSE(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), 40000);
        }else{
            androidHttpTransport = new HttpTransportSE(mLanbeBexFactory.getLanbeBexImageUploadWebServiceUrlEnvConfigBuildConfig(), 40000);
        }
        try {
            androidHttpTransport.call("http://tempuri.org/" + "UploadCarQualityImage_New1", envelope);
            Object result1 = envelope.getResponse();
            // String.valueOf turns a null SOAP response into the text "null", so the task returns
            // a real null only when the call threw.
            String sresult = String.valueOf(result1);
            Log.d("Image Response", "doInBackground: "+sresult);
            return sresult;
        } catch (Exception e) {
            Log.e("Image Response", "doInBackground: upload failed", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground; the callback gets null when the upload
        // failed and must handle that case.
        callback.onResponseReceived(result, "");
    }
}
