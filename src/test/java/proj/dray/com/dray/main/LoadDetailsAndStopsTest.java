/*
 * Opens the load-details and pickups-and-drops screens from the main screen's cards and checks
 * their contents. openCard signs in, waits for the current load and taps a card. It hands back the
 * started intent through a one-element array, and the test replays that intent into the real
 * activity. The stops test then waits for the Mapbox map, reads its markers, route and camera
 * bounds, and exercises row recycling and address copying in the list.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoadDetailsAndStopsTest extends DrayTestCase {

    /** Signs in, waits for the main screen's load and taps one of its cards. */
    private MainActivity openCard(int card, Class<?> screen, Intent[] started) throws Exception {
        signIn(DRIVER_ID);
        MainActivity main = MainActivityTest.launchMain();
        MainActivityTest.waitForText(main.findViewById(R.id.load_view_load_action_address_view), "Edison Market");
        main.findViewById(card).performClick();
        // The started intent goes out through the array because the method already returns the
        // main activity.
        started[0] = nextStartedActivity();
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return main;
    }

    @Test
    public void loadDetailsListTheLoadAndTheirResultReloadsTheFragment() throws Exception {
        Intent[] details = new Intent[1];
        MainActivity main = openCard(R.id.load_view_load_details_card, LoadDetailListActivity.class, details);
        Activity activity = Robolectric.buildActivity(LoadDetailListActivity.class, details[0]).setup().get();
        String rows = textsOf(activity.findViewById(R.id.load_detail_list_listview));
        // Passing rows as the message prints the whole list text when any of the three values is
        // missing.
        assertTrue(rows, rows.contains("EXT-101") && rows.contains("Started") && rows.contains("PO-55012"));

        activity.findViewById(R.id.action_bar_back_container).performClick();
        // Returns the detail screen's result code to MainActivity, which then starts refreshing
        // the load; the wait below ends when that fetch is over.
        Shadows.shadowOf(main).receiveResult(details[0], Shadows.shadowOf(activity).getResultCode(), null);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.load_view_swipe_container);
        assertTrue(swipe.isRefreshing());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    // A screen tall enough for every row.
    @Test
    @Config(qualifiers = "h1200dp")
    public void picksAndDropsListEveryStopAndMapThemWithTheRouteAndThePosition() throws Exception {
        Intent[] picks = new Intent[1];
        openCard(R.id.load_view_pickups_dropoffs_card, LoadActionListActivity.class, picks);
        Activity activity = Robolectric.buildActivity(LoadActionListActivity.class, picks[0]).setup().get();
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapbox_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map[0] = mapboxMap;
            }
        });
        // Markers and the route are added after the map is ready, so the wait holds until a
        // polyline exists.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map[0] != null && !map[0].getPolylines().isEmpty();
            }
        });
        // There is one marker for each of the three stops.
        assertEquals(3, map[0].getMarkers().size());
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        // The route must start at the first stop's latitude and end at the last stop's longitude,
        // each compared within 1e-6.
        assertEquals(40.684, route.get(0).getLatitude(), 1e-6);
        assertEquals(-75.4714, route.get(route.size() - 1).getLongitude(), 1e-6);

        ListView list = (ListView) activity.findViewById(R.id.load_action_list_view);
        String rows = textsOf(list);
        assertTrue(rows, rows.contains("Port Newark Cold Storage") && rows.contains("Edison Market")
                && rows.contains("Lehigh Valley Grocers"));

        // A recycled row shows its new stop, and copies that stop's address.
        ListAdapter adapter = list.getAdapter();
        // Row 0's view is passed back as the convert view for row 2, so the adapter must rebind it
        // to the third stop.
        View row = adapter.getView(2, adapter.getView(0, null, list), list);
        assertTrue(textsOf(row).contains("Lehigh Valley Grocers"));
        row.findViewById(R.id.load_action_row_more_details).performClick();
        // The details button shows a dialog, and its positive button copies that stop's address to
        // the clipboard.
        MainActivityTest.confirmLatestDialog();
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7 Industrial Blvd, Allentown, PA 18109", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The driver's position, once broadcast, is fitted into the map with the stops.
        Location here = new Location("gps");
        here.setLatitude(39.95);
        here.setLongitude(-75.16);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("").putExtra("", here));
        // Idling the main looper delivers the broadcast before the camera bounds are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The driver's latitude becomes the south-west corner, which shows the bounds were widened
        // to take in the position as well as the stops.
        assertEquals(39.95, map[0].getCameraBounds().getSouthWest().getLatitude(), 1e-6);
    }
}
