/*
 * Persists sensor, trip and snapshot records in one SQLite database per driver id. Each data-point
 * class gets its own table, and the table's columns are that class's serializable fields, found by
 * reflection. A process-wide instance is made through getOrCreate, and opening the database fills
 * db, the GIS and debug stores, and a map of compiled INSERT statements. Writes collect in an
 * in-memory buffer through addDataPoint and reach the tables in one transaction when the buffer
 * passes its limit, when a flush is forced, or before any query. Reads rebuild objects from rows
 * by field name, either directly or through a builder class. Deletions run in passes until none
 * remain in range, and schema changes go through a fall-through upgrade chain that resets all
 * tables if any step fails.
 */
package com.gallevo.sdk.cleanup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.gallevo.sdk.data.AccidentMotion;
import com.gallevo.sdk.data.AccidentRawAccelerometer;
import com.gallevo.sdk.data.AccidentRawGravity;
import com.gallevo.sdk.data.ClientSnapshot;
import com.gallevo.sdk.data.DataPoint;
import com.gallevo.sdk.data.DataPointFactory;
import com.gallevo.sdk.data.Driver;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.GPS;
import com.gallevo.sdk.data.GPSDerivedFeature;
import com.gallevo.sdk.data.InsurancePeriodEvent;
import com.gallevo.sdk.data.Motion;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.RawAccelerometer;
import com.gallevo.sdk.data.RawGravity;
import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.data.SdkLog;
import com.gallevo.sdk.data.SpeedBand;
import com.gallevo.sdk.data.Trip;
import com.gallevo.sdk.data.Trip.TripState;
import com.gallevo.sdk.data.TripInsight;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.data.feedback.EventFeedback;
import com.gallevo.sdk.data.feedback.TripFeedback;
import com.gallevo.sdk.thread.receiver.LocalBroadcaster;
import com.gallevo.sdk.thrift.ZDRTripStartReason;
import com.gallevo.sdk.utilities.DataTypeMapper;
import com.gallevo.sdk.utilities.DatabaseUtils;
import com.gallevo.sdk.utilities.Clock;
import com.gallevo.sdk.utilities.LogDispatcher;
import com.gallevo.sdk.utilities.ReflectionUtils;
import com.gallevo.sdk.utilities.GallevoLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SQLiteOpenHelper hooks onCreate, onUpgrade, onDowngrade and onOpen run inside
 * getWritableDatabase or getReadableDatabase. Schema work and statement compilation therefore
 * happen on first database access, which here is in the constructor.
 */
public final class DataStore extends SQLiteOpenHelper {

    @SuppressLint("StaticFieldLeak")
    private static DataStore instance;
    private Context context;
    public GisStore gisStore;
    public DebugDataStore debugDataStore;
    public SQLiteDatabase db;
    private String driverId;
    /**
     * Buffer of points not yet written. drainPendingPoints swaps the reference, so code must read
     * the field afresh rather than hold on to the list. Every use of the field is inside a
     * synchronized method of this store.
     */
    private List<DataPoint> pendingPoints = Collections.synchronizedList(new ArrayList<>());
    /**
     * Compiled INSERT per data-point class, rebuilt in onOpen. Lookup is by the exact runtime
     * class, so a point can only be written if its class is listed by DataTypeMapper.
     */
    private Map<Class<? extends DataPoint>, SQLiteStatement> insertStatements = null;
    /**
     * Sorting fields by name gives one fixed order shared by prepareInsertStatements, which writes
     * column names in it, and flushDataPoints, which binds values in it. The two must stay in step
     * or values land in the wrong columns.
     */
    private static Comparator<Field> compareMemberByName =
            new Comparator<Field>() {
                public int compare(Field lhs, Field rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            };
    public boolean storeGpsPoints = true;

    // Pending data points held in memory before a flush
    private static final int DATA_POINTS_BUFFER_LIMIT = 180;

    /**
     * May return null before getOrCreate has run or after clear.
     */
    public static DataStore getInstance() {
        return instance;
    }

    /**
     * Reuses the instance when the driver id matches. A different id logs an error and replaces
     * the instance with a store for the new id, which opens its own database file.
     */
    public static DataStore getOrCreate(Context context, String driverId) {
        if (instance == null) {
            instance = new DataStore(context, driverId);
        } else {
            String errorMsg =
                    "data store already created with different driver id. Old driverId: " +
                            instance.driverId + ", new driverId: " + driverId;
            if (!instance.driverId.equals(driverId)) {
                GallevoLog.error(errorMsg);
                instance = new DataStore(context, driverId);
            }
        }
        return instance;
    }

    /**
     * Unlike getOrCreate, this never creates or replaces a store. It returns the current instance,
     * which may be null, when no instance exists or its id matches; otherwise it logs and returns
     * null.
     */
    public static DataStore getIfMatching(String driverId) {
        if (instance == null || instance.driverId.equals(driverId)) {
            return instance;
        } else {
            String logMsg =
                    "data store already created with different driver id. Old driverId: " +
                            instance.driverId + ", new driverId: " + driverId;
            GallevoLog.debug(logMsg);
            return null;
        }
    }

    /**
     * Only drops the static reference and does not close the open database; closeStore does that.
     */
    public static void clear() {
        instance = null;
    }

    /**
     * Only the application context is kept, and it serves the helper, GisStore and broadcasts
     * alike.
     */
    public DataStore(Context context, String driverId) {
        super(context.getApplicationContext(), dbFileName(driverId), null,
                31);
        this.context = context.getApplicationContext();
        this.driverId = driverId;
        // Opening here runs onCreate or onUpgrade as needed and then onOpen. As a result db,
        // gisStore, debugDataStore and the insert statements are all set before the constructor
        // returns.
        getWritableDatabase();
    }

    /**
     * Synchronized so that closing cannot interleave with the synchronized flush, query and delete
     * steps, which lock the same monitor.
     */
    public synchronized void closeStore() {
        close();
    }

    /**
     * Example: id "abc" gives the file name "com.gallevo.sdk.db.abc". driverIdFromFileName
     * reverses this only for 12-character ids.
     */
    public static String dbFileName(String driverId) {
        return "com.gallevo.sdk.db." + driverId;
    }

    /**
     * Returns the id only for names of the form "com.gallevo.sdk.db." plus exactly 12 characters,
     * otherwise an empty string. For example, "com.gallevo.sdk.db.abcdefghijkl" gives
     * "abcdefghijkl", while a 13-character suffix gives "".
     */
    public static String driverIdFromFileName(String fileName) {
        String driverId = "";
        if (fileName.startsWith("com.gallevo.sdk.db.")) {
            driverId = fileName.substring("com.gallevo.sdk.db.".length());
            // a driver id is expected to be 12 characters long
            if (12 != driverId.length()) {
                driverId = "";
            }
        }
        return driverId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is created in its own try, so a class that fails to map does not stop the
        // remaining tables from being created; failures are only logged.
        for (Class<? extends DataPoint> element : DataTypeMapper.getDataPointClasses()) {
            try {
                String sqlString = buildCreateTableSql(element);
                db.execSQL(sqlString);
            } catch (Exception e) {
                GallevoLog.debug(Log.getStackTraceString(e));
            }
        }
        try {
            // The GIS and debug tables share one try, so if the GIS tables fail, the debug tables
            // are not attempted.
            GisStore.createTables(db);
            DebugDataStore.createTables(db);
        } catch (Exception e) {
            GallevoLog.debug(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // No case breaks before the last one, so execution starts at the case for oldVersion
            // and falls through every later case, applying each step in order up to version 31.
            // Example: a file at version 28 runs the steps for 28, 29 and 30. A version below 9
            // matches no case and gets no changes.
            switch(oldVersion) {
                case 9:
                    DatabaseUtils.addColumnIfNotExists(db, GPS.class.getSimpleName(), "course", "INTEGER");
                case 10:
                    GallevoLog.debug("Upgrading DB from 10 to 11");
                    db.execSQL(buildCreateTableSql(AccidentMotion.class));
                    String clientSnapshotName = ClientSnapshot.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, clientSnapshotName, "accidentMotionMaxSavedTimestamp", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, clientSnapshotName, "accidentMotionWatermark", "INTEGER");
                case 11:
                    DatabaseUtils.addColumnIfNotExists(db, Driver.class.getSimpleName(), "deviceInfo", "TEXT");
                case 12:
                    GallevoLog.debug("Upgrading DB from 12 to 13");
                    DatabaseUtils.addColumnIfNotExists(db, Motion.class.getSimpleName(), "proximity", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, AccidentMotion.class.getSimpleName(), "proximity", "INTEGER");
                case 13:
                    GallevoLog.debug("Upgrading DB from 13 to 14");
                    db.execSQL(buildCreateTableSql(RawAccelerometer.class));
                    db.execSQL(buildCreateTableSql(AccidentRawAccelerometer.class));
                    db.execSQL(buildCreateTableSql(RawGravity.class));
                    db.execSQL(buildCreateTableSql(AccidentRawGravity.class));

                    String nameOfClientSnapshotClass = ClientSnapshot.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "rawGravityWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "rawGravityMaxSavedTimestamp", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "accidentRawGravityWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "accidentRawGravityMaxSavedTimestamp", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "rawAccelerometerWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "rawAccelerometerMaxSavedTimestamp", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "accidentRawAccelerometerWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, nameOfClientSnapshotClass, "accidentRawAccelerometerMaxSavedTimestamp", "INTEGER");
                case 14:
                    GallevoLog.debug("Upgrading DB from 14 to 15");
                    DatabaseUtils.addColumnIfNotExists(db, Trip.class.getSimpleName(), "tripEndReason", "TEXT");
                    DatabaseUtils.addColumnIfNotExists(db, PartialTrip.class.getSimpleName(), "tripEndReason", "TEXT");
                case 15:
                    GallevoLog.debug("Upgrading DB from 15 to 16");
                    db.execSQL(buildCreateTableSql(SdkLog.class));
                    String clientSnapshotClsName = ClientSnapshot.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, clientSnapshotClsName, "sdkLogWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, clientSnapshotClsName, "sdkLogMaxSavedTimestamp", "INTEGER");
                case 16:
                    GallevoLog.debug("Upgrading DB from 16 to 17");
                    DatabaseUtils.addColumnIfNotExists(db, Trip.class.getSimpleName(), "maxSpeed", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, PartialTrip.class.getSimpleName(), "maxSpeed", "DOUBLE");
                case 17:
                    GallevoLog.debug("Upgrading DB from 17 to 18");
                    String eventSimpleClassName = Event.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, eventSimpleClassName, "severity", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, eventSimpleClassName, "eventDetectorId", "TEXT");
                    DatabaseUtils.addColumnIfNotExists(db, eventSimpleClassName, "latitudeStart", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, eventSimpleClassName, "longitudeStart", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, eventSimpleClassName, "latitudeEnd", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, eventSimpleClassName, "longitudeEnd", "DOUBLE");
                    db.execSQL(buildCreateTableSql(TripTrail.class));
                case 18:
                    GallevoLog.debug("Upgrading DB from 18 to 19");
                    String motionSimpleClassName = Motion.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionX", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionY", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionZ", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionW", "DOUBLE");
                    motionSimpleClassName = AccidentMotion.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionX", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionY", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionZ", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, motionSimpleClassName, "quaternionW", "DOUBLE");
                case 19:
                    GallevoLog.debug("Upgrading DB from 19 to 20");
                    String tripSimpleClassName = Trip.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, tripSimpleClassName, "isValid", "INTEGER");
                    String partialTripSimpleClassName = PartialTrip.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, partialTripSimpleClassName, "isValid", "INTEGER");
                case 20:
                    db.execSQL(buildCreateTableSql(SpeedBand.class));
                    db.execSQL(buildCreateTableSql(GPSDerivedFeature.class));
                    String clientSnapshotClsName1 = ClientSnapshot.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, clientSnapshotClsName1, "speedBandWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, clientSnapshotClsName1, "speedBandMaxSavedTimestamp", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, TripTrail.class.getSimpleName(), "isSpeedLimitPoint", "INTEGER");
                case 21:
                    GisStore.createTables(db);
                    String gpsSimpleClassName = GPS.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, gpsSimpleClassName, "estimatedSpeed", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, gpsSimpleClassName, "smoothedLatitude", "DOUBLE");
                    DatabaseUtils.addColumnIfNotExists(db, gpsSimpleClassName, "smoothedLongitude", "DOUBLE");
                case 22:
                    db.execSQL(buildCreateTableSql(TripFeedback.class));
                    db.execSQL(buildCreateTableSql(EventFeedback.class));
                    String className = ClientSnapshot.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, className, "tripFeedbackWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, className, "tripFeedbackMaxSavedTimestamp", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, className, "eventFeedbackWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, className, "eventFeedbackMaxSavedTimestamp", "INTEGER");
                    className = Trip.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, className, "tripTypeV2", "TEXT");
                    className = PartialTrip.class.getSimpleName();
                    DatabaseUtils.addColumnIfNotExists(db, className, "tripTypeV2", "TEXT");
                case 23:
                    db.execSQL(buildCreateTableSql(TripInsight.class));
                case 24:
                    GisStore.migrateTables(db);
                    // Both trip tables replace their integer autoStart column with a text
                    // tripStartReason column that holds the enum name.
                    addTripStartReason(db, Trip.class);
                    addTripStartReason(db, PartialTrip.class);
                case 25:
                    GisStore.migrateTables(db);
                case 26:
                    String tripSimpleName = Trip.class.getSimpleName();
                    String analyzedStr = TripState.ANALYZED.name();
                    DatabaseUtils.addColumnIfNotExists(db, tripSimpleName, "state", "TEXT");
                    // Every trip already stored is marked ANALYZED when the state column is added.
                    // PartialTrip rows get the column but are not updated.
                    db.execSQL("UPDATE " + tripSimpleName + " SET state = '" + analyzedStr + "'");
                    DatabaseUtils.addColumnIfNotExists(db, PartialTrip.class.getSimpleName(), "state", "TEXT");
                case 27:
                    DebugDataStore.createTables(db);
                case 28:
                    DatabaseUtils.addColumnIfNotExists(
                        db,
                        RecognizedActivity.class.getSimpleName(),
                        "generatedAtTimestamp",
                        "INTEGER");
                case 29:
                    DatabaseUtils.addColumnIfNotExists(db, Trip.class.getSimpleName(), "insurancePeriod", "TEXT");
                    DatabaseUtils.addColumnIfNotExists(db, PartialTrip.class.getSimpleName(), "insurancePeriod", "TEXT");
                case 30:
                    db.execSQL(buildCreateTableSql(InsurancePeriodEvent.class));
                    DatabaseUtils.addColumnIfNotExists(db, ClientSnapshot.class.getSimpleName(), "insurancePeriodEventWatermark", "INTEGER");
                    DatabaseUtils.addColumnIfNotExists(db, ClientSnapshot.class.getSimpleName(), "insurancePeriodEventMaxSavedTimestamp", "INTEGER");
                break;
                default:
                break;
            }
        } catch(Exception e) {
            // Any exception from any step lands here after the earlier steps have already run.
            // resetTables then rebuilds the data-point tables from the current classes, so all
            // rows stored in them are lost.
            GallevoLog.debug(Log.getStackTraceString(e));
            // a failed upgrade drops and recreates all tables
            resetTables(db);
        }
    }

    private static void addTripStartReason(SQLiteDatabase db, Class<? extends DataPoint> tripClass) {
        // Example: a row with autoStart 0 gets the Manual name and a row with 1 gets the Auto
        // name. Any other value, including NULL, matches no WHEN, and the CASE then yields NULL.
        String autoStartToEnumMapping =
                "CASE WHEN autoStart=0 THEN \"" + ZDRTripStartReason.Manual.name() +
                "\" WHEN autoStart=1 THEN \"" + ZDRTripStartReason.Auto.name() + "\" END";
        replaceColumn(db, tripClass, "autoStart", "tripStartReason", "TEXT",
                autoStartToEnumMapping);
    }

    /**
     * Rebuilds a table so that oldName is dropped and newName of newType is added, filled from
     * newValueExpression evaluated against the old table's rows. It returns without change if the
     * database is closed or newName already exists, so a second run leaves the table as it is.
     */
    private static void replaceColumn(SQLiteDatabase db, Class<? extends DataPoint> klass,
            String oldName, String newName, String newType, String newValueExpression) {
        String tableName = klass.getSimpleName();
        if (!db.isOpen()) {
            String errorMessage = "DB is not open. Cannot upgrade " + tableName + ": rename " +
                    oldName + " to " + newName;
            new IllegalStateException(errorMessage);
            GallevoLog.debug(errorMessage);
            return;
        }
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        StringBuilder columnNames = new StringBuilder();  // column A,B,...
        StringBuilder columnNamesAndTypes = new StringBuilder();
        columnNamesAndTypes.append("CREATE TABLE ");
        columnNamesAndTypes.append(tableName);
        columnNamesAndTypes.append(" (");
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // column 1 holds the name, column 2 the type
                String columnName = c.getString(1);
                if (newName.equals(columnName)) {
                    // renamed column already exists: nothing to do
                    return;
                }
                // the old column is left out; the new one takes its place
                if (!oldName.equals(columnName)) {
                    columnNames.append(columnName);
                    columnNames.append(',');
                    columnNamesAndTypes.append(columnName);
                    columnNamesAndTypes.append(' ');
                    columnNamesAndTypes.append(c.getString(2));  // fields type
                    columnNamesAndTypes.append(',');
                }
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        // The new column always goes last. Example: columns timestamp INTEGER, autoStart INTEGER
        // and speed DOUBLE, with old name autoStart and new tripStartReason TEXT, give CREATE
        // TABLE T (timestamp INTEGER,speed DOUBLE,tripStartReason TEXT);.
        columnNamesAndTypes.append(newName);
        columnNamesAndTypes.append(' ');
        columnNamesAndTypes.append(newType);  // fields type
        columnNamesAndTypes.append(");");

        // colNames ends with a comma, for example "timestamp,speed,". Appending newName or the
        // value expression therefore completes each column list without a stray separator.
        String colNames = columnNames.toString();
        // rename table
        String tmpTable = "tmp" + tableName;
        // Any existing table with the tmp name is dropped first so the rename cannot collide with
        // it.
        DatabaseUtils.dropTable(db, tmpTable);
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tmpTable);
        // create using the new table including renamed column
        db.execSQL(columnNamesAndTypes.toString());
        // copy the values only from the tmpTable to new table
        db.execSQL("INSERT INTO " + tableName + " (" + colNames + newName +
                ") SELECT " + colNames +
                newValueExpression + " AS " + newName + " FROM " + tmpTable);
        DatabaseUtils.dropTable(db, tmpTable);
    }

    /**
     * Drops the table of every data-point class and the grids table, each in its own try so one
     * failure does not stop the rest. It then recreates the schema through onCreate.
     */
    private void resetTables(SQLiteDatabase db) {
        for (Class<? extends DataPoint> cls : DataTypeMapper.getDataPointClasses()) {
            try {
                DatabaseUtils.dropTable(db, cls.getSimpleName());
            } catch (Exception e) {
                GallevoLog.debug(Log.getStackTraceString(e));
            }
        }
        try {
            DatabaseUtils.dropTable(db, "grids");
        } catch (Exception e) {
            GallevoLog.debug(Log.getStackTraceString(e));
        }
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        GallevoLog.debug("DB is now open for " + driverId);
        // The database handed in here is the one used by flushes and deletes; reads go through
        // getReadableDatabase instead.
        this.db = db;
        this.gisStore = new GisStore(db, context);
        this.debugDataStore = new DebugDataStore(db);
        // The map must be cleared here, and db assigned above, because prepareInsertStatements
        // does nothing while a map exists and it compiles against this.db.
        insertStatements = null;
        prepareInsertStatements();
    }

    public ArrayList<Event> getEvents(long startTimestamp, long endTimestamp) {
        // -1 asks for all matching rows; see queryDataPoints.
        return getDataPoints(Event.class, startTimestamp, endTimestamp, -1);
    }

    public ArrayList<GPS> getGpsPoints(long startTimestamp, long endTimestamp) {
        return getDataPoints(GPS.class, startTimestamp, endTimestamp, -1);
    }

    public ArrayList<GPS> getAccurateGps(long startTimestamp, long endTimestamp) {
        ArrayList<GPS> allGps = getGpsPoints(startTimestamp, endTimestamp);
        ArrayList<GPS> allAccurateGps = new ArrayList<>();
        for (GPS g : allGps) {
            // The bound is inclusive: a point with horizontalAccuracy 65 is kept and one with 66
            // is dropped.
            if (g.horizontalAccuracy <= 65) {
                allAccurateGps.add(g);
            }
        }
        return allAccurateGps;
    }

    public ArrayList<Trip> getTrips(long startTimestamp, long endTimestamp, int limit) {
        // Results are ascending, so limit caps the count of the earliest trips in the range; a
        // negative limit returns all of them.
        return getDataPoints(Trip.class, startTimestamp, endTimestamp, limit);
    }

    public void updateTripState(Trip trip) {
        // Rows are matched by timestamp only, so every Trip row with that timestamp gets the new
        // state. This runs without the store's lock and without flushing the buffer, so a trip
        // still pending in memory is not updated.
        getWritableDatabase().execSQL("UPDATE " + Trip.class.getSimpleName() + " SET state = '" +
                trip.state.name() + "' WHERE timestamp=" + trip.timestamp);
    }

    public synchronized ClientSnapshot getClientSnapshot() {
        // The range from 0 to now covers every snapshot not dated in the future, and in ascending
        // order the newest snapshot comes last.
        ArrayList<ClientSnapshot> allData =
                getDataPoints(ClientSnapshot.class, 0, Clock.getTimestamp(), -1);
        ClientSnapshot snapshot = null;
        if (allData.size() == 0) {
            snapshot = new ClientSnapshot();
            snapshot.timestamp = Clock.getTimestamp();

            // The forced flush writes the new snapshot at once, so a later call finds it in the
            // table instead of creating another.
            addDataPoint(snapshot);
            flushIfNeeded(true);
        } else {
            snapshot = allData.get(allData.size() - 1);
        }

        return snapshot;
    }

    /**
     * Flushes when forced or when more than 180 points wait. Example: adding the 181st point
     * triggers a flush of all 181, while forcing with an empty buffer does nothing.
     */
    public synchronized void flushIfNeeded(boolean force) {
            if (!pendingPoints.isEmpty() &&
                    (force || pendingPoints.size() > DATA_POINTS_BUFFER_LIMIT)) {
                // The buffer is swapped before writing, so the points leave the buffer even if the
                // write then fails.
                List<DataPoint> pointsToFlush = drainPendingPoints();
                flushDataPoints(pointsToFlush);
            }
        }

    @VisibleForTesting
    public synchronized void addDataPoint(DataPoint dp) {
            pendingPoints.add(dp);
            flushIfNeeded(false);
        }

    /**
     * Hands back the current list and installs a fresh one; the caller then owns the old list.
     */
    private synchronized List<DataPoint> drainPendingPoints() {
            List<DataPoint> oldPoints = pendingPoints;
            pendingPoints = Collections.synchronizedList(new ArrayList<>());
            return oldPoints;
        }

    /**
     * All points go in one transaction. If any insert or field read throws, nothing from this
     * batch is committed, the error is logged and sent through LogDispatcher, and the points are
     * not re-queued.
     */
    private synchronized <T extends DataPoint> void flushDataPoints(List<T> dataPoints) {
            if (dataPoints.size() == 0) {
                return;
            }

            if (!db.isOpen()) {
                new IllegalStateException("DB is not open. Data is dropped.");;
                GallevoLog.debug("DB is not open. flushDataPoints drops data.");
            }

            try {
                try {
                    db.beginTransaction();
                    new StringBuilder("Flushing points: ").append(driverId);
                    for (T dp: dataPoints) {
                        Class<?> dpClass = dp.getClass();
                        SQLiteStatement statement = insertStatements.get(dpClass);
                        // Fields are sorted the same way as in prepareInsertStatements, so the
                        // n-th sorted field binds to the n-th ? in the compiled INSERT.
                        Field[] members = ReflectionUtils.getSerializableFields(dpClass);
                        Arrays.sort(members, compareMemberByName);
                        int statementObjNum = 0;
                        for (Field member : members) {
                            statementObjNum++;   // bind method index starts from 1
                            member.setAccessible(true);
                            Class<?> memberClass = member.getType();
                            // A null reference binds NULL whatever its type. This check comes
                            // first, so the String and enum branches never see null.
                            if (member.get(dp) == null) {
                                statement.bindNull(statementObjNum);
                            } else if (String.class.isAssignableFrom(memberClass)) {
                                statement.bindString(statementObjNum, (String) member.get(dp));
                            } else if (memberClass == int.class) {
                                statement.bindLong(statementObjNum, member.getInt(dp));
                            } else if (memberClass == long.class) {
                                statement.bindLong(statementObjNum, member.getLong(dp));
                            } else if (memberClass == boolean.class) {
                                // Booleans are stored as 1 or 0 and read back in fillFields as
                                // true for any nonzero value.
                                long value = member.getBoolean(dp) ? 1 : 0;
                                statement.bindLong(statementObjNum, value);
                            } else if (memberClass == double.class) {
                                statement.bindDouble(statementObjNum, member.getDouble(dp));
                            } else if (memberClass == float.class) {
                                // Floats widen to double here, and fillFields reads them back with
                                // getFloat.
                                statement.bindDouble(statementObjNum, member.getFloat(dp));
                            } else if (memberClass.isEnum()) {
                                // Enums are stored by name and restored with Enum.valueOf, so
                                // renaming an enum constant makes older rows fail to load.
                                statement.bindString(statementObjNum, ((Enum) member.get(dp)).name());
                            }

                        }
                        // A field type not matched above leaves its parameter unbound, which
                        // SQLite inserts as NULL. clearBindings then resets every parameter so
                        // that no value carries into the next row.
                        statement.executeInsert();
                        statement.clearBindings();
                    }
                    // Reached only when every row has been inserted; without this call,
                    // endTransaction rolls the whole batch back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                GallevoLog.debug(android.util.Log.getStackTraceString(e));
                LogDispatcher.dispatchLog(SdkLog.newSdkLog(SdkLog.LogLevel.ERROR, e.getMessage(),
                                this.getClass().getSimpleName(), "flushDataPoints"));
            }
        }

    /**
     * Sends the point as a Parcelable under DATA_POINT_EXTRA_KEY to in-process receivers through
     * LocalBroadcaster; nothing is stored.
     */
    public <T extends DataPoint> void broadcastDataPoint(T dp, String action) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("DATA_POINT_EXTRA_KEY", dp);
        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent(action).putExtras(bundle));
    }

    /**
     * Always ascending by timestamp; see queryDataPoints for range, limit and flushing.
     */
    public synchronized <T extends DataPoint> ArrayList<T> getDataPoints(Class<T> klass, long startTimestamp,
                                                                 long endTimestamp, int limit) {
        return queryDataPoints(klass, startTimestamp, endTimestamp, limit, SortOrder.ASCENDING);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table in the file is listed from sqlite_master and dropped before onCreate
        // rebuilds the current schema, so a downgrade discards all stored data.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String> tables = new ArrayList<String>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    @NonNull
    public synchronized <T extends DataPoint> ArrayList<T> queryDataPoints(Class<T> klass,
                                                                           long startTimestamp,
                                                                           long endTimestamp,
                                                                           int limit,
                                                                           int sortOrder) {
        // Buffered points are written first so a query sees everything added so far, not only what
        // earlier flushes stored.
        if (!pendingPoints.isEmpty()) {
            flushIfNeeded(true);
        }

        SQLiteDatabase readableDb = getReadableDatabase();
        if (!readableDb.isOpen()) {
            new IllegalStateException("DB is not open. GetDataPoints fails");
            GallevoLog.debug("DB is not open. GetDataPoints returns.");
            return new ArrayList<T>(0);
        }

        // BETWEEN is inclusive at both ends. A negative limit means no LIMIT clause, and any
        // sortOrder other than ASCENDING sorts descending. Example: start 100, end 200, limit 5
        // and DESCENDING give the five newest rows with timestamps from 100 to 200.
        Cursor cursor = readableDb.query(klass.getSimpleName(), null, " timestamp BETWEEN "
                        + startTimestamp + " AND " + endTimestamp + " ", null, null, null,
                sortOrder == SortOrder.ASCENDING ? " timestamp ASC " : " timestamp DESC ",
                limit < 0 ? null : String.valueOf(limit));

        ArrayList<T> dataPoints = readDataPoints(klass, cursor);
        cursor.close();

        return dataPoints;
    }

    /**
     * The result follows the cursor's order. On any reflection or cursor error, the points read so
     * far are returned and the error is logged, so the list may be partial.
     */
    private <T extends DataPoint> ArrayList<T> readDataPoints(Class<T> klass, Cursor cursor) {
        ArrayList<T> datapoints = new ArrayList<T>();
        Class<? extends DataPointFactory> builderKlass = null;
        try {

            Field[] members;
            try {
                // getDeclaredMethod only sees a method declared on klass itself, and invoke with
                // null needs it to be static. When the method is present, each row fills the
                // fields of the builder class it returns and the point comes from create().
                // Without it, klass needs a no-argument constructor.
                Method getBuilderClass = klass.getDeclaredMethod("getBuilderClass");
                Class<? extends DataPointFactory> tmpBuilderKlass = (Class<? extends DataPointFactory>) getBuilderClass.invoke(null);
                members = ReflectionUtils.getSerializableFields(tmpBuilderKlass);

                // points are built through the builder class from here on
                builderKlass = tmpBuilderKlass;
            } catch (NoSuchMethodException e) {
                members = ReflectionUtils.getSerializableFields(klass);
            }

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                if (builderKlass == null) {
                    T dp = klass.newInstance();
                    fillFields(cursor, members, dp);
                    datapoints.add(dp);
                } else {
                    DataPointFactory factory = builderKlass.newInstance();
                    fillFields(cursor, members, factory);
                    DataPoint dp = factory.create();
                    datapoints.add((T) dp);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            GallevoLog.debug(Log.getStackTraceString(e));
            LogDispatcher
                    .dispatchLog(SdkLog.newSdkLog(SdkLog.LogLevel.ERROR, e.getMessage(),
                            this.getClass().getSimpleName(), "getDataPointListFromCursor"));
        }
        return datapoints;
    }

    /**
     * Sets each field from the column of the same name. Fields of other types are skipped and keep
     * whatever value the new instance gave them.
     */
    private static void fillFields(final Cursor cursor, final Field[] members, final Object dp)
            throws IllegalAccessException {
        for (Field member : members) {
            Object value = null;
            Class<?> memberClass = member.getType();
            String memberName = member.getName();
            if (String.class.isAssignableFrom(memberClass)) {
                value = cursor.getString(cursor.getColumnIndex(memberName));
            } else if (memberClass == int.class) {
                value = cursor.getInt(cursor.getColumnIndex(memberName));
            } else if (memberClass == long.class) {
                value = cursor.getLong(cursor.getColumnIndex(memberName));
            } else if (memberClass == boolean.class) {
                // Any nonzero integer reads as true.
                value = cursor.getInt(cursor.getColumnIndex(memberName)) != 0;
            } else if (memberClass == double.class) {
                value = cursor.getDouble(cursor.getColumnIndex(memberName));
            } else if (memberClass == float.class) {
                value = cursor.getFloat(cursor.getColumnIndex(memberName));
            } else if (memberClass.isEnum()) {
                String strValue = cursor.getString(cursor.getColumnIndex(memberName));
                // A NULL column leaves an enum field null. A name with no matching constant makes
                // valueOf throw, which readDataPoints catches.
                if (strValue == null) {
                    value = null;
                } else {
                    value = Enum.valueOf((Class<Enum>) member.getType(), strValue);
                }
            } else {
                continue;
            }
            member.set(dp, value);
        }
    }

    /**
     * Deletes in passes: each pass removes rows whose timestamp is among the first limit
     * timestamps in range, repeating until a pass deletes nothing. Example: limit 100 with 250
     * rows in range deletes 100, 100, 50, then 0, and stops. A negative limit removes everything
     * in one pass followed by an empty pass; a limit of 0 deletes nothing.
     */
    public void deleteDataPoints(Class<?> klass, long startTimestamp, long endTimestamp,
                                 int limit) {
        // Uses the connection set in onOpen rather than getWritableDatabase.
        final SQLiteDatabase database = this.db;

        String tableName = klass.getSimpleName();
        String deleteRowsStmt =
                String.format(Locale.US,
                        "DELETE FROM %s WHERE timestamp IN (SELECT timestamp FROM %s " +
                                "where timestamp between %d AND %d ORDER BY timestamp %s)",
                        tableName, tableName, startTimestamp, endTimestamp,
                        (limit >= 0) ? ("LIMIT " + limit) : "");
        String countRowsStmt = "SELECT changes() AS affected_row_count";

        long affectedRowCount = 0;
        do {
            // The lock is held for one pass only, so flushes and queries can run between passes.
            synchronized (DataStore.this) {
                try {
                    // delete and count the deleted rows in one transaction
                    database.beginTransaction();
                    try {
                        database.execSQL(deleteRowsStmt);
                        // changes() reports the rows changed by the most recent statement on this
                        // connection, so it must run right after the DELETE, inside the same
                        // transaction.
                        Cursor cursor = database.rawQuery(countRowsStmt, null);
                        cursor.moveToFirst();
                        affectedRowCount =
                                cursor.getLong(cursor.getColumnIndex("affected_row_count"));
                        cursor.close();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } catch (SQLException e) {
                    LogDispatcher
                            .dispatchLog(SdkLog.newSdkLog(SdkLog.LogLevel.ERROR, e.getMessage(),
                                    this.getClass().getSimpleName(), "deleteDataPoints"));
                    // A failed pass ends the loop, and rows deleted by earlier passes stay
                    // deleted.
                    break;
                }
            }

            if (affectedRowCount != 0) {
                GallevoLog.debug("Number of rows deleted from " + tableName + ":" +
                        affectedRowCount);
            }
        } while (affectedRowCount > 0);
    }

    /**
     * Columns follow the field order that ReflectionUtils returns, unsorted; inserts name each
     * column, so this order does not matter. Example: fields timestamp (long), name (String) and
     * ok (boolean) give CREATE TABLE X (timestamp INTEGER, name TEXT, ok INTEGER);. A field of any
     * other type gets its name with no declared type after it.
     */
    private static String buildCreateTableSql(Class<? extends DataPoint> klass) {
        Field[] members = ReflectionUtils.getSerializableFields(klass);

        StringBuilder sqlBuilder = new StringBuilder(256);
        String className = klass.getSimpleName();
        sqlBuilder.append("CREATE TABLE ").append(className).append(" (");
        boolean isFirst = true;
        for (Field member : members) {
            if (!isFirst) {
                sqlBuilder.append(", ");
            }
            Class<?> memberClass = member.getType();
            sqlBuilder.append(member.getName()).append(' ');
            if (String.class.isAssignableFrom(memberClass)) {
                sqlBuilder.append("TEXT");
            } else if (memberClass == int.class || memberClass == long.class ||
                    memberClass == boolean.class) {
                sqlBuilder.append("INTEGER");
            } else if (memberClass == double.class || memberClass == float.class) {
                sqlBuilder.append("DOUBLE");
            } else if (memberClass.isEnum()) {
                sqlBuilder.append("TEXT");
            } else {
                GallevoLog.debug("Unknown field type found in Class " + klass.getName());
            }
            isFirst = false;
        }
        sqlBuilder.append(");");
        return sqlBuilder.toString();
    }

    /**
     * Statements are compiled against the database handed to onOpen, and reused for every flush
     * until the next open, which compiles them again.
     */
    private void prepareInsertStatements() {
        // Example: a class with fields timestamp and speed yields INSERT INTO Name(speed,
        // timestamp) VALUES (?, ?);, with the columns in sorted order and one placeholder per
        // field.
        if (insertStatements == null) {
            insertStatements = new HashMap<Class<? extends DataPoint>, SQLiteStatement>();
            ArrayList<Class<? extends DataPoint>> dataPointClasses = DataTypeMapper.getDataPointClasses();
            StringBuilder sqlBuilder = new StringBuilder(160);
            StringBuilder subStmt = new StringBuilder(80);
            for (Class<? extends DataPoint> klass : dataPointClasses) {
                Field[] members = ReflectionUtils.getSerializableFields(klass);
                Arrays.sort(members, compareMemberByName);
                sqlBuilder.setLength(0);
                subStmt.setLength(0);
                String klassName = klass.getSimpleName();
                sqlBuilder.append("INSERT INTO ").append(klassName).append("(");
                subStmt.append(" VALUES (");
                boolean isFirst = true;
                for (Field member : members) {
                    if (!isFirst) {
                        sqlBuilder.append(", ");
                        subStmt.append(", ");
                    }
                    sqlBuilder.append(member.getName());
                    subStmt.append("?");
                    isFirst = false;
                }
                sqlBuilder.append(")");
                subStmt.append(");");
                sqlBuilder.append(subStmt.toString());
                SQLiteStatement statement = db.compileStatement(sqlBuilder.toString());
                insertStatements.put(klass, statement);
            }
        }
    }

    /**
     * Values for the sortOrder argument of queryDataPoints. Only ASCENDING is tested there, so
     * every other int sorts descending.
     */
    public static final class SortOrder {
        public static final int ASCENDING = 1;
        public static final int DESCENDING = 2;
    }
}
