/*
 * StompBroker: the server replacement's STOMP endpoint (part of the FleetServer stand-in, not the real server).
 * STOMP 1.2 frames over WebSocket, the transport done by the Java-WebSocket package, on its own loopback port.
 * Written from the app's callers (LanbeBexService, SocketUtility, LocationDistributorSocketService):
 *   CONNECT   login "<car id>_<car status>" of a car with an active chauffeur login -> CONNECTED, else ERROR.
 *   SUBSCRIBE to a "/user/..." destination: the car's messages go there.
 *   announceOffers(car): the dispatch desk pushes the offers not yet sent to the car as NEW_DUTY (the duty
 *             slips, as the slip poll returns them).
 *   SEND      /driver-comm/driver/{car id}/location.save, a JSON array of locations: each is stored on the car's
 *             track (as the location feed stores it) and the stored ones are acknowledged with LOCATION_ACK,
 *             the body their timestamps joined by '|'.
 */
package com.lanbebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class StompBroker extends WebSocketServer {

    private static final String LOCATION_SAVE = "/driver-comm/driver/%d/location.save";

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private final AtomicInteger messageIds = new AtomicInteger();

    /** What a connection has told the broker: its car and its subscriptions (id -> destination). */
    private static final class Session {
        int carId;
        final Map<String, String> subscriptions = new LinkedHashMap<>();
    }

    StompBroker(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setDaemon(true);
        setReuseAddr(true);
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("STOMP broker did not start");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        String frame = text.replace("\r", "");
        int end = frame.indexOf("\n\n");
        String head = (end < 0 ? frame : frame.substring(0, end)).replaceFirst("^\n+", "");
        String body = end < 0 ? "" : frame.substring(end + 2);
        int nul = body.indexOf('\0');
        if (nul >= 0) body = body.substring(0, nul);
        String[] lines = head.split("\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) headers.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        switch (lines[0]) {
            case "CONNECT":
            case "STOMP":
                connect(conn, headers.get("login"));
                break;
            case "SUBSCRIBE":
                subscribe(conn, headers.get("id"), headers.get("destination"));
                break;
            case "SEND":
                send(conn, headers.get("destination"), body);
                break;
            case "DISCONNECT":
                conn.close();
                break;
            default:
                error(conn, "Unknown command " + lines[0]);
        }
    }

    private void connect(WebSocket conn, String login) {
        int carId = -1;
        if (login != null && login.matches("\\d+_\\d+")) {
            int id = Integer.parseInt(login.substring(0, login.indexOf('_')));
            synchronized (store) {
                for (Store.Session s : store.sessions) if (s.active && s.carId == id) carId = id;
            }
        }
        if (carId < 0) {
            error(conn, "No active login for " + login);
            return;
        }
        Session session = new Session();
        session.carId = carId;
        conn.setAttachment(session);
        conn.send("CONNECTED\nversion:1.2\nheart-beat:0,0\n\n\0");
    }

    private void subscribe(WebSocket conn, String id, String destination) {
        Session session = conn.getAttachment();
        if (session == null || id == null || destination == null) {
            error(conn, "Not connected");
            return;
        }
        session.subscriptions.put(id, destination);
    }

    /** Pushes the offers not yet sent to the car (as the slip poll returns them) to its subscribers as NEW_DUTY. */
    int announceOffers(int carId) {
        List<WebSocket> listeners = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && session.carId == carId && session.subscriptions.values().stream().anyMatch(d -> d.startsWith("/user/"))) {
                listeners.add(conn);
            }
        }
        JsonArray slips = new JsonArray();
        synchronized (store) {
            Store.Car car = store.car(carId);
            for (Store.Duty d : store.duties) {
                if (!listeners.isEmpty() && "Offered".equalsIgnoreCase(d.status) && DutyMethods.isOfferFor(d, car) && !d.slipSent) {
                    d.slipSent = true;
                    slips.add(FleetServer.GSON.toJsonTree(DutyMethods.dutySlip(d, "AUTO_ALLOCATE")));
                }
            }
        }
        if (slips.size() == 0) return 0;
        for (WebSocket conn : listeners) {
            Session session = conn.getAttachment();
            for (Map.Entry<String, String> sub : session.subscriptions.entrySet()) {
                if (sub.getValue().startsWith("/user/")) message(conn, sub.getKey(), sub.getValue(), "NEW_DUTY", slips.toString());
            }
        }
        return slips.size();
    }

    private void send(WebSocket conn, String destination, String body) {
        Session session = conn.getAttachment();
        if (session == null || !String.format(LOCATION_SAVE, session.carId).equals(destination)) {
            error(conn, "Cannot send to " + destination);
            return;
        }
        List<String> stored = new ArrayList<>();
        JsonElement events = JsonParser.parseString(body.isEmpty() ? "[]" : body);
        for (JsonElement e : events.getAsJsonArray()) {
            Map<String, String> event = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> event.put(en.getKey(), en.getValue().isJsonNull() ? null : en.getValue().getAsString()));
            Map<String, String> point = new LinkedHashMap<>(event);
            point.put("CarId", event.get("car_id"));
            point.put("deviceId", event.get("device_id"));
            point.put("latitude", event.get("lat"));
            point.put("longitude", event.get("lng"));
            point.put("dutySlipNo", event.get("dutyslip_nr"));
            if (BackgroundMethods.store(store, List.of(point)) != null) stored.add(event.get("timestamp"));
        }
        if (stored.isEmpty()) return;
        for (Map.Entry<String, String> sub : session.subscriptions.entrySet()) {
            if (sub.getValue().startsWith("/user/")) message(conn, sub.getKey(), sub.getValue(), "LOCATION_ACK", String.join("|", stored));
        }
    }

    private void message(WebSocket conn, String subscription, String destination, String type, String body) {
        conn.send("MESSAGE\ndestination:" + destination + "\nsubscription:" + subscription + "\nmessage-id:m-"
                + messageIds.incrementAndGet() + "\nmessage-type:" + type + "\ncontent-type:application/json\n\n" + body + "\0");
    }

    private void error(WebSocket conn, String message) {
        conn.send("ERROR\nmessage:" + message.replace(":", " ").replace("\n", " ") + "\n\n\0");
        conn.close();
    }
}
