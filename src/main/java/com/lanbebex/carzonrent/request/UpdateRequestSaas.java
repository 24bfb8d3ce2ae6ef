/*
 * Builds a ksoap2 request that reports one car-status event for a duty slip. createRequest copies
 * five fields from the model, each sent as a string-typed SOAP property, and getRequest returns
 * the result. The property names are the element names the SOAP service reads, so they must stay
 * as written.
 */
package com.lanbebex.carzonrent.request;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.RequestListener;
import com.lanbebex.carzonrent.model.BulkRequestModelSaas;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class UpdateRequestSaas implements RequestListener {

    /**
     * Stays null until createRequest runs.
     */
    private SoapObject mSoapObject;
    private BulkRequestModelSaas bulkRequestModelSaas;


    public UpdateRequestSaas(BulkRequestModelSaas bulkRequestModelSaas) {
        this.bulkRequestModelSaas = bulkRequestModelSaas;
    }

    @Override
    public void createRequest() {
        try {
            LanbeBexLogger.getInstance().getLog().info("UpdateLocationRequest_Saas createRequest");
            // The service method name here must match the one in getUrl, which serves as the SOAP
            // action.
            mSoapObject = new SoapObject("http://tempuri.org/", "LogEventData_CarStatus_Amazon");

            // Properties are written in the order they are added, so this order determines the
            // element order in the request.
            PropertyInfo dutySlipNumber = new PropertyInfo();
            dutySlipNumber.setName("dutySlipNo");
            dutySlipNumber.setValue(bulkRequestModelSaas.getDutySlipNumber());
            // Each field is declared as String whatever the getter returns.
            dutySlipNumber.setType(String.class);
            mSoapObject.addProperty(dutySlipNumber);

            PropertyInfo latitude = new PropertyInfo();
            latitude.setName("latitude");
            latitude.setValue(bulkRequestModelSaas.getLattitude());
            latitude.setType(String.class);
            mSoapObject.addProperty(latitude);

            PropertyInfo longitude = new PropertyInfo();
            longitude.setName("longitude");
            longitude.setValue(bulkRequestModelSaas.getLongitude());
            longitude.setType(String.class);
            mSoapObject.addProperty(longitude);

            PropertyInfo timeStamp = new PropertyInfo();
            timeStamp.setName("gps_timestamp");
            timeStamp.setValue(bulkRequestModelSaas.getTimestamp());
            timeStamp.setType(String.class);
            mSoapObject.addProperty(timeStamp);

            PropertyInfo dutyStatus = new PropertyInfo();
            dutyStatus.setName("Duty_status");
            dutyStatus.setValue(bulkRequestModelSaas.getDuty_status());
            dutyStatus.setType(String.class);
            mSoapObject.addProperty(dutyStatus);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("UpdateLocationRequest_Saas createRequest crash");
        }
    }

    @Override
    public SoapObject getRequest() {
        // Returns null if createRequest has not been called.
        return mSoapObject != null ? mSoapObject : null;
    }

    @SuppressWarnings({"SpellCheckingInspection"})
    @Override
    public String getUrl() {
        return "http://tempuri.org/LogEventData_CarStatus_Amazon";
    }

}
