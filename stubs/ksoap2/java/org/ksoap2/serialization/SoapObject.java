/*
 * Stand-in for the ksoap2 class org.ksoap2.serialization.SoapObject, written from the app's callers (the upload
 * AsyncTasks in aynctask/, service/intentservice/OfflineDataSync, request/*, listener/RequestListener), not from
 * the library's source: the method element of a SOAP request, with its namespace, its name and its ordered
 * properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property named {@code name}; a String, a number or a KvmSerializable (null is sent as nil). */
    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        info.setType(value == null ? PropertyInfo.STRING_CLASS : value.getClass());
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        if (propertyInfo.name == null || propertyInfo.name.isEmpty()) {
            throw new IllegalArgumentException("A SOAP property needs a name");
        }
        properties.add(propertyInfo);
        return this;
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    List<PropertyInfo> getProperties() {
        return properties;
    }
}
