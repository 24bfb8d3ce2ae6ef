/*
 * Gson-mapped reply to a personal detail request, holding a success flag, a failure message and
 * the vendor, vendor car and vendor chauffeur ids.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PersonalDetailApiResponse {

	@SerializedName("IsSuccess")
	private boolean isSuccess;

	@SerializedName("FailureMessage")
	private String failureMessage;

	@SerializedName("HttpStatus")
	private int httpStatus;

	/**
	 * Gson leaves primitive fields at their defaults when a key is absent, so these ids read 0 on
	 * a reply that omits them; check isSuccess before using them.
	 */
	@SerializedName("VendorId")
	private int vendorId;

	@SerializedName("VendorCarId")
	private int vendorCarId;

	@SerializedName("VendorChauffeurId")
	private int vendorChauffeurId;

	public int getVendorId() {
		return vendorId;
	}

	public int getVendorChauffeurId() {
		return vendorChauffeurId;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(PersonalDetailApiResponse.this);
	}
}
