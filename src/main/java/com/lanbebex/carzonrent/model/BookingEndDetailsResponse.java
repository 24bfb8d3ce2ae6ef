/*
 * Holds the server's reply about ending a booking, decoded by Gson into a success flag, a message
 * and a car id kept as text. Setters allow building or adjusting the reply in code.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

public class BookingEndDetailsResponse {

	@SerializedName("IsSuccess")	
	private boolean IsSuccess;

	@SerializedName("Message")
	private String Message;

	@SerializedName("CarId")
	private String CarId;

	public String getCarId() {
		return CarId;
	}

	public void setCarId(String carId) {
		CarId = carId;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public boolean isSuccess() {
		return IsSuccess;
	}

	public void setSuccess(boolean success) {
		IsSuccess = success;
	}	
}
