/*
 * Checks the document grid for a load against files uploaded to the replacement server.
 * uploadDocument writes a small JPEG and sends it through NetworkRequestManager.uploadBOL,
 * blocking until the success listener runs. open then starts ImageGridActivity with the server's
 * load JSON as its extra. The tests read the server's list of stored documents to build the URLs
 * they expect.
 */
package proj.dray.com.dray.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayNetworkImageView;
import proj.dray.com.dray.util.NetworkRequestManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageGridActivityTest extends DrayTestCase {

    /** Uploads a document for a load as the upload service does. */
    private void uploadDocument(String loadId) throws Exception {
        File file = File.createTempFile("bol", ".jpg");
        // A blank 32 by 24 RGB image is enough for a valid JPEG upload.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // A one-element array lets the anonymous listener set a flag that the waiting loop can
        // read.
        final boolean[] done = new boolean[1];
        new NetworkRequestManager(context()).uploadBOL(file.getPath(), loadId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                done[0] = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error response throws here and done stays false, so the wait can only end by
                // timing out.
                throw new AssertionError(error);
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    private ImageGridActivity open(String loadId) {
        Intent intent = new Intent(context(), ImageGridActivity.class)
                .putExtra(ImageGridActivity.IMAGE_GRID_LOAD_KEY, server.load(loadId).toString());
        return Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
    }

    @Test
    public void gridShowsTheLoadsDocumentsAndATapOpensOne() throws Exception {
        signIn(DRIVER_ID);
        uploadDocument("104");
        final RecyclerView grid = (RecyclerView) open("104").findViewById(R.id.image_grid);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        });
        // Tapping the only cell must send an ACTION_VIEW intent for the full document at the
        // server's media path.
        grid.getChildAt(0).performClick();
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "media/" + server.bols("104").get(0), view.getDataString());
    }

    @Test
    public void loadWithoutDocumentsShowsNoAddedPhotos() throws Exception {
        signIn(DRIVER_ID);
        final View empty = open("102").findViewById(R.id.image_grid_empty_view_text);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exact equality means the empty view's visible texts are this single line and
                // nothing else.
                return textsOf(empty).equals("No added photos\n");
            }
        });
    }

    @Test
    public void thumbnailKeepsItsSpinnerUntilTheBitmapArrives() throws Exception {
        signIn(DRIVER_ID);
        uploadDocument("104");
        // The thumbnail name is the document name with ".jpg" replaced by "_thumb.png", so "a.jpg"
        // becomes "a_thumb.png"; every ".jpg" in the name is replaced.
        String thumb = server.baseUrl() + "media/" + server.bols("104").get(0).replace(".jpg", "_thumb.png");
        final DrayNetworkImageView cell = new DrayNetworkImageView(context());
        cell.setImageUrl(thumb, new NetworkRequestManager(context()).getImageLoader());
        final View spinner = cell.findViewById(R.id.dray_network_image_view_progress);
        final ImageView image = (ImageView) cell.findViewById(R.id.dray_network_image);
        // Right after setImageUrl the spinner shows, and the image view already holds a drawable
        // before any bitmap has arrived.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(image.getDrawable() != null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner.getVisibility() == View.GONE;
            }
        });
        // Once the spinner is gone, the drawable must be the loaded bitmap.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }
}
