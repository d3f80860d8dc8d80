/*
 * Reacts to connectivity broadcasts while a user is logged in. When the device goes from offline
 * to online, it starts the three queued uploads: load actions, locations and BOL documents. It
 * then stores the current state under "is_online" in the "general" preferences. The previous state
 * is kept in a static flag, so it lasts only as long as the process.
 */
package proj.dray.com.dray.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import proj.dray.com.dray.services.OfflineDataUploadService;
import proj.dray.com.dray.util.DrayUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * False at process start, so the first online broadcast after launch also starts the uploads.
     */
    private static boolean sPreviouslyConnected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DrayUtils.isLoggedIn(context)) {
            boolean isConnected = DrayUtils.isOnline(context);
            // Only the offline-to-online edge starts uploads; a second online broadcast while
            // already connected only rewrites the preference.
            if (!sPreviouslyConnected && isConnected) {
                /*
                 * Launch offline uploads when connectivity is restored
                 */
                OfflineDataUploadService.startOfflineLoadActionUpload(context);
                OfflineDataUploadService.startOfflineLocationUpload(context);
                OfflineDataUploadService.startOfflineBOLUpload(context);
            }
            sPreviouslyConnected = isConnected;

            SharedPreferences prefs = context.getSharedPreferences("general", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("is_online", isConnected);
            editor.apply();
        }
    }
}
