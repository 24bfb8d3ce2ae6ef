/*
 * Asks the server for duties open for bidding and wraps the outcome with the caller's screen name
 * before handing it to a listener. doInBackground delegates to getChauffeurDuty. That method
 * builds a request string through RequestApiUtility from five of the Integer arguments, POSTs it
 * and parses the reply. onPostExecute always sends the listener a new object holding "class_name"
 * and, when a result exists, "message".
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.util.RequestApiUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFutureDutyAsyncTask extends AsyncTask<Integer, Integer, JSONObject> {

    private ResponseListener responseListener;
    /**
     * Echoed back as "class_name" so the receiving listener can tell which screen started the
     * request.
     */
    private String mScreenName;
    private String baseFlavorUrl;

    public GetFutureDutyAsyncTask(String baseFlavorUrl, ResponseListener responseListener, String screenName) {
        this.responseListener = responseListener;
        this.mScreenName = screenName;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
        // The arguments are positional: indices 0, 1, 3, 4 and 5 are read, so at least six values
        // must be passed.
        return getChauffeurDuty(params);
    }

    // get car duty details
    private JSONObject getCarDuty(Integer[] params) {
        try {
            String url;
            String queryParam = "";
            queryParam += "?" + "CarId" + "=" + params[0];   //carId

            if (params[1] != null && !"".equals(params[1]))   // car status
                queryParam += "&" + "CarStatus" + "=" + params[1];
            else
                queryParam += "&" + "CarStatus" + "=" + 0;

            if (params[3] != 0)   //vendorId
                queryParam += "&" + "CarVendorId" + "=" + params[3];

            url = baseFlavorUrl + "/GetDutiesForBidding" + queryParam;
            Log.d("GetDutiesForBiddingURL", url);
            LanbeBexLogger.getInstance().getLog().info("GetFutureDutyAsyncTask::doInBackground::URL::" + url);
            URL urlObj = new URL(url);
            HttpURLConnection httpCon = (HttpURLConnection) urlObj.openConnection();
            httpCon.setRequestMethod("GET");
            httpCon.setReadTimeout(60000);
            httpCon.setConnectTimeout(60000);
            InputStream in = httpCon.getInputStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null)
                total.append(line);

            if (total.length() > 0) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(String.valueOf(total));
                LanbeBexLogger.getInstance().getLog().info("GetFutureDutyAsyncTask::doInBackground::Result" + jsonObject);
                return jsonObject;
            }
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("GetFutureDutyAsyncTask::doInBackground::Exception::" + e);
        }
        return null;
    }

    private JSONObject getChauffeurDuty(Integer[] mParams) {
        // This runs before the try, so a short argument array or an exception from
        // RequestApiUtility is not caught here and escapes doInBackground.
        String dutyJsonRequest = RequestApiUtility.getJsonRequestForGetDutiesForBidding(mParams[0], mParams[1], mParams[3], mParams[4], mParams[5]);
        Log.d("Duty", "getChauffeurDuty: " + dutyJsonRequest);
        HttpURLConnection httpCon = null;
        try {
            // Unlike the GET tasks, the parameters travel in the POST body rather than in a query
            // string.
            String url = baseFlavorUrl + "/GetDutiesForBidding_DeviceIdentification";
            Log.d("Duty URL", "getChauffeurDuty: " + url);
            LanbeBexLogger.getInstance().getLog().info("GetDutiesForBidding_DeviceIdentification:::url::" + url);
            LanbeBexLogger.getInstance().getLog().info("GetDutiesForBidding_DeviceIdentification:::JSON OBJECT::" + dutyJsonRequest);

            URL urlObj = new URL(url);
            httpCon = (HttpURLConnection) urlObj.openConnection();
            httpCon.setRequestMethod("POST");
            httpCon.setReadTimeout(60000);
            httpCon.setConnectTimeout(60000);
            httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpCon.setRequestProperty("Content-Language", "en-US");

            httpCon.setUseCaches(false);
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(httpCon.getOutputStream());
            // writeBytes sends one byte per char, keeping only the low byte, so the request string
            // must be ASCII to arrive unchanged.
            wr.writeBytes(dutyJsonRequest);
            wr.flush();
            wr.close();

            //Get Response
            InputStream in = httpCon.getInputStream();
            // Decoded with the platform default charset, which is UTF-8 on Android.
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                total.append(line);
                // Each line is followed by '\r'. JSONObject treats it as whitespace between
                // tokens, so the parse below is unaffected.
                total.append('\r');
            }
            rd.close();
            LanbeBexLogger.getInstance().getLog().info("Response:::" + total);
            // There is no empty-body check here. An empty response makes the JSONObject
            // constructor throw, which the catch turns into a null result.
            return new JSONObject(String.valueOf(total));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the request succeeded, failed or returned, so the connection is always
            // released.
            if (httpCon != null)
                httpCon.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        JSONObject jsonObject = null;

        if (result != null)
            LanbeBexLogger.getInstance().getLog().info("GetFutureDutyAsyncTask::onPostExecute::" + result);
        else
            LanbeBexLogger.getInstance().getLog().info("GetFutureDutyAsyncTask::onPostExecute::" + result);

        try {
            // With org.json, putting a null value removes the key. A successful call therefore
            // yields {"class_name":"X","message":"{...}"}, while a failure yields only
            // {"class_name":"X"}.
            jsonObject = new JSONObject();
            jsonObject.put("class_name", mScreenName);
            jsonObject.put("message", result != null ? String.valueOf(result) : null);
            // The listener receives the wrapper, never the raw result, so it must read "message"
            // and parse it again.
            responseListener.onResponseReceived(jsonObject, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
