/*
 * Uploads a batch of photo Uris for one load id, one photo at a time, from a started foreground
 * service, and reports progress through local broadcasts and an ongoing notification.
 * startPhotoUpload packs the list and load id into an Intent, and onStartCommand passes it to
 * handleStartPhotoUploads, which uploads the first Uri. Each success callback drops the finished
 * Uri and uploads the new head of the list, or calls completeBOLUpload once the list is empty.
 * Each failure callback retries the same Uri until its retries run out. The callbacks share the
 * list, the current Uri, the counters and the attempt count as fields, and a new start overwrites
 * all of them.
 */
package proj.dray.com.dray.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;

import org.json.JSONObject;

import proj.dray.com.dray.util.DrayNotificationsManager;
import proj.dray.com.dray.util.NetworkRequestManager;

public class PhotoUploadService extends Service {
  private static final String PHOTO_UPLOAD_URIS = "photo_upload_uris";
  private static final String PHOTO_UPLOAD_LOAD_ID = "load_id";

  /**
   * Action of every progress Intent this service sends through LocalBroadcastManager, so receivers
   * register for this action.
   */
  public static final String PHOTO_UPLOAD_BROADCAST_SERVICE = "photo_upload_broadcast_service";

  /**
   * Progress is the 1-based number of the photo in flight and max is the batch size; the second of
   * five photos is broadcast as 2 and 5.
   */
  public static final String PHOTO_UPLOAD_BROADCAST_SERVICE_PROGRESS_KEY =
      "photo_upload_broadcast_service_progress_key";
  public static final String PHOTO_UPLOAD_BROADCAST_SERVICE_MAX_KEY =
      "photo_upload_broadcast_service_max_key";
  /**
   * Set to true only in the broadcast sent after completeBOLUpload succeeds; every other broadcast
   * carries false.
   */
  public static final String PHOTO_UPLOAD_BROADCAST_SERVICE_FINISHED_KEY =
      "photo_upload_broadcast_service_finished_key";
  /**
   * Added, with true, only when a photo's retries run out or completion fails; other broadcasts
   * leave it out.
   */
  public static final String PHOTO_UPLOAD_BROADCAST_SERVICE_FAILED_KEY =
      "photo_upload_broadcast_service_failed_key";

  private NetworkRequestManager mRequestManager;
  private ArrayList<Uri> mPhotoUris;
  private String mLoadId;
  private DrayNotificationsManager mNotificationsManager;

  private Uri mCurrentlyUploadingUri;
  private int mTotalUploads;
  /**
   * 1-based position of mCurrentlyUploadingUri in the original batch, which is not its index in
   * the shrinking list.
   */
  private int mCurrentlyUploadingNum;
  /**
   * Retries used for the current Uri only; a success resets it to zero.
   */
  private int mUploadAttempts;

  /**
   * Start a photo upload with a list of photo Uris with a load id.
   */
  public static void startPhotoUpload(Context context,
      ArrayList<Uri> photoUris, String loadId){
    // Uri is Parcelable, so the list travels as a parcelable ArrayList extra and is read back with
    // getParcelableArrayListExtra.
    Intent intent = new Intent(context, PhotoUploadService.class);

    intent.putExtra(PHOTO_UPLOAD_URIS, photoUris);
    intent.putExtra(PHOTO_UPLOAD_LOAD_ID, loadId);
    context.startService(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mRequestManager = new NetworkRequestManager(this);
    mNotificationsManager = new DrayNotificationsManager(this);
    mUploadAttempts = 0;
    mCurrentlyUploadingNum = 0;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound, so binding is refused.
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null){
      handleStartPhotoUploads(intent);
    }

    // START_STICKY asks the system to recreate the service after it is killed, and such a restart
    // can deliver a null Intent, which the check above skips.
    return START_STICKY;
  }

  public void handleStartPhotoUploads(Intent intent){
    // An Intent without the Uri extra is ignored and the service keeps running.
    if(intent != null && intent.hasExtra(PHOTO_UPLOAD_URIS)){
      mPhotoUris = intent.getParcelableArrayListExtra(PHOTO_UPLOAD_URIS);
      mTotalUploads = mPhotoUris.size();
      mLoadId = intent.getStringExtra(PHOTO_UPLOAD_LOAD_ID);

      // An empty list or a missing or empty load id stops the service before any upload or
      // foreground notification.
      if(mPhotoUris == null || mPhotoUris.size() == 0 || mLoadId == null || mLoadId.isEmpty()){
        stopSelf();
      }else {
        // Uploads always work on the head of the list, because the success listener removes each
        // finished Uri from it.
        mCurrentlyUploadingUri = mPhotoUris.get(0);
        mCurrentlyUploadingNum = 1;

        LocalBroadcastManager.getInstance(this).sendBroadcast(
            createPhotoUploadUpdateIntent(mCurrentlyUploadingNum, mTotalUploads, false));
        startForeground(DrayNotificationsManager.NOTIF_ID_ONGOING_PHOTO_UPLOAD, mNotificationsManager
            .getForegroundPhotoUploadServiceNotification(mCurrentlyUploadingNum, mTotalUploads));

        // Only the Uri's path is sent with the load id; the result arrives in exactly one of the
        // two listeners.
        mRequestManager.uploadBOL(mCurrentlyUploadingUri.getPath(), mLoadId, new uploadBOLListener(),
            new uploadBOLErrorListener());
      }
    }
  }

  private Intent createPhotoUploadUpdateIntent(int progress, int max, boolean finished){
    Intent photoUploadIntent = new Intent(PHOTO_UPLOAD_BROADCAST_SERVICE);
    photoUploadIntent.putExtra(PHOTO_UPLOAD_BROADCAST_SERVICE_PROGRESS_KEY, progress);
    photoUploadIntent.putExtra(PHOTO_UPLOAD_BROADCAST_SERVICE_MAX_KEY, max);
    photoUploadIntent.putExtra(PHOTO_UPLOAD_BROADCAST_SERVICE_FINISHED_KEY, finished);

    return photoUploadIntent;
  }

  private class uploadBOLListener implements Response.Listener<JSONObject>{
    @Override public void onResponse(JSONObject response) {
      // Removing the finished Uri makes the head of the list the next photo to upload, which gets
      // retries of its own.
      mPhotoUris.remove(mCurrentlyUploadingUri);
      mUploadAttempts = 0;

      // With three photos, the first success leaves two in the list and the counter goes from 1 to
      // 2 before the next upload starts.
      if(mPhotoUris.size() != 0){
        mCurrentlyUploadingUri = mPhotoUris.get(0);
        mCurrentlyUploadingNum++;

        LocalBroadcastManager.getInstance(PhotoUploadService.this).sendBroadcast(
            createPhotoUploadUpdateIntent(mCurrentlyUploadingNum, mTotalUploads, false));
        mNotificationsManager.updateOngoingPhotoUploadNotification(mCurrentlyUploadingNum,
            mTotalUploads);
        mRequestManager.uploadBOL(mCurrentlyUploadingUri.getPath(), mLoadId, new uploadBOLListener(),
            new uploadBOLErrorListener());
      }else {
        // The list is empty, so the last photo is done; progress stays at N of N while
        // completeBOLUpload runs for the load id.
        LocalBroadcastManager.getInstance(PhotoUploadService.this).sendBroadcast(
            createPhotoUploadUpdateIntent(mCurrentlyUploadingNum, mTotalUploads, false));
        mNotificationsManager.updateOngoingPhotoUploadNotification(mCurrentlyUploadingNum,
            mTotalUploads);
        mRequestManager.completeBOLUpload(mLoadId, new completeBOLUploadListener(),
            new completeBOLUploadErrorListener());
      }
    }
  }

  private class completeBOLUploadListener implements Response.Listener<JSONObject>{

    @Override public void onResponse(JSONObject response) {
      LocalBroadcastManager.getInstance(PhotoUploadService.this).sendBroadcast(
          createPhotoUploadUpdateIntent(mCurrentlyUploadingNum, mTotalUploads, true));

      // The ongoing notification is replaced by the completion notification before the service
      // stops.
      mNotificationsManager.cancelOngoingPhotoUploadReminder();
      mNotificationsManager.showPhotoUploadCompleteNotification();

      // The batch is over, so the service and its notification go.
      stopForeground(true);
      stopSelf();
    }
  }

  private class uploadBOLErrorListener implements Response.ErrorListener{

    @Override public void onErrorResponse(VolleyError error) {
      error.printStackTrace();

      // Each photo gets three retries. Once they are used up, a failure ends the batch and is
      // broadcast as failed.
      if(mUploadAttempts < 3){
        mUploadAttempts++;
        mRequestManager.uploadBOL(mCurrentlyUploadingUri.getPath(), mLoadId, new uploadBOLListener(),
            new uploadBOLErrorListener());
      }else {
        // The progress number still points at the photo that failed, so receivers can tell which
        // one it was.
        LocalBroadcastManager.getInstance(PhotoUploadService.this).sendBroadcast(
            createPhotoUploadUpdateIntent(mCurrentlyUploadingNum, mTotalUploads, false)
                .putExtra(PHOTO_UPLOAD_BROADCAST_SERVICE_FAILED_KEY, true));
        mNotificationsManager.cancelOngoingPhotoUploadReminder();
        stopForeground(true);
        stopSelf();
      }
    }
  }

  private class completeBOLUploadErrorListener implements Response.ErrorListener{

    @Override public void onErrorResponse(VolleyError error) {
      error.printStackTrace();

      // The load is not completed, so the batch is reported failed, not finished.
      LocalBroadcastManager.getInstance(PhotoUploadService.this).sendBroadcast(
          createPhotoUploadUpdateIntent(mCurrentlyUploadingNum, mTotalUploads, false)
              .putExtra(PHOTO_UPLOAD_BROADCAST_SERVICE_FAILED_KEY, true));
      mNotificationsManager.cancelOngoingPhotoUploadReminder();
      stopForeground(true);
      stopSelf();
    }
  }
}
