/*
 * Models one complaint type as Gson decodes it: an id, a label and the nested list of its
 * subtypes, each decoded into AllComplaintSubType. The getters and setters pass the fields through
 * unchanged.
 */
package com.lanbebex.carzonrent.model.drmissues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AllCompaintTypes {

    @SerializedName("ComplaintTypeId")
    @Expose
    private Integer complaintTypeId;
    @SerializedName("ComplaintType")
    @Expose
    private String complaintType;
    /**
     * Stays null, not empty, when the AllComplaintSubTypes key is missing, so code that iterates
     * it must check for null first.
     */
    @SerializedName("AllComplaintSubTypes")
    @Expose
    private ArrayList<AllComplaintSubType> allComplaintSubTypes = null;

    public Integer getComplaintTypeId() {
        return complaintTypeId;
    }

    public void setComplaintTypeId(Integer complaintTypeId) {
        this.complaintTypeId = complaintTypeId;
    }

    public String getComplaintType() {
        return complaintType;
    }

    public void setComplaintType(String complaintType) {
        this.complaintType = complaintType;
    }

    public ArrayList<AllComplaintSubType> getAllComplaintSubTypes() {
        return allComplaintSubTypes;
    }

    public void setAllComplaintSubTypes(ArrayList<AllComplaintSubType> allComplaintSubTypes) {
        this.allComplaintSubTypes = allComplaintSubTypes;
    }
}
