/*
 * ORMLite mapping for passenger_pool_status rows, recording one passenger's start and end
 * coordinates, start and drop times, and total distance on a duty slip.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "passenger_pool_status")
public class PassengerPool {

	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	/**
	 * Combined with dutySlipNumber through uniqueCombo, this allows at most one status row per
	 * passenger per slip.
	 */
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private int passengerId;
	@DatabaseField
	private double passengerStartLat;
	@DatabaseField
	private double passengerEndLat;
	@DatabaseField
	private double passengerStartLong;
	@DatabaseField
	private double passengerEndLong;
	/**
	 * DATE_STRING stores the Date as formatted text instead of a number, and canBeNull=false
	 * requires both times to be set before an insert.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date passengerStartTime;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date passengerDropTime;
	@DatabaseField
	private float totalDistance;

	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private String dutySlipNumber;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(PassengerPool.this);
	}
}
