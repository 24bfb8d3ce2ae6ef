/*
 * Carries a server acknowledgement decoded by Gson. It holds a success flag with matching success
 * or failure text, an HTTP status number, and flags for deallocation and for cash collection.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class AcknowledgeMessage{

	@SerializedName("SuccessMessage")
	private String successMessage;

	@SerializedName("IsSuccess")
	private boolean isSuccess;

	@SerializedName("FailureMessage")
	private String failureMessage;

	@SerializedName("HttpStatus")
	private int httpStatus;

	@SerializedName("deallocationYN")
	private boolean deallocationYN;

	/**
	 * CashYN marks whether cash applies. CashAmt stays a String exactly as received, so callers
	 * must parse it before doing arithmetic.
	 */
	@SerializedName("CashYN")
	private boolean CashYN;

	@SerializedName("CashAmt")
	private String CashAmt;

	public boolean isDeallocationYN() {
		return deallocationYN;
	}

	public void setDeallocationYN(boolean deallocationYN) {
		this.deallocationYN = deallocationYN;
	}

	public int getHttpStatus() {
		return httpStatus;
	}


	public String getSuccessMessage() {
		return successMessage;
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

	/**
	 * Builds its text by reflection over every field.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public boolean isCashYN() {
		return CashYN;
	}

	public void setCashYN(boolean cashYN) {
		CashYN = cashYN;
	}

	public String getCashAmt() {
		return CashAmt;
	}

	public void setCashAmt(String cashAmt) {
		CashAmt = cashAmt;
	}
}
