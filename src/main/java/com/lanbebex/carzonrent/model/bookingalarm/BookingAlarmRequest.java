package com.lanbebex.carzonrent.model.bookingalarm;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class BookingAlarmRequest implements Serializable {

	private String CarStatus;

	private int CarVendorId;

	private String Carid;

	private int ChauffeurId;

	private int ChauffeurStatus;

	private String Version;

	public String serialize() {
		return new GsonBuilder().serializeNulls().create().toJson(this);
	}

	public static BookingAlarmRequest create(String json) {
		return new GsonBuilder().serializeNulls().create()
				.fromJson(json, BookingAlarmRequest.class);
	}

	/**
	 * @return the carid
	 */
	public String getCarid() {
		return Carid;
	}

	/**
	 * @param carid the carid to set
	 */
	public void setCarid(String carid) {
		Carid = carid;
	}

	/**
	 * @return the carStatus
	 */
	public String isCarStatus() {
		return CarStatus;
	}

	/**
	 * @param carStatus the carStatus to set
	 */
	public void setCarStatus(String carStatus) {
		CarStatus = carStatus;
	}

	/**
	 * @return the carVendorId
	 */
	public int isCarVendorId() {
		return CarVendorId;
	}

	/**
	 * @param carVendorId the carVendorId to set
	 */
	public void setCarVendorId(int carVendorId) {
		CarVendorId = carVendorId;
	}

	/**
	 * @return the chauffeurId
	 */
	public int getChauffeurId() {
		return ChauffeurId;
	}

	/**
	 * @param chauffeurId the chauffeurId to set
	 */
	public void setChauffeurId(int chauffeurId) {
		ChauffeurId = chauffeurId;
	}

	/**
	 * @return the chauffeurStatus
	 */
	public int getChauffeurStatus() {
		return ChauffeurStatus;
	}

	/**
	 * @param chauffeurStatus the chauffeurStatus to set
	 */
	public void setChauffeurStatus(int chauffeurStatus) {
		ChauffeurStatus = chauffeurStatus;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return Version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		Version = version;
	}

}
