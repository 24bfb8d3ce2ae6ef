/*
 * Sends a vendor's car details to the server as a JSON object in a POST body and reports the
 * parsed reply to the listener. doInBackground maps positional string arguments onto named JSON
 * fields. Fields other than VendorId are added only when their argument is non-null, so a caller
 * can send just the values it wants to change. Any exception, including a bad argument, ends in a
 * null result.
 */
package com.lanbebex.carzonrent.aynctask;

import android.os.AsyncTask;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * This class will update the onboard car data on server.
 */
public class OnBoardCarAsyncTask extends AsyncTask<String, Integer, JSONObject> {

    private ResponseListener callback;
    private String baseFlavorUrl;

    /**
     * insert is accepted but not stored.
     */
    public OnBoardCarAsyncTask(String baseFlavorUrl, ResponseListener callback, boolean insert) {
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection httpCon = null;
        try {
            String url = baseFlavorUrl + "/UpdateCarDetails";
            JSONObject authParams = new JSONObject();
            // Callers must pass nine positions in a fixed order: 0 VendorId, 1 VendorCarId, 2
            // RegnNo, 3 CarModelId, 4 RegistrationDate, 5 InsuranceExpiryDate, 6 PermitDate, 7
            // FuelTypeId and 8 FitnessExpiryDate. Use null to leave a field out; a shorter array
            // throws and yields null.
            authParams.put("VendorId", params[0]);
            if (params[1] != null)
                authParams.put("VendorCarId", params[1]);
            if (params[2] != null)
                authParams.put("RegnNo", params[2]);
            if (params[3] != null)
                authParams.put("CarModelId", params[3]);
            if (params[4] != null)
                authParams.put("RegistrationDate", params[4]);
            if (params[5] != null)
                authParams.put("InsuranceExpiryDate", params[5]);
            if (params[6] != null)
                authParams.put("PermitDate", params[6]);
            // FuelTypeId is the only field sent as a JSON number, so "2" becomes 2. A non-numeric
            // value throws NumberFormatException before anything is sent, and the task returns
            // null.
            if (params[7] != null)
                authParams.put("FuelTypeId", Integer.parseInt(params[7]));
            if (params[8] != null)
                authParams.put("FitnessExpiryDate", params[8]);
            LanbeBexLogger.getInstance().getLog().info("OnBoardCarAsyncTask:::url::" + url);
            LanbeBexLogger.getInstance().getLog().info("OnBoardChauffeurAsyncTask:::JSONOBJECT::" + authParams);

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
            // writeBytes keeps only the low byte of each char, so field values must be ASCII to
            // reach the server unchanged.
            wr.writeBytes(String.valueOf(authParams));
            wr.flush();
            wr.close();

            //Get Response
            InputStream in = httpCon.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                total.append(line);
                // The '\r' after each line is whitespace to JSONObject and does not affect
                // parsing.
                total.append('\r');
            }
            rd.close();
            // An empty reply makes the constructor throw, which the catch turns into a null
            // result.
            return new JSONObject(String.valueOf(total));
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("Connection Exception :::"+e);
        } finally {
            // Runs on every path so the connection is always released.
            if (httpCon != null)
                httpCon.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Runs on the main thread and delivers the server's reply or null.
        callback.onResponseReceived(result, "");
    }

}
