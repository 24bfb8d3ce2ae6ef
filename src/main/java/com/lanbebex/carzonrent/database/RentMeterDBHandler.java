/*
 * Keeps a second SQLite database, "rentmeter", through plain SQL on SQLiteOpenHelper. It queues
 * work recorded offline and stores the application's current state. Duty actions and quality-check
 * payloads are queued by their insert methods, read back up to ten at a time, and deleted one by
 * one by _id once the caller has handled them. Passenger-pickup records are queued, handed out as
 * a raw cursor, and cleared together. The application state table is read through
 * getApplicationState and written through updateApplicationState, which updates every existing row
 * rather than adding another.
 */
package com.lanbebex.carzonrent.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbebex.carzonrent.model.OfflineDuty;
import com.lanbebex.carzonrent.model.QualityCheckOfflinePayload;
import com.lanbebex.carzonrent.util.RentMeterEnums;

import java.util.ArrayList;
import java.util.List;

public class RentMeterDBHandler extends SQLiteOpenHelper {

    /**
     * Raising this number runs onUpgrade on devices with a lower stored version. It is independent
     * of the other helper's version because the database file is separate.
     */
    private static final int DATABASE_VERSION = 61;

    private static final String DATABASE_NAME = "rentmeter";


    /**
     * Shared instance created by the first getInstance call; later calls return it and ignore
     * their context.
     */
    private static RentMeterDBHandler mInstance = null;

    private static final String TBL_OFFLINE = "offline";
    private static final String TBL_PASSENGER_PICKUP_REACHED_OFFLINE = "passenger_pickup_reached_offline";
    private static final String TBL_QUALITY_CHECKS_OFFLINE = "quality_checks_offline";
    private static final String TBL_APPLICATION_STATES = "application_states";


    public static RentMeterDBHandler getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RentMeterDBHandler.class) {
                if (mInstance == null) {
                    mInstance = new RentMeterDBHandler(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * This should be a singleton.
     */
    private RentMeterDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Each statement uses CREATE TABLE IF NOT EXISTS, so onUpgrade can run onCreate again and
        // only the tables that are missing get created.
        createOfflineTable(sqLiteDatabase);
        createApplicationStatusTable(sqLiteDatabase);
        createQualityChecksOfflineTable(sqLiteDatabase);
        createPassengerPickup(sqLiteDatabase);
    }

    private void createOfflineTable(SQLiteDatabase db) {
        // The autoincrement _id is the key that deleteTopOfflineTableRow removes by.
        // occurrenceTime is stored as text, exactly as the caller passes it.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TBL_OFFLINE+" (_id integer primary key autoincrement, " +
                "dutySlipNumber TEXT, " +
                "userAction integer, " +
                "payload TEXT, " +
                "occurrenceTime TEXT);");
    }

    private void createPassengerPickup(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TBL_PASSENGER_PICKUP_REACHED_OFFLINE+" (_id integer PRIMARY KEY AUTOINCREMENT, " +
                "payload TEXT, " +
                "occurrenceTime TEXT);");
    }

    private void createQualityChecksOfflineTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TBL_QUALITY_CHECKS_OFFLINE+" (_id integer primary key autoincrement, " +
                "payloadType TEXT, " +
                "payload TEXT, " +
                "occurrenceTime TEXT);");
    }

    private void createApplicationStatusTable(SQLiteDatabase db) {
        // dateTimeEntered is filled at insert time only; the update in updateApplicationState
        // changes application_state and leaves this timestamp unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+TBL_APPLICATION_STATES+" (stateId integer PRIMARY KEY," +
                "application_state text," +
                "dateTimeEntered timestamp DEFAULT CURRENT_TIMESTAMP);");
    }

    /**
     * Insert an offline duty action into the offline table.
     * @param dutySlipNumber dutySlipNumber
     * @param userAction user action code
     * @param payload payload
     * @param occurrenceTime occurrence time
     */
    public void insertOfflineData(String dutySlipNumber,int userAction,String payload,String occurrenceTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("dutySlipNumber",dutySlipNumber);
        contentValues.put("userAction",userAction);
        contentValues.put("payload",payload);
        contentValues.put("occurrenceTime",occurrenceTime);
        // insert returns -1 on failure, and the value is ignored here, so the caller gets no
        // signal that nothing was queued.
        db.insert(TBL_OFFLINE,null,contentValues);
    }


    /**
     * Returns up to ten queued duty actions, or an empty list when the table is empty. If reading
     * fails partway, the rows collected so far are returned and the exception is discarded.
     */
    public List<OfflineDuty> getTopOfflineTableRow() {
        SQLiteDatabase database = getReadableDatabase();
        List<OfflineDuty> offlineDutyList = new ArrayList<>();
        try {
            // The query has no ORDER BY, so SQLite decides which ten rows come back and in what
            // order.
            String sql = "select * from " + TBL_OFFLINE + " limit 10";
            Cursor c = database.rawQuery(sql, null);
            while (c.moveToNext()) {
                OfflineDuty offline = new OfflineDuty();
                offline.setDutySlipNumber(c.getString(c.getColumnIndex("dutySlipNumber")));
                offline.setId(c.getInt(c.getColumnIndex("_id")));
                offline.setPayload(c.getString(c.getColumnIndex("payload")));
                offline.setUserAction(c.getInt(c.getColumnIndex("userAction")));
                offline.setTimeStamp(c.getString(c.getColumnIndex("occurrenceTime")));
                offlineDutyList.add(offline);
            }
            c.close();
        } catch (Exception e) {

        }
        return offlineDutyList;
    }

    /**
     * The id is concatenated into the where clause. The method returns true only if a row with
     * that id was removed, so an id that is already deleted gives false.
     */
    public boolean deleteTopOfflineTableRow(int id) {
        SQLiteDatabase db = getWritableDatabase();
        int delete = db.delete(TBL_OFFLINE, "_id = " + id, null);
        return delete > 0;
    }

    public void insertQualityCheckOfflineData(String payloadType, String payload, String occurrenceTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("payloadType",payloadType);
        contentValues.put("payload",payload);
        contentValues.put("occurrenceTime",occurrenceTime);
        db.insert(TBL_QUALITY_CHECKS_OFFLINE,null,contentValues);
    }

    /**
     * Returns up to ten quality-check payloads, using the same no-ORDER-BY limit and the same
     * handling of errors as getTopOfflineTableRow.
     */
    public List<QualityCheckOfflinePayload> getTopQualityChecksOfflinePayloads() {
        SQLiteDatabase database = getReadableDatabase();
        List<QualityCheckOfflinePayload> qualityCheckOfflinePayloadList = new ArrayList<>();
        try {
            String sql = "select * from " + TBL_QUALITY_CHECKS_OFFLINE + " limit 10";
            Cursor c = database.rawQuery(sql, null);
            while (c.moveToNext()) {
                QualityCheckOfflinePayload offline = new QualityCheckOfflinePayload();
                offline.setId(c.getInt(c.getColumnIndex("_id")));
                offline.setPayloadType(c.getString(c.getColumnIndex("payloadType")));
                offline.setPayload(c.getString(c.getColumnIndex("payload")));
                offline.setOccurrenceTime(c.getString(c.getColumnIndex("occurrenceTime")));
                qualityCheckOfflinePayloadList.add(offline);
            }
            c.close();
        } catch (Exception e) {

        }
        return qualityCheckOfflinePayloadList;
    }

    /**
     * Returns true only when a row with the given _id existed and was removed.
     */
    public boolean deleteTopQualityCheckOfflineTableRow(int id) {
        SQLiteDatabase db = getWritableDatabase();
        int delete = db.delete(TBL_QUALITY_CHECKS_OFFLINE, "_id = " + id, null);
        return delete > 0;
    }




    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int nextVersion) {
        // Each block runs only for devices older than its threshold, and onCreate then adds any
        // table that is still missing. For example, an upgrade from version 3 creates the offline
        // table, drops the five old tables, then runs onCreate. An upgrade from version 50 only
        // runs onCreate.
        if (oldVersion < 4) {
            createOfflineTable(db);
        }

        if (oldVersion < 45) {
            String table_locations = "locations";
            db.execSQL("DROP TABLE IF EXISTS " + table_locations);

            String table_message_queue = "message_queue";
            db.execSQL("DROP TABLE IF EXISTS " + table_message_queue);

            String table_last_distance = "last_distance";
            db.execSQL("DROP TABLE IF EXISTS " + table_last_distance);

            String table_deviceid = "deviceid";
            db.execSQL("DROP TABLE IF EXISTS " + table_deviceid);

            String table_status = "status";
            db.execSQL("DROP TABLE IF EXISTS " + table_status);
        }


        onCreate(db);
    }

    /**
     * With no rows, INITIALISATION is written and returned, so the first read also seeds the
     * table. Otherwise the text in the last row is converted with valueOf, which throws
     * IllegalArgumentException if the text is not an enum constant name.
     */
    public RentMeterEnums.ApplicationStates getApplicationState() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor =  db.query(TBL_APPLICATION_STATES,null,null,null,null,null,null);
        // moveToLast on an unordered query picks whichever row SQLite returns last; because
        // updates rewrite every row, the value is the same for every row.
        if ( cursor.moveToLast() ) {
            RentMeterEnums.ApplicationStates applicationState = RentMeterEnums.ApplicationStates.valueOf(cursor.getString(cursor.getColumnIndex("application_state")));
            cursor.close();
            return applicationState;
        } else {
            cursor.close();
            updateApplicationState(RentMeterEnums.ApplicationStates.INITIALISATION);
            return RentMeterEnums.ApplicationStates.INITIALISATION;
        }
    }

    /**
     * When any row exists, the update has no where clause and rewrites application_state in all
     * rows; otherwise a first row is inserted. The method returns false only when an exception is
     * thrown; the counts from update and insert are not checked.
     */
    public boolean updateApplicationState(RentMeterEnums.ApplicationStates applicationState) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + TBL_APPLICATION_STATES, null);
            if (cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("application_state", String.valueOf(applicationState));
                db.update(TBL_APPLICATION_STATES, contentValues, null, null);
                cursor.close();
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("application_state", String.valueOf(applicationState));
                db.insert(TBL_APPLICATION_STATES, null, contentValues);
                cursor.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Returns true when SQLite assigned a row id, and false when insert gave -1 or an exception
     * was thrown.
     */
    public boolean insertOfflinepassengerReached(String payload, String occurrenceTime) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("payload", payload);
            contentValues.put("occurrenceTime", occurrenceTime);
            long insert = db.insert(TBL_PASSENGER_PICKUP_REACHED_OFFLINE, null, contentValues);
            return insert!=-1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The caller owns the returned cursor and has to close it. All queued pickup rows are
     * returned, in no specified order.
     */
    public Cursor getPassengerPickup() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery( "select * from "+TBL_PASSENGER_PICKUP_REACHED_OFFLINE, null);
    }

    /**
     * Removes every queued pickup row without any filter, so rows inserted after the caller read
     * the cursor are removed as well.
     */
    public void deletepassengerPickup() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+TBL_PASSENGER_PICKUP_REACHED_OFFLINE);
    }
}
