/*
 * One entry in a chauffeur list for a handover request, mapped by Gson from the ChauffeurName,
 * Phone and ChauffeurID keys.
 */
package com.lanbebex.carzonrent.model;

import com.google.gson.annotations.SerializedName;

public class RequestHandoverChauffeurListRes {

	/**
	 * The name and phone fields are public, so callers can change them directly as well as through
	 * the setters.
	 */
	@SerializedName("ChauffeurName")
	public String chauffeurName;
	@SerializedName("Phone")
	public String phone;
	@SerializedName("ChauffeurID")
	private int chauffeurID;

	public int getChauffeurID() {
		return chauffeurID;
	}

	public void setChauffeurID(int chauffeurID) {
		this.chauffeurID = chauffeurID;
	}

	public String getChauffeurName() {
		return chauffeurName;
	}

	public void setChauffeurName(String chauffeurName) {
		this.chauffeurName = chauffeurName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
