/*
 * Mutable bundle describing one location sample during a duty. It sets the current fix (latitude,
 * longitude, GPS timestamp, accuracy, heading, velocity) beside the previous one (lastLatitude,
 * lastLongitude, lastGpsTimestamp). It also carries distance totals, device, car, chauffeur and
 * duty identifiers, battery, GPS and network state. Every value except isSendDistance is a String,
 * so the producer decides the format and the reader must parse it. Fields are set one at a time
 * through the setters, and nothing checks that the current and previous values belong together.
 */
package com.lanbebex.carzonrent.model;

public class TrackingData {

	/**
	 * Timestamps are kept as text in whatever format the producer wrote, and nothing here parses
	 * or compares them.
	 */
	private String gps_timestamp, lastGpsTimestamp,gpsState, networkType;
	private String velocity;
	/**
	 * The only non-string field; it stays false until setSendDistance is called.
	 */
	private boolean isSendDistance;
	/**
	 * The class computes nothing from these fields, so the caller must keep the coordinate pairs
	 * and the two distance values consistent with one another.
	 */
	private String CarStatus, deviceId, dutySlipNo, latitude, lastLatitude, longitude, lastLongitude, accuracy,
			totalDistance, lastPointDistance, CarId, heading, address, battery, Duty_status, myfstatus, ChauffeurId,
			ChauffeurStatus;

	/**
	 * Because the getter uses the boolean is-prefix, bean-style tools see this property as
	 * sendDistance.
	 */
	public boolean isSendDistance() {
		return isSendDistance;
	}

	public void setSendDistance(boolean sendDistance) {
		isSendDistance = sendDistance;
	}

	public String getChauffeurId() {
		return ChauffeurId;
	}

	public void setChauffeurId(String chauffeurId) {
		ChauffeurId = chauffeurId;
	}

	public String getChauffeurStatus() {
		return ChauffeurStatus;
	}

	public void setChauffeurStatus(String chauffeurStatus) {
		ChauffeurStatus = chauffeurStatus;
	}

	public String getCarStatus() {
		return CarStatus;
	}

	public void setCarStatus(String carStatus) {
		CarStatus = carStatus;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDutySlipNo() {
		return dutySlipNo;
	}

	public void setDutySlipNo(String dutySlipNo) {
		this.dutySlipNo = dutySlipNo;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Nothing here copies latitude into lastLatitude, so a caller that wants the previous fix must
	 * set it before overwriting latitude.
	 */
	public String getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(String lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(String lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	public String getGps_timestamp() {
		return gps_timestamp;
	}

	public void setGps_timestamp(String gps_timestamp) {
		this.gps_timestamp = gps_timestamp;
	}

	public String getLastGpsTimestamp() {
		return lastGpsTimestamp;
	}

	public void setLastGpsTimestamp(String lastGpsTimestamp) {
		this.lastGpsTimestamp = lastGpsTimestamp;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * totalDistance and lastPointDistance are strings with no unit recorded; parse them before
	 * summing, because adding "1.5" and "0.2" as strings gives "1.50.2".
	 */
	public String getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(String totalDistance) {
		this.totalDistance = totalDistance;
	}

    public String getGpsState() {
	    return gpsState;
    }

	public void setGpsState(String gpsState) {
		this.gpsState = gpsState;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getLastPointDistance() {
		return lastPointDistance;
	}

	public void setLastPointDistance(String lastPointDistance) {
		this.lastPointDistance = lastPointDistance;
	}

	public String getCarId() {
		return CarId;
	}

	public void setCarId(String carId) {
		CarId = carId;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getDuty_status() {
		return Duty_status;
	}

	public void setDuty_status(String duty_status) {
		Duty_status = duty_status;
	}

	public String getMyfstatus() {
		return myfstatus;
	}

	public void setMyfstatus(String myfstatus) {
		this.myfstatus = myfstatus;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

    /**
     * The string is built by hand rather than by reflection, so a new field appears only if it is
     * added to this list; isSendDistance is not included, and a null value prints as 'null', for
     * example CarStatus='null'.
     */
    @Override
    public String toString() {
        return "TrackingData{" +
                "CarStatus='" + CarStatus + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", dutySlipNo='" + dutySlipNo + '\'' +
                ", latitude='" + latitude + '\'' +
                ", lastLatitude='" + lastLatitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", lastLongitude='" + lastLongitude + '\'' +
                ", gps_timestamp='" + gps_timestamp + '\'' +
                ", lastGpsTimestamp='" + lastGpsTimestamp + '\'' +
                ", accuracy='" + accuracy + '\'' +
                ", totalDistance='" + totalDistance + '\'' +
                ", gpsState='" + gpsState + '\'' +
                ", networkType='" + networkType + '\'' +
                ", lastPointDistance='" + lastPointDistance + '\'' +
                ", CarId='" + CarId + '\'' +
                ", heading='" + heading + '\'' +
                ", address='" + address + '\'' +
                ", velocity='" + velocity + '\'' +
                ", battery='" + battery + '\'' +
                ", Duty_status='" + Duty_status + '\'' +
                ", myfstatus='" + myfstatus + '\'' +
                ", ChauffeurId='" + ChauffeurId + '\'' +
                ", ChauffeurStatus='" + ChauffeurStatus + '\'' +
                '}';
    }
}
