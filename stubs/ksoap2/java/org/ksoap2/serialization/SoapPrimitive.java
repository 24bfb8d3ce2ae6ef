/*
 * Stand-in for the ksoap2 class org.ksoap2.serialization.SoapPrimitive, written from the app's callers
 * (service/taskservice/LocationDistributorJob casts a response to it and reads it with String.valueOf), not
 * from the library's source: the text of a simple element of a SOAP response.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value == null ? "" : value;
    }

    /** The element's text. */
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SoapPrimitive)) return false;
        SoapPrimitive other = (SoapPrimitive) o;
        return value.equals(other.value)
                && (name == null ? other.name == null : name.equals(other.name))
                && (namespace == null ? other.namespace == null : namespace.equals(other.namespace));
    }

    @Override
    public int hashCode() {
        return value.hashCode() ^ (name == null ? 0 : name.hashCode());
    }
}
