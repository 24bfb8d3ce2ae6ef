/*
 * One request received by the stand-in replacement of the app's server (FleetServer), kept for tests to
 * assert what the app sent. Written from the app's callers; not part of the app.
 */
package com.lanbebex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * @param method     server method name (e.g. "LoginAsChauffeur")
 * @param httpMethod "GET" or "POST"
 * @param kind       "json" (REST .asmx/Method) or "soap"
 * @param path       request path as sent
 * @param raw        raw query string (GET) or body (POST)
 * @param params     the parsed properties: query parameters, JSON body, or SOAP child elements
 */
public record Received(String method, String httpMethod, String kind, String path, String raw, JsonObject params) {

    /** A parameter as text; null when absent or JSON null. */
    public String get(String key) {
        return FleetServer.str(params, key);
    }

    public boolean has(String key) {
        JsonElement e = params.get(key);
        return e != null && !e.isJsonNull();
    }
}
