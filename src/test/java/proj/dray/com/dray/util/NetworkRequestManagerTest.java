/*
 * Exercises NetworkRequestManager against the server fixture from DrayTestCase: PIN request and
 * verification, a rejected token, a BOL upload followed by its listing, an offline call, and the
 * tables DrayDbHelper creates. Every request shares two listeners, which append successes to
 * mResponses and failures to mErrors. waitForAnswers blocks until the two lists together hold the
 * wanted count. Each test sends one request and waits for it before sending the next, so when all
 * succeed, mResponses index n belongs to the (n+1)th request.
 */
package proj.dray.com.dray.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkRequestManagerTest extends DrayTestCase {

    private final List<Object> mResponses = new ArrayList<>();
    private final List<VolleyError> mErrors = new ArrayList<>();

    private final Response.Listener<Object> mListener = new Response.Listener<Object>() {
        @Override
        public void onResponse(Object response) {
            mResponses.add(response);
        }
    };

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mErrors.add(error);
        }
    };

    /**
     * Lets the one Object-typed collector stand in for a JSONObject or JSONArray listener. The
     * unchecked cast works because onResponse only stores the value and never uses it as T.
     */
    @SuppressWarnings("unchecked")
    private <T> Response.Listener<T> listener() {
        return (Response.Listener<T>) (Response.Listener<?>) mListener;
    }

    /**
     * Successes and errors count together, so a request that fails still ends the wait; callers
     * then assert which list received it. For example, waitForAnswers(2) after one success returns
     * once a second answer lands in either list.
     */
    private void waitForAnswers(final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mResponses.size() + mErrors.size() >= count;
            }
        });
    }

    @Test
    public void pinRequestThenVerifyGivesTokenAndDriver() throws Exception {
        NetworkRequestManager manager = new NetworkRequestManager(context());
        manager.getPinRequest(new JSONObject().put("phone_number", DRIVER_PHONE), this.<JSONObject>listener(), mErrorListener);
        waitForAnswers(1);
        assertTrue(((JSONObject) mResponses.get(0)).has("details"));

        // The PIN is read back from the server fixture for the same phone. This only works because
        // getPinRequest reached the server first.
        JSONObject verify = new JSONObject().put("phone_number", DRIVER_PHONE).put("pin", server.lastPin(DRIVER_PHONE));
        manager.verifyPinRequest(verify, this.<JSONObject>listener(), mErrorListener);
        waitForAnswers(2);
        JSONObject answer = (JSONObject) mResponses.get(1);
        assertEquals(server.tokenOf(DRIVER_ID), answer.getString("token"));
        assertEquals(DRIVER_ID, answer.getJSONObject("driver").getInt("id"));
    }

    @Test
    public void wrongTokenReachesTheErrorListenerWith401() throws Exception {
        signIn(DRIVER_ID);
        // Replaces the token that signIn stored with one the server rejects; commit() writes it
        // synchronously, before the request reads the preferences.
        context().getSharedPreferences("general", 0).edit().putString("auth_token", "wrong").commit();
        new NetworkRequestManager(context()).getCurrentLoad(this.<JSONObject>listener(), mErrorListener);
        waitForAnswers(1);
        // Here the error carries the server's HTTP answer, unlike the offline case, where
        // networkResponse stays null.
        assertEquals(401, mErrors.get(0).networkResponse.statusCode);
    }

    @Test
    public void uploadedBolIsListed() throws Exception {
        signIn(DRIVER_ID);
        File photo = new File(context().getCacheDir(), "bol.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        NetworkRequestManager manager = new NetworkRequestManager(context());
        manager.uploadBOL(photo.getPath(), CURRENT_LOAD_ID, this.<JSONObject>listener(), mErrorListener);
        waitForAnswers(1);
        // waitForAnswers(1) also returns on an error, so this assertion is what proves the upload
        // succeeded.
        assertTrue(mErrors.isEmpty());

        manager.getBOLs(CURRENT_LOAD_ID, this.<JSONArray>listener(), mErrorListener);
        waitForAnswers(2);
        // The upload's answer sits at index 0, so the listing is at index 1.
        JSONArray bols = (JSONArray) mResponses.get(1);
        assertEquals(1, bols.length());
        assertNotNull(bols.getJSONObject(0).getString("document"));
    }

    @Test
    public void offlineReportsOnceAndSendsNothing() throws Exception {
        signIn(DRIVER_ID);
        goOffline();
        new NetworkRequestManager(context()).getCurrentLoad(this.<JSONObject>listener(), mErrorListener);
        // No waitForAnswers here, because the test must also rule out a second error. The sleep
        // gives background threads time to finish, and idling the main looper runs whatever was
        // queued on it, so a late extra delivery would be counted.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mErrors.size());
        // A null networkResponse means the failure came without any HTTP answer, and the zero
        // request count confirms nothing reached the server.
        assertNull(mErrors.get(0).networkResponse);
        assertEquals(0, server.requestCount());
    }

    @Test
    public void dbHelperCreatesItsThreeTables() {
        // Opening the database through the helper makes it create the schema when the file is new.
        SQLiteDatabase db = new DrayDbHelper(context()).getReadableDatabase();
        for (String table : new String[]{"location", "loadaction", "bol"}) {
            // sqlite_master lists each table once by name, so a count of 1 proves the table
            // exists; passing the name as the message shows which one is missing on failure.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertEquals(table, 1, cursor.getCount());
            cursor.close();
        }
    }
}
