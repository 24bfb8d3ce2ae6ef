/*
 * Builds a record of one duty slip number with a latitude, longitude, timestamp and duty status,
 * all kept as Strings exactly as given. Callers chain the Builder setters in any order and then
 * call create, which copies the values through the private constructor. Any setter not called
 * leaves its field null. The class itself exposes getters and no setters.
 */
package com.lanbebex.carzonrent.model;

public class BulkRequestModelSaas {


    /**
     * These fields are package-private and not final, so code in the same package can still change
     * them after create.
     */
    String dutySlipNumber;
    String lattitude;
    String longitude;
    String timestamp;
    String Duty_status;

    /**
     * Private, so instances come from Builder.create and nowhere else.
     */
    private BulkRequestModelSaas(Builder builder) {
        this.dutySlipNumber = builder.dutySlipNumber;
        this.lattitude = builder.lattitude;
        this.longitude = builder.longitude;
        this.timestamp = builder.timestamp;
        this.Duty_status = builder.Duty_status;
    }

    public String getDutySlipNumber() {
        return dutySlipNumber;
    }

    public String getLattitude() {
        return lattitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDuty_status() {
        return Duty_status;
    }

    public static class Builder {

        private String dutySlipNumber;
        private String lattitude;
        private String longitude;
        private String timestamp;
        private String Duty_status;

        /**
         * Each setter returns the same builder, so calls chain; calling one twice keeps the later
         * value.
         */
        public BulkRequestModelSaas.Builder setDutySlipNumber(String dutySlipNumber){
            this.dutySlipNumber = dutySlipNumber;
            return this;
        }

        public BulkRequestModelSaas.Builder setLattitude(String lattitude){
            this.lattitude = lattitude;
            return this;
        }

        public BulkRequestModelSaas.Builder setLongitude(String longitude){
            this.longitude = longitude;
            return this;
        }

        public BulkRequestModelSaas.Builder setTimestamp(String timestamp){
            this.timestamp = timestamp;
            return this;
        }

        public BulkRequestModelSaas.Builder setDuty_status(String Duty_status){
            this.Duty_status = Duty_status;
            return this;
        }

        /**
         * Makes a new object from the builder's current values on each call. One builder can
         * produce several records, and later setter calls leave records already created unchanged.
         */
        public BulkRequestModelSaas create(){
            return new BulkRequestModelSaas(this);
        }
    }
}
