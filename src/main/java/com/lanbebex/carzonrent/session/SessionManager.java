/*
 * Keeps one process-wide store of booking, payment, odometer, OTP, availability, VIP and
 * server-address values in a private SharedPreferences file, and mirrors each value in an instance
 * field. Callers get the instance through getInstance, which needs a non-null Context on its first
 * call. Each setter writes its key with apply() and then updates the field, so later getters in
 * the process see the new value at once. String getters load from preferences only while their
 * field is null. Boolean getters reload whenever their field is false, so only a true value stays
 * cached.
 */
package com.lanbebex.carzonrent.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager
{
    /**
     * Opened once in the constructor; every getter and setter reads or writes through it.
     */
    private SharedPreferences settings;
    private Context context;

    /**
     * Created on the first getInstance call that has a non-null context, then reused for the life
     * of the process.
     */
    private static SessionManager sInstance;

    /**
     * Name of the preferences file. Changing it makes the app read a different, initially empty
     * file, so every getter would fall back to its default.
     */
    private final String PREFS_NAME = "LanbeBex5";

    /**
     * Each preference key pairs with one cached field below and one getter/setter pair. Renaming a
     * key leaves values saved under the old name unread.
     */
    private final String PAUSE_BOOKING_ID = "pause_booking_id";
    private final String AVAILABILITY = "availability";
    private final String IS_VIP_USER = "is_vip_user";
    private final String IS_VIP_USER_MESSAGE = "is_vip_user_message";
    private final String ALERT_CAR_ID = "alert_car_id";
    private final String PAUSE_STATUS = "pause_status";
    private final String PAUSE_ODOMETER = "pause_odometer";
    private final String USER_ODOMETER = "user_odometer";
    private final String CURRENT_OTP = "current_otp";
    private final String SOAP_URL = "soap_url";
    private final String ODOMETER_BUTTON_STATUS = "odometer_button_status";
    private final String START_ODOMETER_BUTTON_STATUS = "start_odometer_button_status";
    private final String END_ODOMETER_BUTTON_STATUS = "end_odometer_button_status";
    private final String START_END_ODOMETER_BUTTON_STATUS = "start_end_odometer_button_status";
    private final String SET_ENABLE_DISABLE = "enable_disable";
    private final String SET_SHOW_PAID_AMOUNT = "show_paid_amount";
    private final String SET_TOMORROW_ENABLE_DISABLE = "enable_tomorrow_disable";

    /**
     * Cash is kept under two separate keys: ISCASH holds a string read by getIsCash, and ISCASHYN
     * holds a boolean read by getIsCashYN.
     */
    private final String ISCASHYN = "is_cash_YN";
    private final String ISCASH = "is_cash";

    /**
     * In-memory copies of the stored values. Strings start as null, which means not yet loaded;
     * booleans start as false, which the getters treat the same way.
     */
    private String mBookingId;
    private String mIsCash;
    private boolean mIsCashYN;
    private String mAlertCarID;
    private boolean mBookingStatus;
    private boolean mEnableDisable;
    private boolean showPaidAmount;
    private boolean mTomorrowEnableDisable;
    private String mOdometer;
    private String mUserOdometer;
    private String mCurrentOTP;
    private String soapUrl;
    private boolean mOdometerStatus;
    private boolean mStartOdometerStatus;
    private boolean mEndOdometerStatus;
    private boolean mStartEndOdometerStatus;
    private String availability;
    private boolean isVipUser;
    private String isVipUserMessage;

    /**
     * Returns an instance of {@link SessionManager} class
     *
     * @param context {@link Context}
     * @return {@link SessionManager#sInstance}
     */
    public static SessionManager getInstance(Context context)
    {
        // If the context is null on the first call, this returns null and creates nothing. Once
        // the instance exists, the context argument is not examined, so null is then accepted.
        if (sInstance == null)
        {
            if (context == null)
            {
                return null;
            }

            // The constructor keeps this first context and its preferences for the rest of the
            // process; contexts passed later are ignored.
            sInstance = new SessionManager(context);
        }

        return sInstance;
    }

    /**
     * Constructor to initialize shared preferences variable
     *
     * @param context {@link #context}
     */
    private SessionManager(Context context)
    {
        this.context = context;
        // MODE_PRIVATE limits the file to this app's user ID.
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getBookingId()
    {
        if (mBookingId == null)
        {
            // Returns an empty string when nothing was saved. The result is cached, so a later
            // write to the same key through another editor is not seen until setBookingId replaces
            // the field.
            mBookingId = settings.getString(PAUSE_BOOKING_ID, "");
        }

        return mBookingId;
    }

    public void setBookingId(String bookingId)
    {
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, so the value survives a restart only once that write has finished.
        settings.edit().putString(PAUSE_BOOKING_ID, bookingId).apply();
        this.mBookingId = bookingId;
    }

    public String getIsCash()
    {
        if (mIsCash == null)
        {
            mIsCash = settings.getString(ISCASH, "");
        }

        return mIsCash;
    }

    public void setIsCash(String isCash)
    {
        settings.edit().putString(ISCASH, isCash).apply();
        this.mIsCash = isCash;
    }

    public boolean getIsCashYN()
    {
        // Trace: with false stored, every call re-reads preferences and returns false. After
        // setIsCashYN(true), or once a stored true is read, the field stays true and preferences
        // are no longer consulted.
        if (!mIsCashYN)
        {
            mIsCashYN = settings.getBoolean(ISCASHYN, false);
        }

        return mIsCashYN;
    }

    public void setIsCashYN(boolean IsCashYN)
    {
        settings.edit().putBoolean(ISCASHYN, IsCashYN).apply();
        this.mIsCashYN = IsCashYN;
    }

    public String getCarID()
    {
        if (mAlertCarID == null)
        {
            mAlertCarID = settings.getString(ALERT_CAR_ID, "");
        }

        return mAlertCarID;
    }

    public void setCarID(String carID)
    {
        settings.edit().putString(ALERT_CAR_ID, carID).apply();
        this.mAlertCarID = carID;
    }

    /**
     * Reads PAUSE_STATUS, the same key that setBookingStatus writes further down.
     */
    public boolean getBookingStatus()
    {
        if (!mBookingStatus)
        {
            mBookingStatus = settings.getBoolean(PAUSE_STATUS, false);
        }

        return mBookingStatus;
    }

    public void setEnableDisable(boolean EnableDisable)
    {
        settings.edit().putBoolean(SET_ENABLE_DISABLE, EnableDisable).apply();
        this.mEnableDisable = EnableDisable;
    }

    public boolean getEnableDisable()
    {
        if (!mEnableDisable)
        {
            mEnableDisable = settings.getBoolean(SET_ENABLE_DISABLE, false);
        }

        return mEnableDisable;
    }

    public void setShowPaidAmount(boolean showPaidAmount)
    {
        settings.edit().putBoolean(SET_SHOW_PAID_AMOUNT, showPaidAmount).apply();
        this.showPaidAmount = showPaidAmount;
    }

    public boolean getShowPaidAmount()
    {
        if (!showPaidAmount)
        {
            showPaidAmount = settings.getBoolean(SET_SHOW_PAID_AMOUNT, false);
        }

        return showPaidAmount;
    }

    public void setTomorrowEnableDisable(boolean tomorrowEnableDisable)
    {
        settings.edit().putBoolean(SET_TOMORROW_ENABLE_DISABLE, tomorrowEnableDisable).apply();
        this.mTomorrowEnableDisable = tomorrowEnableDisable;
    }

    public boolean getTomorrowEnableDisable()
    {
        if (!mTomorrowEnableDisable)
        {
            mTomorrowEnableDisable = settings.getBoolean(SET_TOMORROW_ENABLE_DISABLE, false);
        }

        return mTomorrowEnableDisable;
    }

    /**
     * Setter for the flag returned by getBookingStatus. It is placed apart from its getter but
     * writes the same PAUSE_STATUS key.
     */
    public void setBookingStatus(boolean pauseStatus)
    {
        settings.edit().putBoolean(PAUSE_STATUS, pauseStatus).apply();
        this.mBookingStatus = pauseStatus;
    }

    /**
     * Reads PAUSE_ODOMETER, while getUserOdometer reads the separate USER_ODOMETER key, so the two
     * odometer values are independent.
     */
    public String getOdometer()
    {
        if (mOdometer == null)
        {
            mOdometer = settings.getString(PAUSE_ODOMETER, "");
        }

        return mOdometer;
    }

    public void setOdometer(String odometer)
    {
        settings.edit().putString(PAUSE_ODOMETER, odometer).apply();
        this.mOdometer = odometer;
    }

    public String getUserOdometer()
    {
        if (mUserOdometer == null)
        {
            mUserOdometer = settings.getString(USER_ODOMETER, "");
        }

        return mUserOdometer;
    }

    public void setUserOdometer(String userOdometer)
    {
        settings.edit().putString(USER_ODOMETER, userOdometer).apply();
        this.mUserOdometer = userOdometer;
    }

    public String getCurrentOTP()
    {
        if (mCurrentOTP == null)
        {
            mCurrentOTP = settings.getString(CURRENT_OTP, "");
        }

        return mCurrentOTP;
    }

    public void setCurrentOTP(String CurrentOTP)
    {
        settings.edit().putString(CURRENT_OTP, CurrentOTP).apply();
        this.mCurrentOTP = CurrentOTP;
    }

    /**
     * An empty string means no address has been saved, and callers that need a server address must
     * handle that case.
     */
    public String getSoapURL()
    {
        if (soapUrl == null)
        {
            soapUrl = settings.getString(SOAP_URL, "");
        }

        return soapUrl;
    }

    public void setSoapURL(String url)
    {
        settings.edit().putString(SOAP_URL, url).apply();
        this.soapUrl = url;
    }

    public boolean getOdometerStatus()
    {
        if (!mOdometerStatus)
        {
            mOdometerStatus = settings.getBoolean(ODOMETER_BUTTON_STATUS, false);
        }

        return mOdometerStatus;
    }

    public void setOdometerStatus(boolean status)
    {
        settings.edit().putBoolean(ODOMETER_BUTTON_STATUS, status).apply();
        this.mOdometerStatus = status;
    }

    /**
     * The plain, start, end and start-end odometer button flags use four separate keys, so setting
     * one leaves the others unchanged.
     */
    public boolean getStartOdometerStatus()
    {
        if (!mStartOdometerStatus)
        {
            mStartOdometerStatus = settings.getBoolean(START_ODOMETER_BUTTON_STATUS, false);
        }

        return mStartOdometerStatus;
    }

    public void setStartOdometerStatus(boolean status)
    {
        settings.edit().putBoolean(START_ODOMETER_BUTTON_STATUS, status).apply();
        this.mStartOdometerStatus = status;
    }

    public boolean getEndOdometerStatus()
    {
        if (!mEndOdometerStatus)
        {
            mEndOdometerStatus = settings.getBoolean(END_ODOMETER_BUTTON_STATUS, false);
        }

        return mEndOdometerStatus;
    }

    public void setEndOdometerStatus(boolean status)
    {
        settings.edit().putBoolean(END_ODOMETER_BUTTON_STATUS, status).apply();
        this.mEndOdometerStatus = status;
    }

    public boolean getStartEndOdometerStatus()
    {
        if (!mStartEndOdometerStatus)
        {
            mStartEndOdometerStatus = settings.getBoolean(START_END_ODOMETER_BUTTON_STATUS, false);
        }

        return mStartEndOdometerStatus;
    }

    public void setStartEndOdometerStatus(boolean status)
    {
        settings.edit().putBoolean(START_END_ODOMETER_BUTTON_STATUS, status).apply();
        this.mStartEndOdometerStatus = status;
    }

    /**
     * No value is checked here; whatever string setAvailability last received is returned.
     */
    public String getAvailability()
    {
        if (availability == null)
        {
            availability = settings.getString(AVAILABILITY, "");
        }

        return availability;
    }

    public void setAvailability(String currentAvailability)
    {
        settings.edit().putString(AVAILABILITY, currentAvailability).apply();
        this.availability = currentAvailability;
    }

    public boolean getIsVipUser()
    {
        if (!isVipUser)
        {
            isVipUser = settings.getBoolean(IS_VIP_USER, false);
        }

        return isVipUser;
    }

    public void setIsVipUser(boolean vipStatus)
    {
        settings.edit().putBoolean(IS_VIP_USER, vipStatus).apply();
        this.isVipUser = vipStatus;
    }

    public String getVipUserMessage()
    {
        // Reads IS_VIP_USER_MESSAGE, a key separate from the IS_VIP_USER flag, so the message and
        // the flag are stored independently.
        if (isVipUserMessage == null)
        {
            isVipUserMessage = settings.getString(IS_VIP_USER_MESSAGE, "");
        }

        return isVipUserMessage;
    }

    public void setVipUserMessage(String message)
    {
        // Passing null removes the key, because SharedPreferences treats a null string that way,
        // and it also sets the field to null. The next getVipUserMessage call then reloads and
        // returns an empty string; the other String setters behave the same.
        settings.edit().putString(IS_VIP_USER_MESSAGE, message).apply();
        this.isVipUserMessage = message;
    }
}
