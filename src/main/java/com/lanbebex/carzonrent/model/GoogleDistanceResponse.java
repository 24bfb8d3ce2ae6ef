/*
 * Without fields, toString yields only the class name and identity hash.
 */
package com.lanbebex.carzonrent.model;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class GoogleDistanceResponse {

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
