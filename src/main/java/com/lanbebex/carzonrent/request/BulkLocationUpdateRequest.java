/*
 * Builds a ksoap2 request that sends a list of location strings in one bulk SOAP call.
 * createRequest must run before getRequest, which returns null until then.
 */
package com.lanbebex.carzonrent.request;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.RequestListener;

import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class BulkLocationUpdateRequest implements RequestListener {

    private SoapObject mSoapObject;
    private final List<String> locationList;

    @SuppressWarnings({"SameParameterValue"})
    public BulkLocationUpdateRequest(List<String> locationList) {
        this.locationList = locationList;
    }

    @Override
    public void createRequest() {
        try {
            // Assigned before the list is serialized, so if addAll throws (for example on a null
            // list) the exception is only logged and getRequest returns this object without the
            // eventDataArray property.
            mSoapObject = new SoapObject("http://tempuri.org/", "LogEventData_Bulk");
            StringArraySerializer serializer = new StringArraySerializer();
            serializer.addAll(locationList);

            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("eventDataArray");
            propertyInfo.setValue(serializer);
            // The declared type is the serializer class, so ksoap2 writes the value through its
            // KvmSerializable methods, one string element per list entry.
            propertyInfo.setType(serializer.getClass());
            mSoapObject.addProperty(propertyInfo);
        } catch (Exception e) {
            LanbeBexLogger.getInstance().getLog().info("UpdateLocationRequest_Bulk createRequest crash");
        }
    }

    @Override
    public SoapObject getRequest() {
        // Returns null when createRequest has not been called.
        return mSoapObject != null ? mSoapObject : null;
    }

    @SuppressWarnings({"SpellCheckingInspection"})
    @Override
    public String getUrl() {
        return "http://tempuri.org/LogEventData_Bulk";
    }
}
