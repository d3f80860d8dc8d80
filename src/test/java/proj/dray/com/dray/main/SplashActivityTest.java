package proj.dray.com.dray.main;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.signup.SignupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends DrayTestCase {

    @Test
    public void loggedOutLeadsToSignup() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(SignupActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInLeadsToMainActivityShowingTheNextStop() throws Exception {
        signIn(DRIVER_ID);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String nextStop = textsOf(activity.findViewById(R.id.load_view_load_action_address_view));
        assertTrue(nextStop, nextStop.contains("Edison Market"));
    }
}
