/*
 * Stand-in for the ksoap2 class org.ksoap2.serialization.SoapSerializationEnvelope, written from the app's
 * callers (the upload AsyncTasks in aynctask/, service/intentservice/OfflineDataSync), not from the library's
 * source. It writes the SOAP 1.1 request envelope around the SoapObject set with setOutputSoapObject and reads
 * the response envelope that HttpTransportSE hands back, so that getResponse() gives the method's result.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * true: the method element declares its namespace as the default one, so its properties are in that
     * namespace too (what an .asmx service reads); false: the method element is prefixed and its properties
     * are unqualified.
     */
    public boolean dotNet;

    private SoapObject bodyOut;
    private boolean responseRead;
    private boolean nilResult;
    private SoapPrimitive result;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        this.bodyOut = soapObject;
    }

    /**
     * The result of the call: the text of the first element inside the method's response element, or null
     * when the response carries no result (or a nil one).
     *
     * @throws IOException when the server answered with a SOAP fault
     */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException("SOAP fault: " + fault);
        }
        if (!responseRead || nilResult) {
            return null;
        }
        return result;
    }

    /** The request document (UTF-8) for the SoapObject set with setOutputSoapObject; used by the transport. */
    public byte[] createRequestData() {
        if (bodyOut == null) {
            throw new IllegalStateException("No SoapObject set with setOutputSoapObject");
        }
        StringBuilder xml = new StringBuilder(256);
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
                .append("\" xmlns:soap=\"").append(ENV11).append("\">");
        xml.append("<soap:Body>");
        String method = bodyOut.getName();
        String namespace = bodyOut.getNamespace();
        String methodTag;
        if (namespace == null || namespace.isEmpty()) {
            methodTag = method;
            xml.append('<').append(method).append('>');
        } else if (dotNet) {
            methodTag = method;
            xml.append('<').append(method).append(" xmlns=\"").append(escape(namespace)).append("\">");
        } else {
            methodTag = "n0:" + method;
            xml.append('<').append(methodTag).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
        }
        for (PropertyInfo property : bodyOut.getProperties()) {
            writeElement(xml, property.name, property.value);
        }
        xml.append("</").append(methodTag).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a response document into this envelope; used by the transport.
     *
     * @return true when the answer was a SOAP fault (getResponse() then throws it)
     */
    public boolean parseResponse(InputStream in) throws IOException, XmlPullParserException {
        responseRead = false;
        nilResult = false;
        result = null;
        fault = null;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);

        nextStartTag(parser);
        requireEnvelopeTag(parser, "Envelope");
        // Header (if any) is skipped; Body is what holds the answer.
        nextStartTag(parser);
        while (!"Body".equals(parser.getName())) {
            skipElement(parser);
            nextStartTag(parser);
        }
        requireEnvelopeTag(parser, "Body");

        int event = parser.nextTag();
        if (event == XmlPullParser.END_TAG) {
            responseRead = true;
            nilResult = true;
            return false;
        }
        if ("Fault".equals(parser.getName()) && ENV11.equals(parser.getNamespace())) {
            fault = readFault(parser);
            return true;
        }

        // The method's response element: its first child element is the result.
        int depth = parser.getDepth();
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                responseRead = true;
                nilResult = true;
                return false;
            }
            if (event == XmlPullParser.START_TAG) {
                String ns = parser.getNamespace();
                String name = parser.getName();
                boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
                String text = readText(parser);
                responseRead = true;
                nilResult = nil;
                result = nil ? null : new SoapPrimitive(ns, name, text);
                return false;
            }
        }
        throw new XmlPullParserException("Unexpected end of the SOAP response");
    }

    private void writeElement(StringBuilder xml, String name, Object value) {
        if (value == null) {
            xml.append('<').append(name).append(" xsi:nil=\"true\" />");
            return;
        }
        xml.append('<').append(name).append('>');
        if (value instanceof KvmSerializable) {
            KvmSerializable items = (KvmSerializable) value;
            Hashtable<Object, Object> properties = new Hashtable<>();
            for (int i = 0; i < items.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                items.getPropertyInfo(i, properties, info);
                String itemName = info.name == null || info.name.isEmpty() ? "item" : info.name;
                writeElement(xml, itemName, items.getProperty(i));
            }
        } else {
            xml.append(escape(String.valueOf(value)));
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default:
                    // characters XML 1.0 cannot carry are dropped
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    private static void nextStartTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the SOAP response");
            }
        } while (event != XmlPullParser.START_TAG);
    }

    private static void requireEnvelopeTag(XmlPullParser parser, String name) throws XmlPullParserException {
        if (!name.equals(parser.getName()) || !ENV11.equals(parser.getNamespace())) {
            throw new XmlPullParserException("Expected SOAP 1.1 " + name + " but found {"
                    + parser.getNamespace() + "}" + parser.getName());
        }
    }

    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of the SOAP response");
        }
    }

    /** All the text inside the current element (including nested elements); leaves the parser on its end tag. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.TEXT) text.append(parser.getText());
            else if (event == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of the SOAP response");
        }
        return text.toString();
    }

    /** "faultcode: faultstring" of the Fault element the parser stands on. */
    private static String readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String message = null;
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (depth == 1 && "faultcode".equals(parser.getName())) {
                    code = readText(parser);
                } else if (depth == 1 && "faultstring".equals(parser.getName())) {
                    message = readText(parser);
                } else {
                    depth++;
                }
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the SOAP fault");
            }
        }
        return (code == null ? "soap:Server" : code.trim()) + ": " + (message == null ? "" : message.trim());
    }
}
