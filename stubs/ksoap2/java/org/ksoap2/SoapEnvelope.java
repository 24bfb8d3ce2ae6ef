/*
 * Stand-in for the ksoap2 library class org.ksoap2.SoapEnvelope (no artifact of ksoap2 is served at the
 * version the app calls). Written from the app's callers, not from the library's source: the callers only
 * read the version constant VER11 and pass it to SoapSerializationEnvelope.
 */
package org.ksoap2;

/**
 * The base of a SOAP envelope: which SOAP version it speaks. Only SOAP 1.1 is offered, the one version
 * the app asks for.
 */
public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    /** The SOAP 1.1 envelope namespace. */
    protected static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XSD = "http://www.w3.org/2001/XMLSchema";

    protected final int version;

    protected SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Unsupported SOAP version: " + version + " (only SOAP 1.1)");
        }
        this.version = version;
    }
}
