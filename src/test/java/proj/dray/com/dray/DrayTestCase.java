package proj.dray.com.dray;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import proj.dray.com.dray.server.DrayServer;

/**
 * Runs each test against a fresh replacement server on a free port, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DrayTestCase {

    public static final int DRIVER_ID = 1;
    public static final String DRIVER_PHONE = "+15551234567";
    public static final String CURRENT_LOAD_ID = "101";

    protected DrayServer server;

    @Before
    public void startServer() throws Exception {
        server = DrayServer.start(0);
        System.setProperty("dray.base_url", server.baseUrl());
        System.setProperty("dray.dispatch_url", server.dispatchUrl());
    }

    /** Restarts the server on a copy of its seed that the edit has changed. */
    protected void restartServer(Consumer<JsonObject> edit) throws Exception {
        server.stop();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(DrayServer.defaultSeed()), "UTF-8")).getAsJsonObject();
        edit.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        System.setProperty("dray.seed", file.toString());
        startServer();
        System.clearProperty("dray.seed");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in session for a seeded driver, as PinLoginActivity does. */
    protected void signIn(int driverId) {
        context().getSharedPreferences("general", Context.MODE_PRIVATE).edit()
                .putString("auth_token", server.tokenOf(driverId))
                .putString("driver_id", Integer.toString(driverId))
                .putString("driver_info", server.driver(driverId).toString())
                .commit();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits for the next activity that the app starts, and returns its intent. */
    protected static Intent nextStartedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Takes the device off the network, as DrayUtils.isOnline sees it. */
    protected static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The texts of the visible text views in a view tree, one a line. */
    protected static String textsOf(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
