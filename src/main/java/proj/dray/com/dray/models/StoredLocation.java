/*
 * Names the location table and its latitude, longitude and timestamp columns, plus the _ID column
 * inherited through BaseColumns.
 */
package proj.dray.com.dray.models;

import android.provider.BaseColumns;

public class StoredLocation {
    public StoredLocation() {
    }

    public static abstract class LocationEntry implements BaseColumns {
        public static final String TABLE_NAME = "location";
        public static final String COLUMN_NAME_LOCATION_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LOCATION_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_LOCATION_TIMESTAMP = "timestamp";
    }
}
