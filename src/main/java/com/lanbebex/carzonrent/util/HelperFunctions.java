package com.lanbebex.carzonrent.util;

/**
 * Values shared across the socket code.
 */
public class HelperFunctions {

    /**
     * The logged-in car's id, as stored under "car_id" in the app preferences. SocketUtility
     * builds its message destinations from it when that class is first loaded.
     */
    public static String CarId = "";

    private HelperFunctions() {
    }
}
