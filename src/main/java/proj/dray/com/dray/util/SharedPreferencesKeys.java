/*
 * Holds string constants for preference storage: three that name separate preference stores, and
 * keys whose prefixes (GENERAL_, USER_, SIGNUP_) match the store they belong with.
 */
package proj.dray.com.dray.util;

public class SharedPreferencesKeys {

    /**
     * These three values are store names; every constant below them is a key within one of those
     * stores.
     */
    public static final String GENERAL_KEY = "general";
    public static final String USER_PREFS_KEY = "user_prefs";
    public static final String SIGNUP_KEY = "signup";

    public static final String GENERAL_AUTH_TOKEN = "auth_token";
    public static final String GENERAL_DRIVER_ID = "driver_id";
    /**
     * The cached position is kept under two separate keys, one per coordinate, so both must be
     * written and read together.
     */
    public static final String GENERAL_CACHED_LATITUDE = "cached_latitude";
    public static final String GENERAL_CACHED_LONGITUDE = "cached_longitude";
    public static final String GENERAL_IS_ONLINE = "is_online";
    public static final String GENERAL_HAS_OFFER = "has_offer";
    public static final String GENERAL_CACHED_LOAD = "cached_load";
    public static final String GENERAL_HAS_CURRENT_LOAD = "has_current_load";
    public static final String GENERAL_DRIVER_INFO = "driver_info";
    public static final String GENERAL_GCM_TOKEN = "gcm_token";

    public static final String USER_IS_FIRST_LOG_IN = "user_first_log_in";

    public static final String SIGNUP_IS_EMAIL_AUTH = "is_email_auth";
}
