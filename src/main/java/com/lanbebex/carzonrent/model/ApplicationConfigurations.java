/*
 * Maps one key and value setting to a row of application_configurations for ORMLite, and to the
 * Key and Value names of JSON read or written by Gson.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "application_configurations")
public class ApplicationConfigurations {

    /**
     * The database assigns the id, but an id already set may also be inserted.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * key has no setter; it is filled by Gson or ORMLite, and the column refuses null.
     */
    @SerializedName("Key")
    @Expose
    @DatabaseField(columnName = "Key", canBeNull = false)
    private String key;

    @SerializedName("Value")
    @Expose
    @DatabaseField(columnName = "Value")
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
