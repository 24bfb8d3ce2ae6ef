/*
 * Holds the base endpoint constants for the app's HTTP and .asmx web services, plus a namespace
 * string, in a final class with no behaviour. SERVER_URL and SERVER_URL_FOR_ODOMETER_READIG hold
 * the same value but are separate constants, so each must be changed on its own.
 */
package com.lanbebex.carzonrent.util;

public final class ServerUtilities {

    public static final String SERVER_URL = "http://insta.rideservice.example/Rentmeter_TestNew/";
    public static final String SERVER_URL_FOR_ODOMETER_READIG = "http://insta.rideservice.example/Rentmeter_TestNew/";
    public static final String SERVER_URL_REST = "http://203.0.113.10/rentmeter_webservice/RentMeterRestAPI.asmx";
    public static final String SERVER_URL_IMAGE = "http://203.0.113.10/rentmeter_webservice/wsRentmeter.asmx";
    public static final String SERVER_URL_DOC = "http://203.0.113.10/rentmeter_webservice/RentMeterRESTAPI.asmx";

    public static final String WEBSERVICE_NAMESPACE = "http://tempuri.org/";


}
