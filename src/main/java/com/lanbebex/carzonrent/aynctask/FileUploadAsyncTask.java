/*
 * Builds a SOAP request for one receipt image and sends it off the main thread, then reports the
 * outcome to a ResponseListener on the main thread. Either constructor fixes the duty slip number,
 * receipt type, amount and upload file name up front. doInBackground reads the image through
 * readImage, Base64-encodes it and calls UploadReceiptImage, and onPostExecute passes the Boolean
 * on. The gallery constructor reads the picture from a content Uri, while the camera constructor
 * reads a file and parses the request fields out of its name.
 */
package com.lanbebex.carzonrent.aynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.ResponseListener;
import com.lanbebex.carzonrent.util.LanbeBexUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Uploads one toll, parking or other receipt image of a duty. The result given to the callback is
 * TRUE when the server took the receipt, FALSE when it refused it (the time for receipts of that
 * duty has passed) and null when the image could not be read or the server not reached.
 */
public class FileUploadAsyncTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * The SOAPAction sent is this namespace followed by METHOD_NAME, so the two together name the
     * service operation.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NAME = "UploadReceiptImage";

    /**
     * Held weakly so a pending upload does not keep the context from being collected; readImage
     * fails with an IOException once it has been.
     */
    private final WeakReference<Context> context;
    private final ResponseListener callback;
    private final String baseFlavorUrl;
    private final String filePath;
    private final boolean isGallery;
    private final Uri imageUri;
    private final String dutySlipNo;
    private final String receiptType;
    private final int amount;
    private final String fileName;

    /**
     * A picture picked from the gallery: it is read through imageUri, and the duty, type and
     * amount are given.
     */
    public FileUploadAsyncTask(int amount, String baseFlavorUrl, Context context, String filePath, boolean isGallery, Uri imageUri,
                               String dutySlipNo, String receiptType, ResponseListener callback) {
        this.context = new WeakReference<>(context);
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
        this.filePath = filePath;
        this.isGallery = isGallery;
        this.imageUri = imageUri;
        this.dutySlipNo = dutySlipNo;
        this.receiptType = receiptType;
        this.amount = amount;
        // The server file name joins the fields with underscores and keeps the picked file's own
        // name, extension included: dutySlipNo DS1, type Parking, filePath /x/img.jpg and amount
        // 40 give DS1_Parking_img.jpg_40.jpeg.
        this.fileName = dutySlipNo + "_" + receiptType + "_" + new File(filePath).getName() + "_" + amount + ".jpeg";
    }

    /**
     * A picture taken with the camera into imagePath, whose file name is
     * {@code <dutySlipNo>_<Toll|Parking|Other>_<n>_<amount>.jpeg}.
     */
    public FileUploadAsyncTask(String baseFlavorUrl, Context context, String imagePath, ResponseListener callback) {
        this.context = new WeakReference<>(context);
        this.callback = callback;
        this.baseFlavorUrl = baseFlavorUrl;
        this.filePath = imagePath;
        // A camera picture is read from imagePath, never through a Uri.
        this.isGallery = false;
        this.imageUri = null;
        this.fileName = new File(imagePath).getName();
        // The extension is cut at the last dot unless that dot is first or absent, and the rest is
        // split on underscores: DS7_Toll_2_150.jpeg gives DS7, Toll, 2 and 150.
        String[] nameParts = fileName.substring(0, fileName.lastIndexOf('.') > 0 ? fileName.lastIndexOf('.') : fileName.length()).split("_");
        this.dutySlipNo = nameParts[0];
        this.receiptType = nameParts.length > 1 ? nameParts[1] : "";
        // The amount is the last part and is read only when there are at least four parts, so
        // DS7_Toll.jpeg gives type Toll and amount 0; a last part that is not an integer also
        // gives 0.
        this.amount = nameParts.length > 3 ? parseAmount(nameParts[nameParts.length - 1]) : 0;
    }

    private static int parseAmount(String amount) {
        try {
            return Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String encodedImage;
        try {
            // NO_WRAP keeps the Base64 text on one line; any read failure ends the task with null
            // before the server is contacted.
            encodedImage = Base64.encodeToString(readImage(), Base64.NO_WRAP);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("FileUploadAsyncTask:: cannot read image " + filePath + " " + e);
            return null;
        }

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("dutySlipNo", dutySlipNo);
        request.addProperty("type", receiptType);
        request.addProperty("amount", amount);
        request.addProperty("fileName", fileName);
        request.addProperty("image", encodedImage);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(baseFlavorUrl, 60000);
        LanbeBexLogger.getInstance().getLog().info("FileUploadAsyncTask:URL " + baseFlavorUrl + " " + METHOD_NAME
                + " dutySlipNo=" + dutySlipNo + " type=" + receiptType + " amount=" + amount + " fileName=" + fileName);
        try {
            httpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            String response = String.valueOf(envelope.getResponse());
            LanbeBexLogger.getInstance().getLog().info("FileUploadAsyncTask:response " + response);
            // Any reply other than true, ignoring case and surrounding spaces, counts as a
            // refusal; a missing reply becomes the text null and so FALSE.
            return "true".equalsIgnoreCase(response.trim());
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("FileUploadAsyncTask:exception " + e);
            return null;
        }
    }

    private byte[] readImage() throws IOException {
        InputStream in;
        // With isGallery set but no Uri, the file at filePath is read instead.
        if (isGallery && imageUri != null) {
            Context ctx = context.get();
            if (ctx == null) {
                throw new IOException("Context is gone");
            }
            in = ctx.getContentResolver().openInputStream(imageUri);
            if (in == null) {
                throw new IOException("No content for " + imageUri);
            }
        } else {
            in = new FileInputStream(filePath);
        }
        try {
            return LanbeBexUtility.readAll(in);
        } finally {
            // The stream is closed whether readAll succeeds or throws.
            in.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LanbeBexLogger.getInstance().getLog().info("FileUploadAsyncTask:post " + result);
        callback.onResponseReceived(result, "");
    }
}
