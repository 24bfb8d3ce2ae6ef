/*
 * Wraps one OkHttp WebSocket connection, offering the STOMP subprotocols, and passes its events to
 * a WebSocketListener as onOpen, onMessage and onClose. connect() starts the connection and stores
 * the OkHttp socket. Every callback first checks that it comes from that stored socket, so late
 * events from a replaced connection are dropped. Text and binary frames both arrive as a
 * WebSocketMessage of bytes. closed() clears the socket and calls onClose at most once per
 * connection, whether the end came from the server, from close() or from a failure.
 */
package com.lanbebex.carzonrent.socket;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.WebSocketListener;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * One WebSocket connection (OkHttp underneath) that hands its events to a {@link WebSocketListener}.
 */
public class WebSocket {

    /**
     * Status 1000 is the WebSocket normal closure, used both for closes started here and for the
     * reply to a server's close.
     */
    private static final int NORMAL_CLOSURE = 1000;
    /**
     * Shared by every instance and created lazily under the class lock in client().
     */
    private static OkHttpClient sClient;

    private final String url;
    private final WebSocketListener eventHandler;
    /**
     * Non-null from connect() until closed() clears it; callbacks compare their socket against it.
     */
    private okhttp3.WebSocket socket;
    /**
     * Set only by onOpen and checked by send(); closeNotified keeps onClose to one call per
     * connection.
     */
    private boolean open;
    private boolean closeNotified;

    public WebSocket(String url, WebSocketListener eventHandler) {
        this.url = url;
        this.eventHandler = eventHandler;
    }

    public synchronized void connect() {
        // A second connect() while a socket exists does nothing; a new connection needs closed()
        // to clear the old one first.
        if (socket != null) {
            return;
        }
        // Reset before the new socket is made, so flags from the previous connection do not carry
        // over.
        open = false;
        closeNotified = false;
        Request request = new Request.Builder()
                .url(url)
                .header("Sec-WebSocket-Protocol", "v12.stomp, v11.stomp, v10.stomp")
                .build();
        LanbeBexLogger.getInstance().getLog().info("WebSocket::connecting to " + url);
        // newWebSocket returns at once; the handshake and all callbacks below run on OkHttp's
        // threads.
        socket = client().newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                synchronized (WebSocket.this) {
                    // A callback from a socket that has since been replaced or cleared is ignored.
                    if (webSocket != socket) {
                        return;
                    }
                    open = true;
                }
                LanbeBexLogger.getInstance().getLog().info("WebSocket::opened");
                eventHandler.onOpen();
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                deliver(webSocket, text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                deliver(webSocket, bytes.toByteArray());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                LanbeBexLogger.getInstance().getLog().info("WebSocket::server is closing: " + code + " " + reason);
                // Answers the server's close with a normal close; onClosed follows once both sides
                // have closed.
                webSocket.close(NORMAL_CLOSURE, null);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                LanbeBexLogger.getInstance().getLog().info("WebSocket::closed: " + code + " " + reason);
                closed(webSocket);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                LanbeBexLogger.getInstance().getLog().info("WebSocket::failure: " + t);
                synchronized (WebSocket.this) {
                    if (webSocket != socket) {
                        return;
                    }
                }
                // Called outside the lock, since handleReceiverError takes the lock itself and
                // then calls the listener.
                handleReceiverError();
            }
        });
    }

    public synchronized boolean send(String text) {
        // Frames are refused until onOpen has run, returning false instead of queuing; OkHttp's
        // send() can also return false, for example while the socket is closing.
        if (socket == null || !open) {
            LanbeBexLogger.getInstance().getLog().info("WebSocket::not open, message not sent");
            return false;
        }
        return socket.send(text);
    }

    public void close() {
        okhttp3.WebSocket current;
        synchronized (this) {
            current = socket;
        }
        if (current != null) {
            // Starts the closing handshake; closed(current) below tells the listener at once, and
            // the later onClosed finds socket already null and does nothing.
            current.close(NORMAL_CLOSURE, "Client closed");
        }
        closed(current);
    }

    public WebSocketListener getEventHandler() {
        return eventHandler;
    }

    /* The receiving side failed: the connection is dropped and the listener told it is closed. */
    public void handleReceiverError() {
        okhttp3.WebSocket current;
        synchronized (this) {
            current = socket;
        }
        if (current != null) {
            // cancel() drops the connection at once, without a closing handshake.
            current.cancel();
        }
        closed(current);
    }

    private void deliver(okhttp3.WebSocket webSocket, byte[] bytes) {
        synchronized (this) {
            if (webSocket != socket) {
                return;
            }
        }
        // Boxes each byte, since WebSocketMessage holds Byte objects.
        java.lang.Byte[] data = new java.lang.Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = bytes[i];
        }
        eventHandler.onMessage(new WebSocketMessage(data));
    }

    private void closed(okhttp3.WebSocket webSocket) {
        synchronized (this) {
            // Null, a replaced socket or an earlier notice all end here, so each connection's
            // onClose is called at most once.
            if (webSocket == null || webSocket != socket || closeNotified) {
                return;
            }
            closeNotified = true;
            open = false;
            socket = null;
        }
        // The listener is called outside the lock and after socket is null, so it may call
        // connect() to start a new connection.
        eventHandler.onClose();
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            // A read timeout of 0 means none, because the socket may sit idle; a ping every 30
            // seconds keeps it alive and lets OkHttp fail a dead connection.
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.MILLISECONDS)
                    .pingInterval(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
