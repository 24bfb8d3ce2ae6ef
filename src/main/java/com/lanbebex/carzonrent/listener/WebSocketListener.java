/*
 * Socket lifecycle callbacks: open, each incoming WebSocketMessage, and close.
 */
package com.lanbebex.carzonrent.listener;

import com.lanbebex.carzonrent.socket.WebSocketMessage;

public interface WebSocketListener {
    void onOpen();

    void onMessage(WebSocketMessage message);

    void onClose();
}
