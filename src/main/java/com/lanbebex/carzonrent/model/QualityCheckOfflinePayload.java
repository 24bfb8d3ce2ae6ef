/*
 * Plain holder, with no serialization annotations, of an id, a payload type, the payload text and
 * when it occurred.
 */
package com.lanbebex.carzonrent.model;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class QualityCheckOfflinePayload {

    private int id;

    private String payloadType;

    private String payload;

    /**
     * occurrenceTime has a setter but no getter, so within this class only toString shows it.
     */
    private String occurrenceTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        this.occurrenceTime = occurrenceTime;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
