/*
 * Drives a signed-in driver through the current load's stops and checks what the app records at
 * each step. The clock is fixed through Joda's DateTimeUtils so the banner offers arrival, and it
 * is put back after every test. Arrival and departure are confirmed through dialogs, and their
 * outcome is read back from the replacement server's copy of the load or from the load cached in
 * the "general" preferences. The other tests build AppointmentActivity directly around a cached
 * load to cover offline, refused and last-stop cases.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.util.DrayDbHelper;
import proj.dray.com.dray.util.DrayUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ArriveAndDepartTest extends DrayTestCase {

    /**
     * Runs after every test, because two tests fix the Joda clock and a fixed clock would carry
     * over into later tests in the same JVM.
     */
    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Reads the stop at the given index from the server's copy of the load under
     * offer.loadaction_set, so assertions see what the app has sent to the server.
     */
    private JsonObject stop(int index) {
        return server.load(CURRENT_LOAD_ID).getAsJsonObject("offer").getAsJsonArray("loadaction_set")
                .get(index).getAsJsonObject();
    }

    /** Confirms arrival at the next stop from the banner, then departs from AppointmentActivity. */
    private void arriveAndDepart(MainActivity main, String stopName, int index) throws Exception {
        MainActivityTest.waitForText(main.findViewById(R.id.load_view_load_action_address_view), stopName);
        // Tapping the banner opens a confirmation dialog, and the arrival that the next lines
        // check is recorded only after its positive button is pressed.
        main.findViewById(R.id.action_banner).performClick();
        MainActivityTest.confirmLatestDialog();

        Intent appointment = nextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), appointment.getComponent().getClassName());
        assertFalse(stop(index).get("arrival_at").isJsonNull());

        // The captured intent is replayed into a real AppointmentActivity, because Robolectric
        // records started activities but does not create them.
        final Activity activity = Robolectric.buildActivity(AppointmentActivity.class, appointment).setup().get();
        activity.findViewById(R.id.appointment_confirm_button).performClick();
        MainActivityTest.confirmLatestDialog();
        // Departure is sent asynchronously, so the activity finishes only after the server has
        // answered, and the result code is read once it has.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertFalse(stop(index).get("departure_at").isJsonNull());
        // Hands the OK result to MainActivity as the framework would on return; the following call
        // needs this before main shows the next stop.
        Shadows.shadowOf(main).receiveResult(appointment, Activity.RESULT_OK, null);
    }

    @Test
    public void arrivingAndDepartingEachStopEndsInStopsCompleted() throws Exception {
        // The banner offers arrival once a stop is due: the clock stands at the last stop's time.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The stored times carry no zone, so the parser is set to UTC; read in the default zone
        // they would be off by that zone's offset.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateTimeUtils.setCurrentMillisFixed(utc.parse(stop(2).get("datetime_utc").getAsString()).getTime());

        signIn(DRIVER_ID);
        MainActivity main = MainActivityTest.launchMain();
        // Stops are visited from index 1, because the main screen's first due stop is the second
        // entry in loadaction_set.
        arriveAndDepart(main, "Edison Market", 1);
        arriveAndDepart(main, "Lehigh Valley Grocers", 2);
        // After the last departure the app moves on to the stops-completed screen.
        assertEquals(LoadStopsCompletedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedArrivalLeavesTheCachedStopNotArrived() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateTimeUtils.setCurrentMillisFixed(utc.parse(stop(1).get("datetime_utc").getAsString()).getTime());
        signIn(DRIVER_ID);
        MainActivity main = MainActivityTest.launchMain();
        MainActivityTest.waitForText(main.findViewById(R.id.load_view_load_action_address_view), "Edison Market");
        // Caches the current load so the offline arrival has a stored copy that must stay
        // unchanged.
        context().getSharedPreferences("general", 0).edit().putString("cached_load", server.load(CURRENT_LOAD_ID).toString()).commit();
        goOffline();
        // With no active network the arrival cannot reach the server, and the cached next stop
        // must still show no arrival time.
        main.findViewById(R.id.action_banner).performClick();
        MainActivityTest.confirmLatestDialog();
        String cached = context().getSharedPreferences("general", 0).getString("cached_load", "");
        assertNull(new Gson().fromJson(cached, Load.class).getNext_load_action().getArrival_at());
    }

    @Test
    public void departingTheFirstOfThreeStopsMakesTheSecondNext() {
        JsonObject load = server.load(CURRENT_LOAD_ID);
        JsonObject first = stop(0);
        // Makes the first stop the next one and leaves it not yet departed, so the update has a
        // departure to apply.
        first.add("departure_at", JsonNull.INSTANCE);
        load.add("next_load_action", first);
        context().getSharedPreferences("general", 0).edit().putString("cached_load", load.toString()).commit();
        // END_PICK leaves the first stop behind, so the cached next stop becomes the one with id
        // 1002.
        DrayUtils.updateLocalLoad(context(), new Gson(), DrayUtils.LoadActionType.END_PICK);
        assertEquals(1002, cachedNextStop());
    }

    /** Opens AppointmentActivity at a drop of the load, which is also the cached load. */
    private static Activity appointment(String load) {
        // The same JSON serves as both the cached load and the intent extra, so the activity and
        // the cache agree on the next stop.
        context().getSharedPreferences("general", 0).edit().putString("cached_load", load).commit();
        Intent appointment = new Intent(context(), AppointmentActivity.class)
                .putExtra("appointment_type", DrayUtils.LoadActionType.START_DROP)
                .putExtra("load", load);
        return Robolectric.buildActivity(AppointmentActivity.class, appointment).setup().get();
    }

    private static int cachedNextStop() {
        String cached = context().getSharedPreferences("general", 0).getString("cached_load", "");
        // Gson maps the cached JSON onto the Load model, and the method returns the id of its next
        // load action.
        return new Gson().fromJson(cached, Load.class).getNext_load_action().getId();
    }

    @Test
    public void offlineDepartureIsStoredAsADeparture() throws Exception {
        signIn(DRIVER_ID);
        Activity activity = appointment(server.load(CURRENT_LOAD_ID).toString());
        goOffline();
        activity.findViewById(R.id.appointment_confirm_button).performClick();
        MainActivityTest.confirmLatestDialog();

        // An offline departure is queued in the local loadaction table. Only the first row is
        // checked, and its load id and type must read "101 end_drop".
        Cursor row = new DrayDbHelper(context()).getReadableDatabase()
                .rawQuery("SELECT loadid, type FROM loadaction", null);
        assertTrue(row.moveToFirst());
        assertEquals(CURRENT_LOAD_ID + " end_drop", row.getString(0) + " " + row.getString(1));
        // The cached load has left the stop: its next stop is the last one.
        assertEquals(1003, cachedNextStop());
    }

    @Test
    public void aRefusedDepartureLeavesTheStopToDepartAndAClaimNeedsNoNextStop() throws Exception {
        signIn(2); // the server refuses a departure from another driver's load
        final Activity activity = appointment(server.load(CURRENT_LOAD_ID).toString());
        activity.findViewById(R.id.appointment_confirm_button).performClick();
        MainActivityTest.confirmLatestDialog();
        waitUntil(activity::isFinishing);
        // A refused departure cancels the activity and leaves the cached next stop at 1002.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertEquals(1002, cachedNextStop());

        JsonObject done = server.load(CURRENT_LOAD_ID);
        // Without next_load_action the load has no stop ahead, and the claim link must still work.
        done.remove("next_load_action");
        TextView claim = (TextView) appointment(done.toString()).findViewById(R.id.appointment_osd_claim_text);
        ((Spanned) claim.getText()).getSpans(0, claim.length(), ClickableSpan.class)[0].onClick(claim);
        assertEquals(ClaimsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
