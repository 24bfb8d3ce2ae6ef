/*
 * A row of blackout_location holding a duty slip number, coordinates and a time stamp; with no
 * accessors, its fields are reached through ORMLite reflection and toString.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "blackout_location")
public class BlackoutLocation {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField
    private String dutySlipNumber;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private long timeStamp;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
