/*
 * Stand-in for the ksoap2 class org.ksoap2.transport.HttpTransportSE, written from the app's callers (the upload
 * AsyncTasks in aynctask/, service/intentservice/OfflineDataSync), not from the library's source. It POSTs the
 * envelope's SOAP 1.1 request to the service URL over HttpURLConnection and hands the answer back to the
 * envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /**
     * @param url     the service's URL (an .asmx endpoint)
     * @param timeout connect and read timeout in milliseconds
     */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope's request with the given SOAPAction and reads the answer into the envelope.
     *
     * @throws IOException            when the server cannot be reached or answers with an HTTP error that is
     *                                not a SOAP fault
     * @throws XmlPullParserException when the answer is not a SOAP envelope
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setRequestProperty("Accept", "text/xml");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] response = in == null ? new byte[0] : readAll(in);
            String contentType = connection.getContentType();
            boolean xml = contentType != null && contentType.toLowerCase().contains("xml");
            if (status >= 400) {
                // A SOAP 1.1 service reports a fault with status 500 and the fault in the body.
                if (status == 500 && xml && response.length > 0) {
                    try {
                        if (envelope.parseResponse(new ByteArrayInputStream(response))) {
                            return;
                        }
                    } catch (XmlPullParserException notSoap) {
                        throw new IOException("HTTP request failed, HTTP status: " + status, notSoap);
                    }
                }
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            if (response.length == 0) {
                throw new IOException("Empty response from " + url);
            }
            envelope.parseResponse(new ByteArrayInputStream(response));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
