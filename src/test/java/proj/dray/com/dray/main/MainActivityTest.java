/*
 * Tests the main screen and holds the helpers that the other screen tests share: waiting for text,
 * confirming the latest dialog and launching through SplashActivity. The main screen shows the
 * current load's next stop, refreshes it on a pull, and shows a no-load view for a driver without
 * a load. It also logs out from the drawer or the profile. Logout is checked in three ways: the
 * sign-up screen is started, the server drops the driver's push token, and the session keys leave
 * the "general" preferences.
 */
package proj.dray.com.dray.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.signup.SignupActivity;
import proj.dray.com.dray.util.NetworkRequestManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends DrayTestCase {

    /** Waits until the view is visible and its texts contain the given text. */
    static void waitForText(final View view, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown needs the view and every ancestor to be visible and attached to a
                // window, so a view inside a hidden container does not count.
                return view.isShown() && textsOf(view).contains(text);
            }
        });
    }

    /** Presses the positive button of the support AlertDialog last shown. */
    static void confirmLatestDialog() {
        // The latest dialog must be a support AlertDialog or the cast fails; idling afterwards
        // runs whatever the button's handler posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app and opens the main screen that SplashActivity starts. */
    static MainActivity launchMain() throws Exception {
        // SplashActivity is set up only so that it starts the next screen, and its started intent
        // creates MainActivity, so any extras it sets are kept.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();
    }

    @Test
    public void showsTheNextStopRefreshesItAndWithoutALoadTheNoLoadView() throws Exception {
        signIn(DRIVER_ID);
        MainActivity main = launchMain();
        waitForText(main.findViewById(R.id.load_view_load_action_address_view), "Edison Market");

        // A pull on the layout calls its refresh listener, which fetches the current load again.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.load_view_swipe_container);
        // No pull gesture can be simulated, so the private listener that the layout calls on a
        // pull is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Counting requests before the refresh shows afterwards that the refresh reached the
        // server.
        int requests = server.requestCount();
        // Setting the spinner first matches what a pull does, and the wait below ends when the
        // refresh clears it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        assertTrue(server.requestCount() > requests);

        signIn(2);
        // Driver 2 has no current load, so the main screen must show the no-load view and hide the
        // load view.
        MainActivity noLoad = launchMain();
        final View noLoadView = noLoad.findViewById(R.id.load_view_no_current_load_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noLoadView.isShown();
            }
        });
        assertFalse(noLoad.findViewById(R.id.load_view_has_current_load_view).isShown());
    }

    @Test
    public void aLoadArrivingAfterTheScreenHasGoneIsLeftAlone() throws Exception {
        signIn(DRIVER_ID);
        // With should_reload set, creating and starting the screen begins a load fetch, and the
        // screen is stopped and destroyed before the answer comes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("should_reload", true)).create().start();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.get().findViewById(R.id.load_view_swipe_container);
        main.stop().destroy();
        // The test passes if the fetch finishes and the swipe spinner clears without an exception
        // after the screen is gone.
        waitUntil(() -> !swipe.isRefreshing());
    }

    /** Signs in with a push token that the server holds, and opens the main screen. */
    private MainActivity signInWithPushToken() throws Exception {
        signIn(DRIVER_ID);
        context().getSharedPreferences("general", 0).edit().putString("gcm_token", "push-1").commit();
        // Registers the token with the server and waits until the server holds it, so the logout
        // checks can show that it is removed.
        new NetworkRequestManager(context()).addGcmRegistrationId(
                new JSONObject().put("gcm_registration_id", "push-1"), null, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushTokens(DRIVER_ID).contains("push-1");
            }
        });
        return launchMain();
    }

    private void assertLoggedOut() throws Exception {
        assertEquals(SignupActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushTokens(DRIVER_ID).isEmpty();
            }
        });
        SharedPreferences prefs = context().getSharedPreferences("general", 0);
        // None of the three session keys that signIn writes may remain after logout.
        assertFalse(prefs.contains("auth_token") || prefs.contains("driver_id") || prefs.contains("driver_info"));
    }

    @Test
    public void drawerShowsTheDriverOpensListsAndLogsOut() throws Exception {
        MainActivity main = signInWithPushToken();
        // The drawer header shows the seeded driver's name.
        assertEquals("Alex Carter", ((TextView) main.findViewById(R.id.navigation_drawer_name)).getText().toString());

        main.findViewById(R.id.navigation_drawer_upcoming_container).performClick();
        Intent upcoming = nextStartedActivity();
        assertEquals(LoadListActivity.class.getName(), upcoming.getComponent().getClassName());
        // The upcoming entry passes its list type under the "load_list_type_key" extra.
        assertEquals(LoadListActivity.LoadListType.UPCOMING, upcoming.getSerializableExtra("load_list_type_key"));
        main.findViewById(R.id.navigation_drawer_support_container).performClick();
        assertEquals(SupportActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.navigation_drawer_logout_container).performClick();
        confirmLatestDialog();
        assertLoggedOut();
        // Logging out also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileFromTheAvatarLogsOut() throws Exception {
        MainActivity main = signInWithPushToken();
        main.findViewById(R.id.navigation_drawer_image).performClick();
        // The lookup repeats until the profile list exists in the main screen's view hierarchy
        // after the avatar tap.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.profile_listview) != null;
            }
        });
        ListView menu = (ListView) main.findViewById(R.id.profile_listview);
        // Item 5 of the profile menu is the logout entry, and its confirmation is pressed next.
        menu.performItemClick(null, 5, 5);
        confirmLatestDialog();
        assertLoggedOut();
    }
}
