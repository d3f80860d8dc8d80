/*
 * Constants naming the loadaction table and its columns: load id, action type, timestamp,
 * signature file path, latitude and longitude.
 */
package proj.dray.com.dray.models;

import android.provider.BaseColumns;

public class StoredLoadAction {

    /**
     * Abstract and holding only constants, so it is never instantiated; BaseColumns supplies the
     * _ID column name.
     */
    public static abstract class LoadActionEntry implements BaseColumns {
        public static final String TABLE_NAME = "loadaction";
        public static final String COLUMN_NAME_LOAD_ACTION_LOAD_ID = "loadid";
        public static final String COLUMN_NAME_LOAD_ACTION_TYPE = "type";
        public static final String COLUMN_NAME_LOAD_ACTION_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_LOAD_ACTION_SIGNATURE_FILE_PATH = "signaturefilepath";
        public static final String COLUMN_NAME_LOAD_ACTION_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LOAD_ACTION_LONGITUDE = "longitude";
    }

}
