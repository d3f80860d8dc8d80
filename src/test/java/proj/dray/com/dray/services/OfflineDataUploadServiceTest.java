/*
 * Fills the local database with two pings, a start_drop and an end_drop for the current load, and
 * two documents for load 104. It then broadcasts a drop and a return of connectivity. The
 * reconnect must start OfflineDataUploadService three times. One of those starts leads to a
 * PhotoUploadService start, and the test polls until all three tables are empty. The server must
 * then hold the pings in stored order, arrival and departure times on the second stop, and both
 * documents, with load 104 in status 4.
 */
package proj.dray.com.dray.services;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.main.DrayApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OfflineDataUploadServiceTest extends DrayTestCase {

    @Test
    public void reconnectSendsStoredPingsStopsAndAllOfALoadsDocuments() throws Exception {
        signIn(DRIVER_ID);
        final SQLiteDatabase db = ((DrayApplication) context()).getDrayDbHelper().getWritableDatabase();
        store(db, "location", "latitude", "40.1", "longitude", "-74.1", "timestamp", "2024-Jan-02 10:00:00");
        store(db, "location", "latitude", "40.2", "longitude", "-74.2", "timestamp", "2024-Jan-02 10:01:00");
        store(db, "loadaction", "loadid", CURRENT_LOAD_ID, "type", "start_drop", "latitude", "40.3", "longitude", "-74.3", "timestamp", "1");
        store(db, "loadaction", "loadid", CURRENT_LOAD_ID, "type", "end_drop", "latitude", "40.3", "longitude", "-74.3", "timestamp", "2");
        // Each file holds its own name's bytes, so the two documents differ.
        for (String name : new String[] {"bol1.jpg", "bol2.jpg"}) {
            File file = new File(context().getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(name.getBytes());
            out.close();
            // The documents belong to load 104, not CURRENT_LOAD_ID, so that load is the one that
            // must end up completed.
            store(db, "bol", "bolfilepath", file.getPath(), "timestamp", "3", "bolloadid", "104");
        }

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Keeps the online network info, broadcasts offline, then restores it and broadcasts
        // again, so the service sees a real offline-to-online change.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Exactly three upload services are expected, each run in the order it was queued.
        for (int i = 0; i < 3; i++) {
            Intent upload = Shadows.shadowOf(app).getNextStartedService();
            assertEquals(OfflineDataUploadService.class.getName(), upload.getComponent().getClassName());
            Robolectric.buildService(OfflineDataUploadService.class, upload).create().startCommand(0, 1);
        }

        final Intent[] photos = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The one-element array lets the anonymous Callable keep the first started service
                // and stop popping once it has one.
                photos[0] = photos[0] != null ? photos[0] : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return photos[0] != null;
            }
        });
        // Both document rows are still there because only PhotoUploadService removes them.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "bol"));
        Robolectric.buildService(PhotoUploadService.class, photos[0]).create().startCommand(0, 1);

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DatabaseUtils.queryNumEntries(db, "location") + DatabaseUtils.queryNumEntries(db, "loadaction")
                        + DatabaseUtils.queryNumEntries(db, "bol") == 0;
            }
        });
        assertEquals("40.1", server.pings().get(0).get("lat").getAsString());
        assertEquals("40.2", server.pings().get(1).get("lat").getAsString());
        JsonObject stop = server.load(CURRENT_LOAD_ID).getAsJsonObject("offer").getAsJsonArray("loadaction_set")
                .get(1).getAsJsonObject();
        assertTrue(stop.get("arrival_at").isJsonPrimitive() && stop.get("departure_at").isJsonPrimitive());
        assertEquals(2, server.bols("104").size());
        assertEquals(4, server.load("104").get("status").getAsInt());
    }

    /**
     * Inserts one row from alternating column and value pairs, all as strings. An odd count throws
     * at the missing value.
     */
    private static void store(SQLiteDatabase db, String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        db.insert(table, null, values);
    }
}
