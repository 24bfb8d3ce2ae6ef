/*
 * Wraps the FinishedDuty array that Gson reads from the JSON key completedDuties. The getter
 * returns that array itself, which is null when the key is absent.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CompletedDuties {
    @SerializedName("completedDuties")
    private FinishedDuty[] finishedDuties;

    public FinishedDuty[] getCompletedDuties() {
        return finishedDuties;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
