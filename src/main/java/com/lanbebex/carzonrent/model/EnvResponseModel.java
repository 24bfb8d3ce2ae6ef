/*
 * Has no fields, so toString shows only the class name and hash.
 */
package com.lanbebex.carzonrent.model;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class EnvResponseModel {

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
