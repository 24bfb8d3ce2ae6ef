/*
 * Keeps the app's OrmLite SQLite database "lanbebex.db" as a single shared helper. A fresh install
 * creates one table per model class in onCreate. When the stored version differs, onUpgrade walks
 * MODIFIABLE_TABLES and, for each class, creates the table if it cannot be read. Otherwise it adds
 * every annotated field that has no matching column, choosing a SQL type from the Java field type.
 * Upgrades only ever add tables and columns; existing columns and rows are left as they are.
 */
package com.lanbebex.carzonrent.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.carzonrent.cordrivelogger.LanbeBexLogger;
import com.lanbebex.carzonrent.model.AcceptedDuty;
import com.lanbebex.carzonrent.model.ApplicationConfigurations;
import com.lanbebex.carzonrent.model.BlackoutLocation;
import com.lanbebex.carzonrent.model.DriverLocation;
import com.lanbebex.carzonrent.model.DutyReport;
import com.lanbebex.carzonrent.model.DutySlipInfo;
import com.lanbebex.carzonrent.model.NotificationModel;
import com.lanbebex.carzonrent.model.OnBoardCar;
import com.lanbebex.carzonrent.model.OnBoardChauffeur;
import com.lanbebex.carzonrent.model.OnBoardImage;
import com.lanbebex.carzonrent.model.OnBoardProfile;
import com.lanbebex.carzonrent.model.OnBoardVendor;
import com.lanbebex.carzonrent.model.UploadReceipt;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Helper class used to create or upgrade database.
 *
 */
public class LanbeBexDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes devices with a lower stored version run onUpgrade, which syncs the
     * columns of every class in MODIFIABLE_TABLES.
     */
    private static final int DATABASE_VERSION = 61;

    private static final String DATABASE_NAME = "lanbebex.db";

    @SuppressWarnings("unchecked")
    private static final Class[] MODIFIABLE_TABLES = {
            BlackoutLocation.class,
            DutySlipInfo.class,
            DriverLocation.class,
            UploadReceipt.class,
            AcceptedDuty.class,
            OnBoardProfile.class,
            OnBoardCar.class,
            OnBoardVendor.class,
            OnBoardChauffeur.class,
            OnBoardImage.class,
            NotificationModel.class,
            ApplicationConfigurations.class,
            DutyReport.class
    };


    private static LanbeBexDatabaseHelper mInstance = null;

    /**
     * The first call builds the helper from the given context; later calls return that same helper
     * and ignore their argument.
     */
    public static LanbeBexDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LanbeBexDatabaseHelper.class) {
                if (mInstance == null) {
                    mInstance = new LanbeBexDatabaseHelper(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * This should be a singleton.
     */
    private LanbeBexDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Any SQLException is logged and rethrown as a RuntimeException, so opening the database fails
     * instead of carrying on with missing tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            LanbeBexLogger.getInstance().getLog().info("Creating database");
            TableUtils.createTable(connectionSource, DutySlipInfo.class);
            TableUtils.createTable(connectionSource, AcceptedDuty.class);
            TableUtils.createTable(connectionSource, DriverLocation.class);
            TableUtils.createTable(connectionSource, BlackoutLocation.class);
            TableUtils.createTable(connectionSource, UploadReceipt.class);
            TableUtils.createTable(connectionSource, OnBoardProfile.class);
            TableUtils.createTable(connectionSource, OnBoardCar.class);
            TableUtils.createTable(connectionSource, OnBoardVendor.class);
            TableUtils.createTable(connectionSource, OnBoardChauffeur.class);
            TableUtils.createTable(connectionSource, OnBoardImage.class);
            TableUtils.createTable(connectionSource, NotificationModel.class);
            TableUtils.createTable(connectionSource, ApplicationConfigurations.class);
            TableUtils.createTable(connectionSource, DutyReport.class);
        } catch (SQLException e) {
            LanbeBexLogger.getInstance().getLog().info("Can't create database" + e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            LanbeBexLogger.getInstance().getLog().info("On Upgrade database " + oldVer + " | to " + newVer);

            // The same sync runs whatever oldVer and newVer are, so a jump across several versions
            // needs no version-specific steps.
            alterModifiableTables(sqLiteDatabase, connectionSource);

        } catch (SQLException e) {
            LanbeBexLogger.getInstance().getLog().info("Can't drop databases" + e);
            throw new RuntimeException(e);
        }
    }


    @Override
    public void close() {
        super.close();
    }

    /**
     * Classes are handled in array order, and the first SQLException stops the loop and propagates
     * to onUpgrade.
     */
    private void alterModifiableTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
        for (Class clazz : MODIFIABLE_TABLES) {
            updateTableMetaData(database, connectionSource, clazz);
        }
    }

    private void updateTableMetaData(SQLiteDatabase database, ConnectionSource connectionSource, Class<?> tableClass) throws SQLException {
        String tableName = tableClass.getAnnotation(DatabaseTable.class).tableName();

        List<String> allColumns = new ArrayList<String>();
        boolean error = false;

        // using Getcolumn names method.
        Cursor cursor = null;
        try {
            // The query serves only to obtain the cursor's column names, which are available even
            // when the table has no rows. Any failure here, such as a missing table, sets error
            // and leads to table creation below.
            String query = "SELECT * FROM " + tableName + " ";
            String args[] = new String[]{};
            cursor = database.rawQuery(query, args);
            allColumns.addAll(Arrays.asList(cursor.getColumnNames()));
            LanbeBexLogger.getInstance().getLog().info("getAllColumnNames done : table: " + tableName + " | columns: " + allColumns);
        } catch (Throwable throwable) {
            error = true;
            LanbeBexLogger.getInstance().getLog().info("Error while Getting column names from DB : tableName : " + throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        if (!error) {
            LanbeBexLogger.getInstance().getLog().info("Table already exisitng. Check columns: tableName: " + tableName);
            // getDeclaredFields returns only fields declared on this class, so annotated fields in
            // a superclass are never added as columns.
            Field[] fields = tableClass.getDeclaredFields();
            if (fields != null) {
                LanbeBexLogger.getInstance().getLog().info("Table: " + tableName + " | field count: " + fields.length);
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (!field.isAnnotationPresent(DatabaseField.class)) {
                        continue;
                    }
                    LanbeBexLogger.getInstance().getLog().info("Table: " + tableName + " | field count: " + field.getName());
                    DatabaseField annotatedField = field.getAnnotation(DatabaseField.class);
                    String columnName = annotatedField.columnName();
                    // A blank columnName in the annotation means the field name is used, so the
                    // lookup checks the name OrmLite would give the column.
                    if (columnName.trim().length() == 0) {
                        columnName = field.getName();
                    }
                    if (columnName == null || columnName.trim().length() <= 0) {
                        continue;
                    }
                    // The comparison is an exact, case-sensitive string match against the names
                    // reported by the cursor.
                    if (allColumns.contains(columnName)) {
                        // column already present.
                        LanbeBexLogger.getInstance().getLog().info("Column already present: tableName: " + tableName + " | columnName: " + columnName);
                    } else {
                        String fieldType = null;
                        // Only primitive int, long, float, double, boolean, String and Date are
                        // mapped. Other types, boxed ones included, leave fieldType null and are
                        // logged and skipped. For example, a new String field "remarks" yields
                        // "ALTER TABLE <table> ADD COLUMN remarks TEXT".
                        if (field.getType() == int.class || field.getType() == long.class) {
                            fieldType = "INT DEFAULT 0";
                        } else if (field.getType() == float.class || field.getType() == double.class) {
                            fieldType = "FLOAT DEFAULT 0.0";
                        } else if (field.getType() == String.class) {
                            fieldType = "TEXT";
                        } else if (field.getType() == Date.class) {
                            fieldType = "DATETIME";

                        } else if (field.getType() == boolean.class) {
                            fieldType = "BOOLEAN DEFAULT 0";
                        }
                        LanbeBexLogger.getInstance().getLog().info("Column Not Present. Create new: tableName: " + tableName + " | columnName: " + columnName + " | type : " + fieldType);
                        if (fieldType != null) {
                            // Existing rows get the DEFAULT value in the new column, or NULL for
                            // TEXT and DATETIME columns, which have no default.
                            String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + fieldType;
                            database.execSQL(sql);
                        } else {
                            LanbeBexLogger.getInstance().getLog().info("Column type not recognized: tableName: " + tableName + " | columnName: " + columnName + " | field : " + field.getType().getName());
                        }
                    }

                }
            }
        } else {
            LanbeBexLogger.getInstance().getLog().info("Table NOT existing. Create New. tableName: " + tableName);
            // Builds the whole table from the class annotations, so a class added to
            // MODIFIABLE_TABLES also reaches devices that are upgrading.
            TableUtils.createTable(connectionSource, tableClass);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the helper when the garbage collector finalizes it.
        close();
        super.finalize();
    }
}
