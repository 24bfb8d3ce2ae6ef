/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.lanbebex.carzonrent.service.intentservice;

public class MyInstanceIDListenerService {
}
