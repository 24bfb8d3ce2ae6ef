/*
 * Keeps one current WebSocket at a time and speaks STOMP over it. On open it sends CONNECT; on the
 * server's CONNECTED frame it resends every stored subscription and reports CONNECTED; and it
 * routes each MESSAGE to the subscription named in its header, or else to the SocketListener. Each
 * WebSocket gets its own StompEventHandler that remembers it, so events from a replaced socket are
 * dropped. Status changes all go through setStatus, which calls the listener outside the lock.
 * With auto retry on, a lost connection is retried on a daemon thread up to maxTries times in a
 * row, while disconnect ends the object for good.
 */
package com.lanbebex.carzonrent.socket;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.listener.WebSocketListener;
import com.lanbebex.carzonrent.model.Subscription;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A STOMP 1.x client over a {@link WebSocket}: connects with the given CONNECT headers, keeps the
 * subscriptions, sends messages and, when auto retry is on, reconnects after a lost connection.
 */
public class StompSocket {

    /**
     * Offered in every CONNECT, so the server may pick any of these STOMP versions.
     */
    private static final String ACCEPT_VERSION = "1.0,1.1,1.2";

    private final String url;
    /**
     * Copied in the constructor, so later changes to the caller's map never reach CONNECT.
     */
    private final Map<String, String> connectHeaders;
    private final SocketListener socketListener;
    /**
     * Keyed by the generated id. Insertion order makes each reconnect subscribe again in the order
     * subscribe was called, and the ids stay the same, so MESSAGE frames still find their
     * subscription.
     */
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    /**
     * One daemon thread for scheduled reconnects, so a pending retry doesn't keep the JVM alive;
     * disconnect shuts it down.
     */
    private final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "StompSocket-retry");
            thread.setDaemon(true);
            return thread;
        }
    });

    private WebSocket webSocket;
    private ScheduledFuture<?> pendingRetry;
    private STOMP_STATUS currentStatus = STOMP_STATUS.NOT_CONNECTED;
    private boolean autoRetry;
    /**
     * Retries allowed in a row. With the default of 1, a lost connection is retried once, and if
     * that attempt closes before CONNECTED arrives, the socket goes to NOT_CONNECTED.
     */
    private int maxTries = 1;
    private long retryInterval = 30 * 1000L;
    /**
     * Retries made since the last CONNECTED frame, which resets it to 0.
     */
    private int tries;
    /**
     * Only grows, so each subscription gets its own id: sub-0, sub-1 and so on.
     */
    private int subscriptionCount;
    /**
     * Set by disconnect and never cleared; afterwards connect returns early and lost connections
     * are not retried.
     */
    private boolean closedByClient;
    // the server has answered CONNECT on the current connection
    private boolean sessionReady;

    public StompSocket(String url, Map<String, String> headers, SocketListener listener) {
        this.url = url;
        this.connectHeaders = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        this.socketListener = listener;
    }

    public void setMaxTries(int maxTries) {
        this.maxTries = maxTries;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * Off by default, and then every lost connection ends in NOT_CONNECTED.
     */
    public void enableAutoRetry() {
        this.autoRetry = true;
    }

    public void connect() {
        synchronized (this) {
            // Calling again while a connection is being made or is open does nothing, so at most
            // one WebSocket is current.
            if (closedByClient || currentStatus == STOMP_STATUS.CONNECTED || currentStatus == STOMP_STATUS.CONNECTING) {
                return;
            }
            StompEventHandler handler = new StompEventHandler();
            webSocket = new WebSocket(url, handler);
            // The handler keeps its own socket so that isCurrent and onConnectionLost can tell its
            // events from those of a newer socket.
            handler.owner = webSocket;
        }
        // Reported before the socket starts connecting.
        setStatus(STOMP_STATUS.CONNECTING);
        WebSocket socket;
        synchronized (this) {
            // Read again under the lock, because a close between the two blocks can have cleared
            // webSocket.
            socket = webSocket;
        }
        if (socket != null) {
            socket.connect();
        }
    }

    public void disconnect() {
        WebSocket socket;
        synchronized (this) {
            closedByClient = true;
            // A scheduled reconnect is cancelled without interrupting one already running; that
            // one finds closedByClient and returns.
            if (pendingRetry != null) {
                pendingRetry.cancel(false);
                pendingRetry = null;
            }
            socket = webSocket;
            if (socket != null && currentStatus == STOMP_STATUS.CONNECTED) {
                // DISCONNECT is sent only on an established session, and before the socket is
                // closed.
                socket.send(Frame.marshall("DISCONNECT", new HashMap<String, String>(), null));
            }
        }
        if (socket != null) {
            socket.close();
        }
        retryExecutor.shutdownNow();
        // The close event that follows clears webSocket in onConnectionLost but changes no status,
        // so this status is the last one.
        setStatus(STOMP_STATUS.DISCONNECTED_PERMENANTLY);
    }

    public synchronized boolean isConnected() {
        return currentStatus == STOMP_STATUS.CONNECTED;
    }

    public synchronized STOMP_STATUS getCurrentStatus() {
        return currentStatus;
    }

    public void subscribe(Subscription subscription) {
        String id;
        synchronized (this) {
            // Taking the id and storing the subscription under one lock keeps concurrent calls
            // from getting the same id.
            id = "sub-" + subscriptionCount++;
            subscriptions.put(id, subscription);
            if (!sessionReady) {
                // sent when the server has answered CONNECT
                return;
            }
        }
        sendSubscribe(id, subscription);
    }

    public void send(String destination, Map<String, String> headers, String body) {
        // The caller's headers are copied; destination always overwrites any given there, and
        // content-type defaults to JSON in UTF-8.
        Map<String, String> frameHeaders = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        frameHeaders.put("destination", destination);
        if (!frameHeaders.containsKey("content-type")) {
            frameHeaders.put("content-type", "application/json;charset=UTF-8");
        }
        WebSocket socket;
        synchronized (this) {
            // Messages are never queued: while not connected they are logged and lost.
            if (currentStatus != STOMP_STATUS.CONNECTED || webSocket == null) {
                LanbeBexLogger.getInstance().getLog().info("StompSocket::not connected, message to " + destination + " dropped");
                return;
            }
            socket = webSocket;
        }
        if (!socket.send(Frame.marshall("SEND", frameHeaders, body))) {
            LanbeBexLogger.getInstance().getLog().info("StompSocket::message to " + destination + " not sent");
        }
    }

    private void sendSubscribe(String id, Subscription subscription) {
        Map<String, String> headers = new HashMap<>();
        headers.put("id", id);
        headers.put("destination", subscription.getDestination());
        // With ack auto the server expects no ACK frames, and this client sends none.
        headers.put("ack", "auto");
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
        }
        // Without a current socket nothing is sent now, but the subscription stays stored for the
        // next CONNECTED.
        if (socket != null) {
            socket.send(Frame.marshall("SUBSCRIBE", headers, null));
            LanbeBexLogger.getInstance().getLog().info("StompSocket::subscribed " + id + " to " + subscription.getDestination());
        }
    }

    private void sendConnect() {
        Map<String, String> headers = new HashMap<>(connectHeaders);
        headers.put("accept-version", ACCEPT_VERSION);
        // 0,0 asks for no heart-beats in either direction; blank frames are still skipped in
        // onFrame.
        headers.put("heart-beat", "0,0");
        // A host header given by the caller wins; otherwise the host comes from the URL, and a URL
        // that can't be parsed or has no host sends none.
        if (!headers.containsKey("host")) {
            try {
                String host = URI.create(url).getHost();
                if (host != null) {
                    headers.put("host", host);
                }
            } catch (IllegalArgumentException e) {
                LanbeBexLogger.getInstance().getLog().info("StompSocket::no host in " + url);
            }
        }
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
        }
        if (socket != null) {
            socket.send(Frame.marshall("CONNECT", headers, null));
        }
    }

    private void onFrame(String message) {
        if (message == null || message.trim().isEmpty()) {
            // heart-beat
            return;
        }
        Frame frame;
        try {
            frame = Frame.fromString(message);
        } catch (RuntimeException e) {
            LanbeBexLogger.getInstance().getLog().info("StompSocket::unreadable frame: " + message);
            return;
        }
        String command = frame.getCommand();
        if ("CONNECTED".equals(command)) {
            // subscribed before the owner hears it is connected, so that the answers to its first messages arrive
            synchronized (this) {
                // Reset only here, so maxTries limits the retries in a row that pass without a
                // successful session.
                tries = 0;
                sessionReady = true;
                // Each new session starts without subscriptions, so every stored one is sent again
                // with its old id.
                for (Map.Entry<String, Subscription> entry : subscriptions.entrySet()) {
                    sendSubscribe(entry.getKey(), entry.getValue());
                }
            }
            setStatus(STOMP_STATUS.CONNECTED);
        } else if ("MESSAGE".equals(command)) {
            Map<String, String> headers = frame.getHeaders();
            // a frame without a body hands on none
            String body = frame.getBody().isEmpty() ? null : frame.getBody();
            Subscription subscription;
            synchronized (this) {
                // An unknown or missing subscription header falls through to the socket listener.
                subscription = subscriptions.get(headers.get("subscription"));
            }
            // Listener failures are caught so that one bad message doesn't stop frame handling.
            try {
                if (subscription != null && subscription.getListener() != null) {
                    subscription.getListener().onMessage(headers, body);
                } else if (socketListener != null) {
                    socketListener.onMessage(headers, body);
                }
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().error("StompSocket::message listener failed", e);
            }
        } else if ("ERROR".equals(command)) {
            // ERROR frames are only logged; the connection and status are left to any close that
            // follows.
            LanbeBexLogger.getInstance().getLog().info("StompSocket::server error: " + frame.getHeaders().get("message") + " " + frame.getBody());
        } else {
            LanbeBexLogger.getInstance().getLog().info("StompSocket::frame " + command);
        }
    }

    private void onConnectionLost(WebSocket lost) {
        boolean retry;
        synchronized (this) {
            // A close from a socket that was already replaced or cleared is ignored, so it can't
            // start a second retry.
            if (lost != webSocket) {
                return;
            }
            webSocket = null;
            // Subscriptions made from now on wait for the next CONNECTED.
            sessionReady = false;
            if (closedByClient) {
                return;
            }
            // For example, with maxTries 3 and tries at 2 one more retry is made; at 3 the socket
            // gives up.
            retry = autoRetry && tries < maxTries;
        }
        // The listener first sees DISCONNECTED_FROM_SERVER, then NOT_CONNECTED when no retry is
        // due.
        setStatus(STOMP_STATUS.DISCONNECTED_FROM_SERVER);
        if (!retry) {
            // no (more) retries: the owner may start a new connection
            setStatus(STOMP_STATUS.NOT_CONNECTED);
            return;
        }
        synchronized (this) {
            tries++;
            LanbeBexLogger.getInstance().getLog().info("StompSocket::retry " + tries + " of " + maxTries + " in " + retryInterval + " ms");
            try {
                // The retry clears pendingRetry and then calls connect, which accepts
                // RETRY_IN_PROGRESS but refuses once disconnect has run.
                pendingRetry = retryExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (StompSocket.this) {
                            pendingRetry = null;
                        }
                        connect();
                    }
                }, retryInterval, TimeUnit.MILLISECONDS);
            } catch (RuntimeException e) {
                // Scheduling fails once disconnect has shut the executor down; the loss is then
                // only logged.
                LanbeBexLogger.getInstance().getLog().info("StompSocket::retry not scheduled: " + e);
                return;
            }
        }
        setStatus(STOMP_STATUS.RETRY_IN_PROGRESS);
    }

    /**
     * Repeated statuses are dropped, and the listener is called without holding this object's
     * lock.
     */
    private void setStatus(STOMP_STATUS status) {
        synchronized (this) {
            if (currentStatus == status) {
                return;
            }
            currentStatus = status;
        }
        LanbeBexLogger.getInstance().getLog().info("StompSocket::status " + status);
        if (socketListener != null) {
            try {
                socketListener.onStateChange(status);
            } catch (Exception e) {
                LanbeBexLogger.getInstance().getLog().error("StompSocket::state listener failed", e);
            }
        }
    }

    /**
     * A null owner never counts as current.
     */
    private synchronized boolean isCurrent(WebSocket socket) {
        return socket != null && socket == webSocket;
    }

    private class StompEventHandler implements WebSocketListener {

        private WebSocket owner;

        @Override
        public void onOpen() {
            // Only the current socket's open sends CONNECT.
            if (isCurrent(owner)) {
                sendConnect();
            }
        }

        @Override
        public void onMessage(WebSocketMessage message) {
            if (isCurrent(owner)) {
                onFrame(message.getText());
            }
        }

        @Override
        public void onClose() {
            // Passes its own socket so that onConnectionLost can ignore closes of stale sockets.
            onConnectionLost(owner);
        }
    }

    /**
     * DISCONNECTED_PERMENANTLY is set only by disconnect; NOT_CONNECTED is both the starting state
     * and the state after retries run out.
     */
    public enum STOMP_STATUS {
        CONNECTED,
        CONNECTING,
        DISCONNECTED_FROM_SERVER,
        DISCONNECTED_PERMENANTLY,
        NOT_CONNECTED,
        RETRY_IN_PROGRESS
    }

    /**
     * onMessage gets the MESSAGE frames whose subscription has no listener of its own, with a null
     * body for an empty frame.
     */
    public interface SocketListener {
        void onStateChange(STOMP_STATUS status);

        void onMessage(Map<String, String> headers, String body);
    }
}
