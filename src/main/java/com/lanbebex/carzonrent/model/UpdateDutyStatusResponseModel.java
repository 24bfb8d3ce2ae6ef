/*
 * Gson target for the reply to a duty status update, mapping the success flag, messages and HTTP
 * status from the server's capitalised keys.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class UpdateDutyStatusResponseModel {

	@SerializedName("IsSuccess")
	private boolean isSuccess;
	/**
	 * With no SerializedName, Gson's default naming fills this only from a JSON key spelled
	 * exactly currentKm; otherwise it stays 0 until setCurrentKm is called.
	 */
	private int currentKm;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	@SerializedName("FailureMessage")
	private String failureMessage;

	public String getFailureMessage() {
		return failureMessage;
	}

	public int getCurrentKm() {
		return currentKm;
	}

	public void setCurrentKm(int currentKm) {
		this.currentKm = currentKm;
	}

	/**
	 * Gson fills this field, but no accessor reads it, so it appears only in the reflective
	 * toString.
	 */
	@SerializedName("HttpStatus")
	private int httpStatus;

	@SerializedName("SuccessMessage")
	private String successMessage;

	public String getSuccessMessage() {
		return successMessage;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(UpdateDutyStatusResponseModel.this);
	}
}
