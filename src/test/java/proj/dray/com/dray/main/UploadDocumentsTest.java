/*
 * Robolectric tests drive document upload from the stops-completed screen through
 * UploadPhotosActivity, the camera, a gallery pick and ImagePreviewActivity into
 * PhotoUploadService, then check the fake server, the captured broadcasts and the posted
 * notifications. openUploadPhotos, addPhoto and startedForResult move through the screens and hand
 * each started intent on to the next step. startBatch skips the screens and starts the service
 * directly with empty temp files. runService registers a receiver that fills mBroadcasts before it
 * creates the service, so every broadcast of a run is captured for lastBroadcast and the
 * assertions.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.camera.CameraActivity;
import proj.dray.com.dray.services.PhotoUploadService;
import proj.dray.com.dray.util.DrayDbHelper;
import proj.dray.com.dray.util.ImagePreviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric's native graphics mode runs real Bitmap and Canvas code instead of stubs, which
 * these tests use for the JPEGs they write and for the camera screen they render.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadDocumentsTest extends DrayTestCase {

    /**
     * Holds every intent sent on PHOTO_UPLOAD_BROADCAST_SERVICE since runService registered its
     * receiver. JUnit builds a fresh instance for each test, so the list starts empty in every
     * test.
     */
    private final List<Intent> mBroadcasts = new ArrayList<>();

    @Test
    public void photosFromCameraAndGalleryAreUploadedAndTheLoadCompleted() throws Exception {
        UploadPhotosActivity upload = openUploadPhotos();
        ShadowActivity shadow = Shadows.shadowOf(upload);

        clickSubmit(upload);
        // Submitting with an empty grid is refused with a toast and starts nothing.
        assertEquals("Please add at least one document first.", ShadowToast.getTextOfLatestToast());

        // A photo from the in-app camera; its scan window is cleared in a layer of its own.
        Intent cameraIntent = addPhoto(upload, 0);
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // The second child of the preview's parent is the scan-window overlay, which must draw in
        // its own hardware layer.
        View window = ((android.view.ViewGroup) camera.findViewById(R.id.camera_preview).getParent()).getChildAt(1);
        assertEquals(View.LAYER_TYPE_HARDWARE, window.getLayerType());
        camera.findViewById(R.id.camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        ShadowActivity shadowCamera = Shadows.shadowOf(camera);
        // Feeds the camera's result code and intent back to the upload screen as the answer to its
        // startActivityForResult.
        shadow.receiveResult(cameraIntent, shadowCamera.getResultCode(), shadowCamera.getResultIntent());

        // One from the gallery.
        File picked = File.createTempFile("gallery", ".jpg");
        // Writes a real 40x30 JPEG so the picked file can be decoded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        MediaStoreProvider.sGalleryPath = picked.getPath();
        // Registers MediaStoreProvider under the "media" authority, the same authority as the
        // content URI returned from the pick below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Intent pickIntent = addPhoto(upload, 1);
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        shadow.receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The gallery photo is previewed and deleted.
        RecyclerView grid = (RecyclerView) upload.findViewById(R.id.upload_photos_grid);
        idle();
        // Three children means two photos plus the add tile, which addPhoto finds as the last
        // child.
        assertEquals(3, grid.getChildCount());
        // Child 1 is the gallery photo, the second one added.
        grid.getChildAt(1).performClick();
        Intent previewIntent = startedForResult(upload);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.image_preview_delete).performClick();
        shadow.receiveResult(previewIntent, Shadows.shadowOf(preview).getResultCode(),
                Shadows.shadowOf(preview).getResultIntent());
        idle();
        // Two children are left: the camera photo and the add tile.
        assertEquals(2, grid.getChildCount());

        // Submit hands the rest to PhotoUploadService and opens LoadCompletedActivity.
        clickSubmit(upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoadCompletedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The upload was started as a service on the application, so the intent is read from the
        // application's queue, not the activity's.
        Intent serviceIntent = Shadows.shadowOf(upload.getApplication()).getNextStartedService();

        final ShadowService service = runService(serviceIntent);
        // The service does its work off the main thread, so the test polls until the service stops
        // itself.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isStoppedBySelf();
            }
        });
        // The failure test expects 2 here when the completion is refused, so 4 is the status after
        // an accepted completion.
        assertEquals(4, server.load(CURRENT_LOAD_ID).get("status").getAsInt());
        // Only the camera photo reaches the server because the gallery photo was deleted in the
        // preview.
        assertEquals(1, server.bols(CURRENT_LOAD_ID).size());
        assertTrue(lastBroadcast().getBooleanExtra(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_FINISHED_KEY, false));
        // With one photo left, every progress broadcast reports 1, and a broadcast without the
        // extra would read 0 and fail.
        for (Intent progress : mBroadcasts) {
            assertEquals(1, progress.getIntExtra(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_PROGRESS_KEY, 0));
        }
        assertTrue(service.isForegroundStopped());
        assertTrue(notificationTitles().contains("Upload Finished"));
    }

    @Test
    public void offlineThePhotosKeptAcrossARecreationAreStoredInTheDatabase() throws Exception {
        UploadPhotosActivity upload = openUploadPhotos();
        File photo = File.createTempFile("camera", ".jpg");
        Intent cameraIntent = addPhoto(upload, 0);
        // Hands the upload screen a camera result directly, with a temp file URI, and skips the
        // camera screen.
        Shadows.shadowOf(upload).receiveResult(cameraIntent, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.CAMERA_IMAGE_FILE_URI_KEY, Uri.fromFile(photo)));
        Bundle state = new Bundle();
        upload.onSaveInstanceState(state);
        // Rebuilds the activity from the saved bundle, so the photo must survive in the instance
        // state to be stored later.
        upload = Robolectric.buildActivity(UploadPhotosActivity.class, upload.getIntent()).setup(state).get();
        goOffline();
        clickSubmit(upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(LoadCompletedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Offline, submit writes the photo to the local bol table instead of uploading it. Exactly
        // one row is expected, holding the file path and the current load.
        Cursor rows = new DrayDbHelper(context()).getReadableDatabase()
                .rawQuery("SELECT bolfilepath, bolloadid FROM bol", null);
        assertTrue(rows.moveToFirst());
        assertEquals(photo.getPath(), rows.getString(0));
        assertEquals(CURRENT_LOAD_ID, rows.getString(1));
        assertEquals(1, rows.getCount());
    }

    @Test
    public void aBatchThatFailsStopsAndIsNotReportedFinished() throws Exception {
        signIn(DRIVER_ID);
        // The photo goes up, then the completion is refused.
        server.refuseCompletions();
        final ShadowService service = startBatch(1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isStoppedBySelf();
            }
        });
        assertEquals(1, server.bols(CURRENT_LOAD_ID).size());
        // Status 2 shows the load was not completed.
        assertEquals(2, server.load(CURRENT_LOAD_ID).get("status").getAsInt());
        for (Intent progress : mBroadcasts) {
            // The default is true, so a progress broadcast that lacks the finished extra also
            // fails this check.
            assertFalse(progress.getBooleanExtra(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_FINISHED_KEY, true));
        }
        assertTrue(service.isForegroundStopped());
        assertFalse(notificationTitles().contains("Upload Finished"));
        assertTrue(lastBroadcast().getBooleanExtra(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_FAILED_KEY, false));

        // Offline, a photo can't go up at all: the batch ends once its retries are used up.
        mBroadcasts.clear();
        goOffline();
        ShadowService failed = startBatch(1);
        // Checked right away, with no polling, so the offline batch has already stopped itself and
        // its foreground state by the time startBatch returns.
        assertTrue(failed.isStoppedBySelf() && failed.isForegroundStopped());
        // Still the single photo from the first batch, since nothing went up offline.
        assertEquals(1, server.bols(CURRENT_LOAD_ID).size());
        assertTrue(lastBroadcast().getBooleanExtra(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_FAILED_KEY, false));
    }

    @Test
    public void eachPhotoOfABatchGetsItsOwnRetries() throws Exception {
        signIn(DRIVER_ID);
        // The server fails every other photo it receives. All four still land only because each
        // photo gets its own retries.
        server.failEveryOtherBol();
        final ShadowService service = startBatch(4);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isStoppedBySelf();
            }
        });
        assertEquals(4, server.bols(CURRENT_LOAD_ID).size());
        assertTrue(lastBroadcast().getBooleanExtra(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE_FINISHED_KEY, false));
    }

    /**
     * Signs in, opens the stops-completed screen with the load as a JSON string extra, taps upload
     * and builds UploadPhotosActivity from the intent it started. It then dismisses the dialog
     * shown on open and idles so the grid has its children.
     */
    private UploadPhotosActivity openUploadPhotos() throws Exception {
        signIn(DRIVER_ID);
        Intent intent = new Intent(context(), LoadStopsCompletedActivity.class)
                .putExtra(LoadStopsCompletedActivity.LOAD_COMPLETED_LOAD_KEY, server.load(CURRENT_LOAD_ID).toString());
        LoadStopsCompletedActivity stopsCompleted = Robolectric.buildActivity(LoadStopsCompletedActivity.class, intent).setup().get();
        stopsCompleted.findViewById(R.id.load_stops_completed_upload_button).performClick();
        Intent uploadIntent = nextStartedActivity();
        UploadPhotosActivity upload = Robolectric.buildActivity(UploadPhotosActivity.class, uploadIntent).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        return upload;
    }

    private static void clickSubmit(Activity activity) {
        activity.findViewById(R.id.action_bar_right_action).performClick();
    }

    /** Taps the add tile and picks item 0 (camera) or 1 (gallery); returns the intent started. */
    private static Intent addPhoto(UploadPhotosActivity upload, int item) {
        // Idles first so the grid is laid out and its last child is the add tile.
        idle();
        RecyclerView grid = (RecyclerView) upload.findViewById(R.id.upload_photos_grid);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.add_photo_border).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position and id are both the item index: 0 is the camera and 1 is the gallery.
        choice.getListView().performItemClick(null, item, item);
        return startedForResult(upload);
    }

    private static Intent startedForResult(Activity activity) {
        // Drains the same launch from the plain started-activity queue so a later
        // nextStartedActivity does not return it again.
        Shadows.shadowOf(activity).getNextStartedActivity();
        return Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Starts the upload with count empty temp JPEG files through
     * PhotoUploadService.startPhotoUpload, then runs the service from the intent queued on the
     * application.
     */
    private ShadowService startBatch(int count) throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            photos.add(Uri.fromFile(File.createTempFile("bol", ".jpg")));
        }
        PhotoUploadService.startPhotoUpload(context(), photos, CURRENT_LOAD_ID);
        return runService(Shadows.shadowOf((Application) context()).getNextStartedService());
    }

    private ShadowService runService(Intent intent) {
        // The receiver is registered before the service is created, so broadcasts sent during
        // create and the first start are kept.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, new IntentFilter(PhotoUploadService.PHOTO_UPLOAD_BROADCAST_SERVICE));
        // Runs create and one start with flags 0 and startId 1, then returns the shadow to poll
        // isStoppedBySelf.
        return Shadows.shadowOf(Robolectric.buildService(PhotoUploadService.class, intent).create().startCommand(0, 1).get());
    }

    private Intent lastBroadcast() {
        // Throws if no broadcast has arrived yet.
        return mBroadcasts.get(mBroadcasts.size() - 1);
    }

    private static List<String> notificationTitles() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification shown : Shadows.shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", so it never matches "Upload
            // Finished".
            titles.add(String.valueOf(Shadows.shadowOf(shown).getContentTitle()));
        }
        return titles;
    }

    private static void idle() {
        // Advances the main looper by 100 ms and runs the tasks that fall due in that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
