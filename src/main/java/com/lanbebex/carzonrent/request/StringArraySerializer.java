/*
 * Lets ksoap2 serialize a Vector of strings as an array: every element is exposed as a property
 * named "string" of string type. setProperty ignores the index and appends the value as text.
 */
package com.lanbebex.carzonrent.request;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class StringArraySerializer extends Vector<String> implements KvmSerializable {

    @Override
    public Object getProperty(int i) {
        return get(i);
    }

    @Override
    public int getPropertyCount() {
        return size();
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        propertyInfo.setName("string");
        propertyInfo.type = PropertyInfo.STRING_CLASS;
    }

    @Override
    public void setProperty(int i, Object o) {
        add(String.valueOf(o));
    }
}
