/*
 * Follows the profile screen from the navigation drawer through driver details and a new avatar
 * picture, all against the test server. MediaStoreProvider is registered under the "media"
 * authority. Camera and crop results are delivered through the ShadowActivity after real JPEG
 * files have been written to each request's EXTRA_OUTPUT path. Once the back stack is popped, the
 * test waits for the avatar the server returns and compares the stored driver_info with the
 * server's profile.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics decode the written JPEGs, so bitmaps really have their 600×300 or 300×300 size,
 * which the width checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends DrayTestCase {

    @Test
    public void profileShowsTheDriverAndANewPictureIsUploadedAndShown() throws Exception {
        signIn(DRIVER_ID);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_drawer_image).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.profile_name) != null;
            }
        });
        String profile = textsOf(main.findViewById(R.id.main_container));
        assertTrue(profile, profile.contains("Alex Carter") && profile.contains("Newark"));

        ListView menu = (ListView) main.findViewById(R.id.profile_listview);
        // Clicking the first menu item is expected to start DriverInfoActivity, which is then
        // built from that very intent.
        menu.performItemClick(null, 0, 0);
        Intent infoIntent = Shadows.shadowOf(main).getNextStartedActivity();
        DriverInfoActivity info = Robolectric.buildActivity(DriverInfoActivity.class, infoIntent).setup().get();
        String details = textsOf(info.findViewById(R.id.driver_info_list_view));
        assertTrue(details, details.contains(DRIVER_PHONE) && details.contains("Carter Trucking LLC"));

        // Take Picture on a device with no crop app: it says so.
        ShadowActivity shadow = Shadows.shadowOf(main);
        // Every pending for-result intent is drained, so the next one read is the one the picture
        // request starts.
        while (shadow.getNextStartedActivityForResult() != null) {
            // Screens the main screen opened for itself on the way.
        }
        final ImageView avatar = (ImageView) main.findViewById(R.id.profile_image);
        Intent capture = takePicture(avatar, shadow);
        // With checkActivities on, Robolectric throws when an intent has no matching activity, so
        // the crop request fails the way it does on a device without a crop app. It is switched
        // off again straight afterwards.
        Shadows.shadowOf(main.getApplication()).checkActivities(true);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("This device cannot crop photos.", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(main.getApplication()).checkActivities(false);

        // Take Picture: the camera writes a wide photo, the crop a square one.
        capture = takePicture(avatar, shadow);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertFalse(capture.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath().contains(":"));
        // The capture is written at 600×300 and the crop at 300×300, so width equal to height can
        // only hold for the cropped picture.
        writeImage(capture, 600, 300);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeImage(crop, 300, 300);
        // The crop result carries an empty data Intent, so the result is read from the
        // EXTRA_OUTPUT file.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The preview is the cropped picture, the one that is uploaded.
        Bitmap preview = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertEquals(preview.getWidth(), preview.getHeight());

        // Back to the load view meanwhile: the driver is fetched again, stored, and the new avatar
        // is loaded from the server.
        main.getFragmentManager().popBackStackImmediate();
        // A width of 300 shows that the bitmap is the square upload fetched back from the server.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 300;
            }
        });
        String stored = main.getSharedPreferences("general", Context.MODE_PRIVATE).getString("driver_info", "");
        assertEquals(server.driver(DRIVER_ID).get("driverprofile"), JsonParser.parseString(stored).getAsJsonObject().get("driverprofile"));
    }

    /**
     * Tap the avatar, choose the positive button of the dialog that appears, and idle the looper
     * so the capture request is started and can be returned.
     */
    private static Intent takePicture(ImageView avatar, ShadowActivity shadow) {
        avatar.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivityForResult().intent;
    }

    /**
     * The Uri's path is used directly as a file path, so the request must carry a file Uri. The
     * image is a blank RGB JPEG of the given size.
     */
    private static void writeImage(Intent request, int width, int height) throws Exception {
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
    }
}
