package proj.dray.com.dray.util;

public class DrayConstants {

    public static final String DEBUG_TAG = "DrayDebug";
    public static final String USER_PROF_PIC_FILE_NAME = "profile_pic";

    // Used to minimize the size of a Bitmap
    public static final int BITMAP_DOWNSIZE = 3;
    /**
     * Divide a distance in meters by this to get miles; for example, 3218.68 m is 2 miles.
     */
    public static final double METERS_PER_MILE = 1609.34;
    public static final int DISTANCE_FROM_LOAD_ACTION = 8045;
}
