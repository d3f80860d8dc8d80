/*
 * Names the database table bol and its load id, file path and timestamp columns.
 */
package proj.dray.com.dray.models;

import android.provider.BaseColumns;

public class StoredBOL {
    /**
     * Extending BaseColumns adds the standard _ID and _COUNT column names.
     */
    public static abstract class BOLEntry implements BaseColumns {
        public static final String TABLE_NAME = "bol";
        public static final String COLUMN_NAME_BOL_LOAD_ID = "bolloadid";
        public static final String COLUMN_NAME_BOL_FILE_PATH = "bolfilepath";
        public static final String COLUMN_NAME_BOL_TIMESTAMP = "timestamp";
    }
}
