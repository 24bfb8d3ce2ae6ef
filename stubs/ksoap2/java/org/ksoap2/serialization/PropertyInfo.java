/*
 * Stand-in for the ksoap2 class org.ksoap2.serialization.PropertyInfo, written from the app's callers
 * (request/BulkLocationUpdateRequest, request/UpdateRequestSaas, request/StringArraySerializer), not from the
 * library's source: a named, typed value that becomes one child element of a SOAP request.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    /** The type to give an item that is plain text. */
    public static final Class<String> STRING_CLASS = String.class;

    /** The declared type of the value (a Class); callers may assign it directly. */
    public Object type;

    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
