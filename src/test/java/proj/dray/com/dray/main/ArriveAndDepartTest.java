package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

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

    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private JsonObject stop(int index) {
        return server.load(CURRENT_LOAD_ID).getAsJsonObject("offer").getAsJsonArray("loadaction_set")
                .get(index).getAsJsonObject();
    }

    /** Confirms arrival at the next stop from the banner, then departs from AppointmentActivity. */
    private void arriveAndDepart(MainActivity main, String stopName, int index) throws Exception {
        MainActivityTest.waitForText(main.findViewById(R.id.load_view_load_action_address_view), stopName);
        main.findViewById(R.id.action_banner).performClick();
        MainActivityTest.confirmLatestDialog();

        Intent appointment = nextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), appointment.getComponent().getClassName());
        assertFalse(stop(index).get("arrival_at").isJsonNull());

        final Activity activity = Robolectric.buildActivity(AppointmentActivity.class, appointment).setup().get();
        activity.findViewById(R.id.appointment_confirm_button).performClick();
        MainActivityTest.confirmLatestDialog();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertFalse(stop(index).get("departure_at").isJsonNull());
        Shadows.shadowOf(main).receiveResult(appointment, Activity.RESULT_OK, null);
    }

    @Test
    public void arrivingAndDepartingEachStopEndsInStopsCompleted() throws Exception {
        // The banner offers arrival once a stop is due: the clock stands at the last stop's time.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateTimeUtils.setCurrentMillisFixed(utc.parse(stop(2).get("datetime_utc").getAsString()).getTime());

        signIn(DRIVER_ID);
        MainActivity main = MainActivityTest.launchMain();
        arriveAndDepart(main, "Edison Market", 1);
        arriveAndDepart(main, "Lehigh Valley Grocers", 2);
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
        context().getSharedPreferences("general", 0).edit().putString("cached_load", server.load(CURRENT_LOAD_ID).toString()).commit();
        goOffline();
        main.findViewById(R.id.action_banner).performClick();
        MainActivityTest.confirmLatestDialog();
        String cached = context().getSharedPreferences("general", 0).getString("cached_load", "");
        assertNull(new Gson().fromJson(cached, Load.class).getNext_load_action().getArrival_at());
    }

    @Test
    public void departingTheFirstOfThreeStopsMakesTheSecondNext() {
        JsonObject load = server.load(CURRENT_LOAD_ID);
        JsonObject first = stop(0);
        first.add("departure_at", JsonNull.INSTANCE);
        load.add("next_load_action", first);
        context().getSharedPreferences("general", 0).edit().putString("cached_load", load.toString()).commit();
        DrayUtils.updateLocalLoad(context(), new Gson(), DrayUtils.LoadActionType.END_PICK);
        String cached = context().getSharedPreferences("general", 0).getString("cached_load", "");
        assertEquals(1002, new Gson().fromJson(cached, Load.class).getNext_load_action().getId());
    }

    @Test
    public void offlineDepartureIsStoredAsADeparture() throws Exception {
        signIn(DRIVER_ID);
        String load = server.load(CURRENT_LOAD_ID).toString();
        context().getSharedPreferences("general", 0).edit().putString("cached_load", load).commit();
        Intent appointment = new Intent(context(), AppointmentActivity.class)
                .putExtra("appointment_type", DrayUtils.LoadActionType.START_DROP)
                .putExtra("load", load);
        Activity activity = Robolectric.buildActivity(AppointmentActivity.class, appointment).setup().get();
        goOffline();
        activity.findViewById(R.id.appointment_confirm_button).performClick();
        MainActivityTest.confirmLatestDialog();

        Cursor row = new DrayDbHelper(context()).getReadableDatabase()
                .rawQuery("SELECT loadid, type FROM loadaction", null);
        assertTrue(row.moveToFirst());
        assertEquals(CURRENT_LOAD_ID + " end_drop", row.getString(0) + " " + row.getString(1));
        // The cached load has left the stop: its next stop is the last one.
        String cached = context().getSharedPreferences("general", 0).getString("cached_load", "");
        assertEquals(1003, new Gson().fromJson(cached, Load.class).getNext_load_action().getId());
    }
}
