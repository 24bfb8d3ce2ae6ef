/*
 * ORMLite mapping for rows of the passenger_pool_detail table, one per passenger on a duty slip;
 * with no accessors declared, its fields are reached through the ORM and toString.
 */
package com.lanbebex.carzonrent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.builder.ToStringBuilder;

@DatabaseTable(tableName = "passenger_pool_detail")
public class PassengerDetail {

	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	/**
	 * uniqueCombo on passengerId and dutySlipNumber makes the pair unique: a passenger may appear
	 * on many slips, but only once on each, and a duplicate insert fails.
	 */
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private int passengerId;
	@DatabaseField(canBeNull = false)
	private String passengerName;
	@DatabaseField(canBeNull = false)
	private String passengerPhone;
	@DatabaseField(canBeNull = false)
	private String passengerAddress;
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private String dutySlipNumber;
	@DatabaseField()
	private int passengerOrder;
	@DatabaseField
	private String passengerStatus;
	@DatabaseField
	private String passengerOTPPin;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(PassengerDetail.this);
	}
}
