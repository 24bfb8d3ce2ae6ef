/*
 * Holds one complaint subtype, an id and its label, which Gson fills from the ComplaintSubTypeId
 * and ComplaintSubType keys inside a parent type's list.
 */
package com.lanbebex.carzonrent.model.drmissues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AllComplaintSubType {

    /**
     * Boxed Integer, so an absent id decodes to null rather than 0.
     */
    @SerializedName("ComplaintSubTypeId")
    @Expose
    private Integer complaintSubTypeId;
    @SerializedName("ComplaintSubType")
    @Expose
    private String complaintSubType;

    public Integer getComplaintSubTypeId() {
        return complaintSubTypeId;
    }

    public void setComplaintSubTypeId(Integer complaintSubTypeId) {
        this.complaintSubTypeId = complaintSubTypeId;
    }

    public String getComplaintSubType() {
        return complaintSubType;
    }

    public void setComplaintSubType(String complaintSubType) {
        this.complaintSubType = complaintSubType;
    }
}
