/*
 * Defines and creates the local SQLite schema of three tables, location, loadaction and bol, each
 * with an integer _id key and text columns for timestamps, coordinates, file paths and load ids.
 * SQLiteOpenHelper opens the file named by DATABASE_NAME on the first getReadableDatabase or
 * getWritableDatabase call, and runs onCreate only if that file does not exist yet.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DrayDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Dray.db";

    /**
     * Every non-key column has TEXT affinity, so coordinates and timestamps are stored and
     * compared as strings.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * _id INTEGER PRIMARY KEY aliases the rowid, so an insert without an _id gets the next row
     * number. The name _id is also the key column CursorAdapter requires.
     */
    private static final String SQL_CREATE_LOCATION_ENTRIES =
            "CREATE TABLE " + "location" + " (" +
                    "_id" + " INTEGER PRIMARY KEY," +
                    "timestamp" + TEXT_TYPE +
                    COMMA_SEP + "latitude" + TEXT_TYPE +
                    COMMA_SEP + "longitude" + TEXT_TYPE + " )";

    private static final String SQL_CREATE_LOAD_ACTION_ENTRIES =
            "CREATE TABLE " + "loadaction" + " (" +
                    "_id" + " INTEGER PRIMARY KEY," +
                    "loadid" + TEXT_TYPE +
                    COMMA_SEP + "signaturefilepath" + TEXT_TYPE +
                    COMMA_SEP + "latitude" + TEXT_TYPE +
                    COMMA_SEP + "longitude" + TEXT_TYPE +
                    COMMA_SEP + "type" + TEXT_TYPE +
                    COMMA_SEP + "timestamp" + TEXT_TYPE + " )";

    private static final String SQL_CREATE_BOL_ENTRIES =
            "CREATE TABLE " + "bol" + " (" +
                    "_id" + " INTEGER PRIMARY KEY," +
                    "bolfilepath" + TEXT_TYPE +
                    COMMA_SEP + "timestamp" + TEXT_TYPE +
                    COMMA_SEP + "bolloadid" + TEXT_TYPE + " )";

    private static final String SQL_DELETE_LOCATION_ENTRIES =
            "DROP TABLE IF EXISTS " + "location";

    private static final String SQL_DELETE_LOAD_ACTION_ENTRIES =
            "DROP TABLE IF EXISTS " + "location";

    private static final String SQL_DELETE_BOL_ENTRIES =
            "DROP TABLE IF EXISTS " + "bol";

    public DrayDbHelper(Context context) {
        // A null cursor factory selects the default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once per new database file, inside the helper's transaction, so if any statement
        // fails none of the tables are kept.
        db.execSQL(SQL_CREATE_LOCATION_ENTRIES);
        db.execSQL(SQL_CREATE_LOAD_ACTION_ENTRIES);
        db.execSQL(SQL_CREATE_BOL_ENTRIES);
    }
    /**
     * Called only when DATABASE_VERSION exceeds the version stored in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
