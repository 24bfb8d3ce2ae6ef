/*
 * A row of gcm_notification holding one notification as a JSON string, with an id the database
 * assigns.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "gcm_notification")
public class NotificationModel {

    /**
     * There is no setter for id; ORMLite fills it in after an insert.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(columnName = "jsonString")
    private String jsonString;

    public int getId() {
        return id;
    }

    /**
     * Returns the stored text unparsed.
     */
    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
