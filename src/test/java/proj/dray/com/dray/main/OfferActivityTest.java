/*
 * Opens OfferActivity for an offer uuid against the test server and checks what the driver sees
 * and what the server ends up holding. The shown test waits for the detail rows, the map and a
 * drawn route, then checks the row texts, the list height and the markers. Accept is confirmed
 * through the latest AlertDialog and the offer then appears as load 105. The remaining tests cover
 * declining the accept dialog, rejecting without any request, an offer the server does not hold,
 * recreation while loading, and an offer with no stops.
 */
package proj.dray.com.dray.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OfferActivityTest extends DrayTestCase {

    /**
     * The server holds an offer under this uuid; the reject test relies on it still being there
     * afterwards.
     */
    private static final String OFFER_UUID = "7f3c2a9e-5b1d-4c8e-9a6f-2d4e8b1c0a57";

    /**
     * setup runs the full lifecycle up to resume, so the offer request is already under way when
     * the activity is returned.
     */
    private OfferActivity open(String uuid) {
        Intent intent = new Intent(context(), OfferActivity.class).putExtra(OfferActivity.OFFER_UUID_KEY, uuid);
        return Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
    }

    /**
     * Only the newest dialog is answered, so this must run right after the click that opened the
     * confirmation.
     */
    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    @Test
    public void offerShowsItsRowsAndRouteAndAcceptBecomesTheDriversLoad() throws Exception {
        signIn(DRIVER_ID);
        OfferActivity activity = open(OFFER_UUID);
        final ListView rows = (ListView) activity.findViewById(R.id.offer_detail_listview);
        // A one-element array lets the anonymous callback hand the map back to the test, since a
        // captured local variable cannot be reassigned.
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapbox_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map[0] = mapboxMap;
            }
        });
        // All three have to hold, the adapter, the map and at least one polyline, before the rows
        // and the markers are read.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && map[0] != null && !map[0].getPolylines().isEmpty();
            }
        });
        // Each row becomes a "key=value" line. The first three lines and the last one are fixed;
        // whatever rows lie between them are not checked.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Map.Entry<?, ?> row = (Map.Entry<?, ?>) rows.getAdapter().getItem(i);
            shown.append(row.getKey()).append('=').append(row.getValue()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().startsWith("Pay=$1,100.00\nFirst Pick=Newark, NJ\nLast Drop=Baltimore, MD\n")
                && shown.toString().endsWith("Company=Garden State Foods\n"));
        // Every row, the Pay row too, gets its height.
        assertEquals((int) (rows.getAdapter().getCount() * activity.getResources().getDimension(R.dimen.row_height_basic)),
                rows.getLayoutParams().height);
        assertEquals(2, map[0].getMarkers().size());

        activity.findViewById(R.id.offer_accept).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("should_reload", false));
        // After accepting, the server no longer lists the offer, and load 105 now carries its
        // uuid.
        assertNull(server.offer(OFFER_UUID));
        assertEquals(OFFER_UUID, server.load("105").getAsJsonObject("offer").get("uuid").getAsString());
    }

    @Test
    public void answeringNoGivesAcceptBackAndRejectSendsNothing() throws Exception {
        signIn(DRIVER_ID);
        final OfferActivity activity = open(OFFER_UUID);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.offer_detail_listview)).getAdapter() != null;
            }
        });
        Button accept = (Button) activity.findViewById(R.id.offer_accept);
        accept.performClick();
        // After the negative answer and an idle main looper, the accept button has to be enabled
        // again.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(accept.isEnabled());

        // The request count is taken before rejecting; because it is unchanged afterwards, the
        // reject went to MainActivity without any request and the offer stays on the server.
        int requests = server.requestCount();
        activity.findViewById(R.id.offer_reject).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("should_reload", false));
        assertTrue(activity.isFinishing());
        assertEquals(requests, server.requestCount());
        assertNotNull(server.offer(OFFER_UUID));
    }

    @Test
    public void unknownOfferHasExpired() throws Exception {
        signIn(DRIVER_ID);
        // An unknown uuid makes the activity finish with a toast, and the adapter is never set.
        final OfferActivity activity = open("00000000-0000-0000-0000-000000000000");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("Offer has expired.", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.offer_detail_listview)).getAdapter());
    }

    private static void waitForRows(final OfferActivity activity) throws Exception {
        waitUntil(() -> ((ListView) activity.findViewById(R.id.offer_detail_listview)).getAdapter() != null);
    }

    @Test
    public void rotatedWhileLoadingTheOfferStillShowsIt() throws Exception {
        signIn(DRIVER_ID);
        // Only create runs here, so the loading dialog is still open when recreate destroys this
        // instance. The rows are then awaited on the new instance returned by controller.get().
        ActivityController<OfferActivity> controller = Robolectric.buildActivity(OfferActivity.class,
                new Intent(context(), OfferActivity.class).putExtra(OfferActivity.OFFER_UUID_KEY, OFFER_UUID)).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.recreate();
        assertFalse(loading.isShowing());
        waitForRows(controller.get());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void offerWithoutStopsShowsItsRows() throws Exception {
        // The first offer is reseeded with an empty loadaction_set, so the row at index 1 becomes
        // "Pallet Size".
        restartServer(seed -> seed.getAsJsonArray("offers").get(0).getAsJsonObject().add("loadaction_set", new JsonArray()));
        signIn(DRIVER_ID);
        OfferActivity activity = open(OFFER_UUID);
        waitForRows(activity);
        ListView rows = (ListView) activity.findViewById(R.id.offer_detail_listview);
        assertEquals("Pallet Size", ((Map.Entry<?, ?>) rows.getAdapter().getItem(1)).getKey());
    }
}
