/*
 * Gathers the web-service endpoint URLs and the namespace string that other code reads, as public
 * static final String constants, with no state or methods. Each is a compile-time constant, so the
 * Java compiler copies its value into every class that reads it, and those classes must be
 * recompiled after a value here changes.
 */
package com.lanbebex.app.carzonrent.util;

public final class ServerUtilities {

    public static final String SERVER_URL = "https://api.example/testrentmeter/wsRentMeter.asmx";
    public static final String SERVER_URL_IMAGE = "https://media.example/TestRentMeter/wsRentmeter.asmx";
    public static final String SERVER_URL_MYF = "https://api.example/LanbeBexApplication/wsRentMeter.asmx";
    public static final String SERVER_URL_SAAS = "No need in production build";

    public static final String SERVER_URL_REST = "https://api.example/LanbeBexApplication/Rentmeterrestapi.asmx";

    public static final String SERVER_URL_DOC = "https://media.example/TestRentmeter/RentMeterRESTAPI.asmx";
    public static final String SERVER_URLREST = "No need in production build";

    public static final String SERVER_URL_FOR_ODOMETER_READIG = "https://media.example/Rentmeter_TestNew/";


    public static final String SEND_LOCATION = "https://locationdata.example";
    public static final String SEND_LOCATION_CRD = "https://eventlogs.example";

    public static final String WEBSERVICE_NAMESPACE = "http://tempuri.org/";

}
