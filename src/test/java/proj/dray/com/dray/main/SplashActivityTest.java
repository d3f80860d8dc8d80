/*
 * Checks where SplashActivity sends the app: to signup when logged out, to MainActivity when
 * signed in, to UpdateVersionActivity when the server's minimum version is above the installed
 * one, and to MainActivity offline. Versions are compared part by part, including versions with
 * different numbers of parts. Offline, MainActivity receives a cached load only when one has been
 * stored.
 */
package proj.dray.com.dray.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.signup.SignupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends DrayTestCase {

    @Test
    public void loggedOutLeadsToSignup() throws Exception {
        // No signIn comes first, so the splash screen sees a logged-out app.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(SignupActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInLeadsToMainActivityShowingTheNextStop() throws Exception {
        signIn(DRIVER_ID);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // MainActivity is built from the splash screen's own intent, and its next-stop view must
        // name "Edison Market".
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String nextStop = textsOf(activity.findViewById(R.id.load_view_load_action_address_view));
        assertTrue(nextStop, nextStop.contains("Edison Market"));
    }

    @Test
    public void tooOldVersionLeadsToUpdateVersionWhoseButtonOpensTheStore() throws Exception {
        // The minimum version is set before the splash screen runs, so its check already sees
        // "2.0.8".
        server.setMinVersion("2.0.8");
        signIn(DRIVER_ID);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent update = nextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), update.getComponent().getClassName());

        UpdateVersionActivity activity = Robolectric.buildActivity(UpdateVersionActivity.class, update).setup().get();
        // The button opens the store's details page for the app's package.
        activity.findViewById(R.id.update_version_button).performClick();
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=proj.dray.com.dray"), store.getData());
    }

    @Test
    public void newerVersionsOfOtherLengthsPassTheVersionCheck() throws Exception {
        signIn(DRIVER_ID);
        // Changing the mutable PackageInfo changes the versionName the app reads on each launch in
        // the loop.
        PackageInfo info = Shadows.shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName());
        // Parts are compared as numbers: 10 beats 9 even though "2.10.0" sorts before "2.9.0" as
        // text, and in "2.1" against "2.0.8" the second part, 1 against 0, decides, even though
        // the two lengths differ.
        for (String[] installedAndMin : new String[][]{{"2.10.0", "2.9.0"}, {"2.1", "2.0.8"}}) {
            info.versionName = installedAndMin[0];
            server.setMinVersion(installedAndMin[1]);
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void offlineLeadsToMainActivityWithTheCachedLoadIfAny() throws Exception {
        signIn(DRIVER_ID);
        goOffline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Nothing is cached yet, so MainActivity gets no load_from_intent extra.
        assertFalse(main.hasExtra("load_from_intent"));

        String cachedLoad = server.load(CURRENT_LOAD_ID).toString();
        // With has_current_load set and the load JSON stored, the next launch passes that same
        // string through as load_from_intent.
        context().getSharedPreferences("general", Context.MODE_PRIVATE).edit()
                .putBoolean("has_current_load", true).putString("cached_load", cachedLoad).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(cachedLoad, main.getStringExtra("load_from_intent"));
    }
}
