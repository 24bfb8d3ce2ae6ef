/*
 * Holds one frame's payload as boxed bytes and reads it back as UTF-8 text.
 */
package com.lanbebex.carzonrent.socket;

import java.nio.charset.StandardCharsets;

/**
 * The payload of one WebSocket data frame.
 */
public class WebSocketMessage {

    private final java.lang.Byte[] message;

    public WebSocketMessage(java.lang.Byte[] message) {
        // A null payload becomes an empty array, so getText() returns an empty string.
        this.message = message == null ? new java.lang.Byte[0] : message;
    }

    public String getText() {
        byte[] bytes = new byte[message.length];
        for (int i = 0; i < message.length; i++) {
            bytes[i] = message[i];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
