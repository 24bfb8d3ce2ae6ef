/*
 * Groups the enums the app shares for application state, GPS status, document image types, user
 * actions and a few menu and city choices. The enums with int codes store those codes explicitly
 * and read them back through getValue, so the codes do not depend on declaration order. The enums
 * without codes are identified only by their constant names or ordinals.
 */
package com.lanbebex.carzonrent.util;

public class RentMeterEnums {
    /**
     * Has no explicit codes. NotificationHelper prints these names in the notification title, so
     * renaming a constant changes the text the user sees.
     */
    public enum ApplicationStates {
        INITIALISATION,
        DRIVER_STARTED,
        JOB_NOT_ASSIGNED,
        PASSENGER_PICKUP,
        PASSENGER_STARTED,
        PASSENGER_ENDED,
        BILLING_CALCULATING,
        BILLING_CALCULATED,
        VENDOR_USER

    }

    public enum LanbeBexGPSStatus {
        /**
         * The codes run from 1 to 3 and are one more than each ordinal.
         */
        OFF(1), CLAMPING(2), CLAMPED(3);

        private int value;

        LanbeBexGPSStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * The codes are unique from 1 to 18 but do not follow declaration order. For example,
     * VENDOR_ADDRESS has ordinal 12 but value 11, so only getValue gives the stored code.
     */
    public enum ImageType {

        CAR_RC(1),
        CAR_INSURANCE(2),
        CAR_PERMIT(3),
        CAR_FITNESS(4),
        CAR_IMAGE(5),
        CHAUFFEUR_LICENSE(6),
        CHAUFFEUR_COMMERCIAL(7),
        CHAUFFEUR_POLICE_VERIFICATION(8),
        CHAUFFEUR_ADDRESS(9),
        CHAUFFEUR_IMAGE(10),
        CHAUFFEUR_FITNESS(15),
        CHAUFFEUR_RESUME(16),
        VENDOR_ADDRESS(11),
        VENDOR_PAN(12),
        VENDOR_PAN_FORM(13),
        VENDOR_AGREEMENT(14),
        VENDOR_CANCEL_CHEQUE(17),
        VENDOR_REVENUE_SHARING(18);

        private int value;

        ImageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The codes 0 to 7 equal the ordinals here, but getEnum matches on getValue, not on ordinal.
     */
    public enum UserAction {
        DRIVER_START(0),
        PASSENGER_START(1),
        PASSENGER_END(2),
        TOLL_DETAIL(3),
        SIGNATURE(4),
        RATING(5),
        ALL_RECEIPTS_UPLOADED(6),
        UPDATE_DISTANCE_TIME(7);

        private int value;

        UserAction(int value) {
            this.value = value;
        }

        /**
         * Does a linear search over all constants and returns null for any code without a match,
         * such as 8 or -1, so callers must handle null.
         */
        public static UserAction getEnum(int value) {
            for (UserAction v : values())
                if (v.getValue() == value) return v;
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Has no codes, so only the names and the declaration order identify these constants.
     */
    public enum PassengerState {
        PASSENGER_START, PASSENGER_END, DRIVER_START;
    }

    public enum MenuItem {
        PROFILE, DUTY;
    }

    /**
     * The constants use mixed case and underscores, so name() returns exactly these spellings, for
     * example "Delhi_Airport".
     */
    public enum CommercialBadgeCity {
        Delhi, Delhi_Airport, Delhi_Limousine;
    }

    public enum QualityCheckOfflinePayloadType {
        SCREEN_ONE_QUESTIONS, SCREEN_TWO_IMAGE
    }
}
