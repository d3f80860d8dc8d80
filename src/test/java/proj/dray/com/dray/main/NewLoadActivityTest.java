/*
 * Drives NewLoadActivity and LoadAssignmentActivity against the test server set up by
 * DrayTestCase. A typical test signs in, opens a screen with a load id, waits until the fetched
 * load shows up in the "cached_load" preference, then checks the shown texts or list rows, and
 * finally taps confirm to get back to MainActivity with should_reload set. Other tests go offline
 * before opening, destroy a screen while it is still loading, seed a load with an empty
 * loadaction_set, and feed route coordinates straight into the polyline listener.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.JsonArray;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewLoadActivityTest extends DrayTestCase {

    /**
     * Returns "" when nothing is cached, so the contains checks used in the waits stay false until
     * a fetched load has been stored.
     */
    private static String cachedLoad() {
        return context().getSharedPreferences("general", Context.MODE_PRIVATE).getString("cached_load", "");
    }

    /** Confirm returns to MainActivity, which reloads. */
    private static void confirm(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("should_reload", false));
    }

    @Test
    public void newLoadShowsFirstPickLastDropAndStops() throws Exception {
        signIn(DRIVER_ID);
        Intent intent = new Intent(context(), NewLoadActivity.class).putExtra(NewLoadActivity.LOAD_ID_KEY, CURRENT_LOAD_ID);
        final NewLoadActivity activity = Robolectric.buildActivity(NewLoadActivity.class, intent).setup().get();
        // The condition only turns true once the load with id 101 has been written to the cache,
        // so the texts are read after the screen has handled that load.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cachedLoad().contains("\"id\":101");
            }
        });
        String texts = textsOf(activity.findViewById(android.R.id.content));
        // The trailing newline after each address means a longer text that merely begins with the
        // same address does not match.
        assertTrue(texts, texts.contains("1 Port Street, NJ\n") && texts.contains("7 Industrial Blvd, PA\n")
                && texts.contains("+ 1 stops"));
        confirm(activity, R.id.new_load_confirm_button);
    }

    @Test
    public void loadAssignmentShowsTheLoadsRows() throws Exception {
        signIn(DRIVER_ID);
        Intent intent = new Intent(context(), LoadAssignmentActivity.class).putExtra(LoadAssignmentActivity.LOAD_ID_KEY, "102");
        final LoadAssignmentActivity activity = Robolectric.buildActivity(LoadAssignmentActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cachedLoad().contains("\"id\":102");
            }
        });
        // Each adapter item is a Map.Entry: the key is the row label and the value is the place
        // shown, so row 0 is "First Pick" in Trenton and row 1 holds Philadelphia.
        ListView rows = (ListView) activity.findViewById(R.id.load_assignment_listview);
        assertEquals("First Pick", ((java.util.Map.Entry<?, ?>) rows.getAdapter().getItem(0)).getKey());
        assertEquals("Trenton, NJ", ((java.util.Map.Entry<?, ?>) rows.getAdapter().getItem(0)).getValue());
        assertEquals("Philadelphia, PA", ((java.util.Map.Entry<?, ?>) rows.getAdapter().getItem(1)).getValue());
        confirm(activity, R.id.load_assignment_confirm);
    }

    @Test
    public void offlineNewLoadReportsTheErrorAndCloses() throws Exception {
        signIn(DRIVER_ID);
        // The app goes offline before the screen is built, so the very first load request fails.
        goOffline();
        Intent intent = new Intent(context(), NewLoadActivity.class).putExtra(NewLoadActivity.LOAD_ID_KEY, CURRENT_LOAD_ID);
        NewLoadActivity activity = Robolectric.buildActivity(NewLoadActivity.class, intent).setup().get();
        // Idling the main looper runs the queued failure handling, which has to happen before the
        // toast and isFinishing can be checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error getting load details", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedWhileLoadingLeavesNoDialogBehind() throws Exception {
        signIn(DRIVER_ID);
        // Each screen is only created, never set up, so the loading dialog it opened is still
        // showing when destroy runs. The dialog is captured before destroy because that is the
        // only point at which it is certain to be the latest one.
        for (Class<? extends Activity> screen : Arrays.asList(NewLoadActivity.class, LoadAssignmentActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent(context(), screen).putExtra(NewLoadActivity.LOAD_ID_KEY, CURRENT_LOAD_ID)).create();
            Dialog loading = ShadowDialog.getLatestDialog();
            controller.destroy();
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void loadWithoutStopsShowsItsRows() throws Exception {
        // The server is reseeded so that the second load's offer has an empty loadaction_set,
        // which is why the first row becomes "Pallet Size" instead of "First Pick".
        restartServer(seed -> seed.getAsJsonArray("loads").get(1).getAsJsonObject().getAsJsonObject("offer")
                .add("loadaction_set", new JsonArray()));
        signIn(DRIVER_ID);
        Intent intent = new Intent(context(), LoadAssignmentActivity.class).putExtra(LoadAssignmentActivity.LOAD_ID_KEY, "102");
        final LoadAssignmentActivity activity = Robolectric.buildActivity(LoadAssignmentActivity.class, intent).setup().get();
        waitUntil(() -> cachedLoad().contains("\"id\":102"));
        ListView rows = (ListView) activity.findViewById(R.id.load_assignment_listview);
        assertEquals("Pallet Size", ((java.util.Map.Entry<?, ?>) rows.getAdapter().getItem(0)).getKey());

        // The cache is cleared, so the second wait only passes once NewLoadActivity has fetched
        // and stored load 102 again. setClass keeps the existing extras, so the same load id is
        // reused.
        context().getSharedPreferences("general", Context.MODE_PRIVATE).edit().remove("cached_load").commit();
        Robolectric.buildActivity(NewLoadActivity.class, intent.setClass(context(), NewLoadActivity.class)).setup();
        waitUntil(() -> cachedLoad().contains("\"id\":102"));
    }

    /** A route point may be a whole number, which org.json reads as an Integer. */
    @SuppressWarnings("unchecked")
    @Test
    public void routeWithAWholeNumberIsDrawn() throws Exception {
        signIn(DRIVER_ID);
        Intent intent = new Intent(context(), NewLoadActivity.class).putExtra(NewLoadActivity.LOAD_ID_KEY, CURRENT_LOAD_ID);
        NewLoadActivity activity = Robolectric.buildActivity(NewLoadActivity.class, intent).setup().get();
        // GetPolylineListener is a non-public inner class whose constructor takes the outer
        // activity, so it is reached through reflection and setAccessible. The test has no
        // assertion: it passes as long as onResponse returns without throwing.
        Constructor<?> listener = Class.forName(NewLoadActivity.class.getName() + "$GetPolylineListener")
                .getDeclaredConstructor(NewLoadActivity.class);
        listener.setAccessible(true);
        ((Response.Listener<JSONObject>) listener.newInstance(activity)).onResponse(
                new JSONObject("{\"routes\": [{\"geometry\": {\"coordinates\": [[-74, 40], [-74.5, 40.5]]}}]}"));
    }
}
