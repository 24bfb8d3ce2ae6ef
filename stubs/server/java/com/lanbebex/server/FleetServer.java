/*
 * FleetServer: a stand-in replacement of the app's server (the .asmx REST/JSON and SOAP 1.1 methods), for the
 * tests (started in-process on a free loopback port) and for the start command. Not the real server: a plain
 * JDK HTTP server answering only the methods the app calls, computed from the request and a small store
 * (Store, seeded from /fleet-seed.json). Written from the app's callers (see ref/jobs.md section 4).
 *
 * URL shape: the app's URLs keep their path, only scheme+host become baseUrl().
 *   REST/JSON: <any path>/<x>.asmx/<Method>  GET with query, or POST whose body is always parsed as JSON.
 *   SOAP 1.1:  POST <any path>.asmx, SOAPAction "http://tempuri.org/<Method>", body <Method xmlns="http://tempuri.org/">.
 * Both dispatch by method name through the registry; an unknown method answers 404.
 *   STOMP:     StompBroker, on its own port (socketUrl()); the app's socket URL keeps its path.
 */
package com.lanbebex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;

public final class FleetServer {

    /** A server method: computes the answer from the request's properties and the store. */
    public interface Handler {
        /** Returns a JsonElement/Map/object (sent as JSON) or a String (sent as is; the SOAP result text). */
        Object handle(JsonObject params, Store store);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String NS = "http://tempuri.org/";

    private final HttpServer http;
    private final StompBroker broker;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> registry = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private FleetServer(int port) throws IOException {
        store = Store.loadSeed();
        SessionMethods.register(registry);
        QualityCheckMethods.register(registry); // before TripMethods, which hands DriverStart on to it
        OnboardingMethods.register(registry);
        BackgroundMethods.register(registry);
        BillMethods.register(registry);
        HistoryProfileMethods.register(registry);
        DutyMethods.register(registry, this::baseUrl);
        VendorMethods.register(registry);
        TripMethods.register(registry); // after the others: chains UpdateDutyStatus to the one registered before
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fleet-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        broker = new StompBroker(store);
    }

    public static FleetServer start() {
        return start(0);
    }

    public static FleetServer start(int port) {
        try {
            return new FleetServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The STOMP broker's WebSocket address (ws://host:port), for the app's socket setting. */
    public String socketUrl() {
        return broker.url();
    }

    /** The dispatch desk tells the car's connected app of its offers not yet sent (STOMP NEW_DUTY); returns how many. */
    public int announceOffers(int carId) {
        return broker.announceOffers(carId);
    }

    public Store store() {
        return store;
    }

    /** Every request received so far, oldest first (a copy). */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request of that method, or null. */
    public Received lastReceived(String method) {
        List<Received> all = received();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).method().equals(method)) return all.get(i);
        return null;
    }

    /** Adds or replaces a method (tests may add their own). */
    public void register(String method, Handler handler) {
        registry.put(method, handler);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            broker.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        FleetServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
            boolean soap = "POST".equals(verb) && (soapAction != null || path.toLowerCase().endsWith(".asmx"));
            String method;
            JsonObject params;
            if (soap) {
                Element call = soapCall(body);
                method = soapAction != null && !soapAction.replace("\"", "").isEmpty()
                        ? soapAction.replace("\"", "").substring(soapAction.replace("\"", "").lastIndexOf('/') + 1)
                        : call.getLocalName();
                params = soapParams(call);
            } else {
                method = path.substring(path.lastIndexOf('/') + 1);
                params = queryParams(ex.getRequestURI().getRawQuery());
                if ("POST".equals(verb) && !body.isBlank()) {
                    JsonElement json = JsonParser.parseString(body);
                    if (json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
                    else params.add("body", json);
                }
            }
            String raw = "GET".equals(verb) ? ex.getRequestURI().getRawQuery() : body;
            received.add(new Received(method, verb, soap ? "soap" : "json", path, raw, params));
            Handler handler = registry.get(method);
            if (handler == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Unknown method: " + method);
                return;
            }
            Object result = handler.handle(params, store);
            String text = result instanceof String ? (String) result : GSON.toJson(result);
            if (soap) {
                send(ex, 200, "text/xml; charset=utf-8", soapResponse(method, text));
            } else {
                send(ex, 200, "application/json; charset=utf-8", text);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", "Server error: " + e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject queryParams(String rawQuery) {
        JsonObject params = new JsonObject();
        if (rawQuery == null || rawQuery.isEmpty()) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.addProperty(key, value);
        }
        return params;
    }

    /** The method element inside the SOAP Body. */
    private static Element soapCall(String envelope) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element bodyEl = firstChild(root, "Body");
        if (bodyEl == null) throw new IllegalArgumentException("no SOAP Body");
        Element call = firstChild(bodyEl, null);
        if (call == null) throw new IllegalArgumentException("empty SOAP Body");
        return call;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    /** Child elements as properties; an element with element children becomes an array of their texts. */
    private static JsonObject soapParams(Element call) {
        JsonObject params = new JsonObject();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element el = (Element) n;
            if (firstChild(el, null) != null) {
                JsonArray items = new JsonArray();
                for (Node i = el.getFirstChild(); i != null; i = i.getNextSibling())
                    if (i instanceof Element) items.add(new JsonPrimitive(i.getTextContent()));
                params.add(el.getLocalName(), items);
            } else if ("true".equals(el.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                params.add(el.getLocalName(), com.google.gson.JsonNull.INSTANCE);
            } else {
                params.addProperty(el.getLocalName(), el.getTextContent());
            }
        }
        return params;
    }

    private static String soapResponse(String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A property as text; null when absent or JSON null. */
    public static String str(JsonObject params, String key) {
        JsonElement e = params == null ? null : params.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A property as int; the fallback when absent or not a number. */
    public static int integer(JsonObject params, String key, int fallback) {
        try {
            String s = str(params, key);
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
