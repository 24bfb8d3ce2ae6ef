/*
 * ORMLite row that keeps a duty action on the device: the duty slip number, a payload string, a
 * timestamp and an int action code. Each slip number may appear in only one row, and all four of
 * those columns reject null.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "offline_duty")
public class OfflineDuty {

    /**
     * While the id is 0, the database generates it on insert. allowGeneratedIdInsert lets a row
     * that was given a nonzero id keep that value instead.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;


    /**
     * unique makes a second insert with the same slip number fail with a constraint error. To
     * store a new action for a slip already saved, update or delete the existing row.
     */
    @DatabaseField(canBeNull = false, unique = true)
    private String dutySlipNumber;


    @DatabaseField(canBeNull = false)
    private String payload;

    @DatabaseField(canBeNull = false)
    private String timeStamp;

    @DatabaseField(canBeNull = false)
    private int userAction;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getDutySlipNumber() {
        return dutySlipNumber;
    }

    public void setDutySlipNumber(String dutySlipNumber) {
        this.dutySlipNumber = dutySlipNumber;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getUserAction() {
        return userAction;
    }

    public void setUserAction(int userAction) {
        this.userAction = userAction;
    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
