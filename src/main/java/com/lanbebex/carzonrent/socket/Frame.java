/*
 * Converts between STOMP wire text and a command, a header map and a body. fromString parses
 * received text, and marshall builds the text to send. Both go through the private constructor,
 * which replaces a null header map with an empty one and a null body with an empty string.
 */
package com.lanbebex.carzonrent.socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames for sending and receiving STOMP messages.
 */
public class Frame {

    private String command;
    private Map<String, String> headers;
    private String body;

    private Frame(String command, Map<String, String> headers, String body) {
        this.command = command;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.body = body == null ? "" : body;
    }

    static Frame fromString(String message) {
        // split drops trailing empty pieces, so CONNECTED, LF, version:1.2, LF, LF, NUL splits
        // into CONNECTED, version:1.2, an empty line and a NUL line. That gives one header and an
        // empty body.
        List<String> lines = new ArrayList<>(Arrays.asList(message.split(Byte.LF)));
        // Leading empty lines are discarded; input made only of line feeds gives a frame with an
        // empty command.
        while (lines.size() > 0 && "".equals(lines.get(0))) {
            lines.remove(0);
        }
        if (lines.isEmpty()) {
            return new Frame("", null, null);
        }
        // get the first value as the command
        String command = lines.get(0);
        Map<String, String> headers = new HashMap<>();

        // get the headers [key:value]
        StringBuilder body = new StringBuilder();
        lines.remove(0);
        boolean hasHeaders = false;
        for (String line : lines) {
            if (hasHeaders) {
                for (int i = 0; i < line.length(); i++) {
                    Character c = line.charAt(i);
                    if (!c.equals(Byte.NULL.charAt(0))) {
                        // Body lines are joined with no separator because splitting removed their
                        // line feeds, and every NUL character is dropped.
                        body.append(c);
                    }
                }
            } else {
                if ("".equals(line)) {
                    hasHeaders = true;
                } else {
                    // Splits on the first colon only, so a:b:c gives key a and value b:c. A line
                    // with no colon makes parts[1] throw, and a repeated key keeps its last value.
                    String[] parts = line.split(":", 2);
                    headers.put(parts[0], parts[1]);
                }
            }
        }
        return new Frame(command, headers, body.toString());
    }

    static String marshall(String command, Map<String, String> headers, String body) {
        return new Frame(command, headers, body).toStringg();
    }

    String getCommand() {
        return command;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    /**
     * For SEND with header destination:/x and body hi, the result is SEND, LF, destination:/x, LF,
     * LF, hi, NUL. Header order follows HashMap iteration, not insertion order.
     */
    private String toStringg() {
        StringBuilder sb = new StringBuilder(this.command);
        sb.append(Byte.LF);
        for (String key : this.headers.keySet()) {
            sb.append(key);
            sb.append(":");
            sb.append(this.headers.get(key));
            sb.append(Byte.LF);
        }
        sb.append(Byte.LF);
        sb.append(this.body);
        sb.append(Byte.NULL);
        return sb.toString();
    }

    /**
     * Inside Frame, the name Byte means this nested class, not java.lang.Byte.
     */
    private class Byte {
        static final String LF = "\n";
        public static final String NULL = "\0";
    }
}
