/*
 * Stand-in for the ksoap2 interface org.ksoap2.serialization.KvmSerializable, written from the app's callers
 * (request/StringArraySerializer implements it), not from the library's source. A property whose value
 * implements it is written as one element holding one child element per item; getPropertyInfo names
 * each child.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    /** The value of item {@code index}. */
    Object getProperty(int index);

    /** How many items there are. */
    int getPropertyCount();

    /** Fills {@code info} (its name, and type) for item {@code index}. */
    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

    /** Sets item {@code index} (used when reading a value back). */
    void setProperty(int index, Object value);
}
