/*
 * Wraps a response made of a meta_data object and a response_object list of EnvResponseModel
 * entries, as Gson fills it.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EnvModel {

    @SerializedName("meta_data")
    @Expose
    private MetaData metaData;
    /**
     * Starts as null and stays null when response_object is absent, so callers must check it
     * before iterating.
     */
    @SerializedName("response_object")
    @Expose
    private List<EnvResponseModel> envResponseModel = null;

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public List<EnvResponseModel> getEnvResponseModel() {
        return envResponseModel;
    }

    public void setEnvResponseModel(List<EnvResponseModel> envResponseModel) {
        this.envResponseModel = envResponseModel;
    }
}
