package com.lanbebex.carzonrent.util;

/**
 * Values shared across the socket code.
 */
public class HelperFunctions {

    /**
     * The car id that SocketUtility puts in its message destinations when that class is first
     * loaded. Nothing in the app sets it, so the destinations carry an empty id and the server
     * delivers a "/user/..." subscription's messages by the connection's login.
     */
    public static String CarId = "";

    private HelperFunctions() {
    }
}
