/*
 * Drives sign-in from the signup screen to MainActivity. First an unknown phone number is
 * rejected, then a known one moves on to the PIN screen, where a wrong PIN is refused and the
 * server's last PIN succeeds. The test then checks the saved auth token, driver id and driver
 * info. On MainActivity's first start, the push token is registered and the intro and permissions
 * screens are started for result, the permissions screen only after the intro returns.
 * waitForToast polls because the login requests answer off the main thread.
 */
package proj.dray.com.dray.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.main.MainActivity;
import proj.dray.com.dray.services.RegistrationIntentService;
import proj.dray.com.dray.tutorial.IntroActivity;
import proj.dray.com.dray.tutorial.PermissionsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SignInTest extends DrayTestCase {

    /**
     * Polls until the latest toast shows exactly this text.
     */
    private static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void signInByPhoneAndPinThenTheFirstStart() throws Exception {
        // Recreating the activity must still leave one child in the signup container.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) signup.findViewById(R.id.signup_container)).getChildCount());
        signup.findViewById(R.id.signup_welcome_returning_user).performClick();
        Intent loginIntent = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.signin_phone)).setText("5550000000");
        login.findViewById(R.id.signin_login_button).performClick();
        waitForToast("No driver is registered with this phone number.");
        ((EditText) login.findViewById(R.id.signin_phone)).setText("5551234567");
        login.findViewById(R.id.signin_login_button).performClick();
        Intent pinIntent = nextStartedActivity();
        assertEquals(PinLoginActivity.class.getName(), pinIntent.getComponent().getClassName());

        PinLoginActivity pinLogin = Robolectric.buildActivity(PinLoginActivity.class, pinIntent).setup().get();
        // The PIN screen opens with a reminder dialog, which must be dismissed before the PIN is
        // typed.
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("Look for a Security Pin in your text messages. Use this number to log in.",
                ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        reminder.dismiss();
        EditText pin = (EditText) pinLogin.findViewById(R.id.pin_login_pin);
        pin.setText("99999");
        pinLogin.findViewById(R.id.pin_login_confirm_button).performClick();
        waitForToast("The PIN is not valid for this phone number.");
        // A wrong PIN leaves the user on the PIN screen.
        assertFalse(pinLogin.isFinishing());
        // Uses the PIN the fake server last issued for this phone.
        pin.setText(server.lastPin(DRIVER_PHONE));
        pinLogin.findViewById(R.id.pin_login_confirm_button).performClick();
        Intent mainIntent = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        SharedPreferences prefs = context().getSharedPreferences("general", Context.MODE_PRIVATE);
        // A successful sign-in stores the server's token, the driver id as a string and the driver
        // info.
        assertEquals(server.tokenOf(DRIVER_ID), prefs.getString("auth_token", null));
        assertEquals(Integer.toString(DRIVER_ID), prefs.getString("driver_id", null));
        assertTrue(prefs.getString("driver_info", "").contains("Carter"));

        // The first start after the sign-in: the push token reaches the server, the intro opens,
        // then the permissions, which none is granted yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        Intent registration = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the intent service's work directly on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushTokens(DRIVER_ID).size() == 1;
            }
        });
        assertEquals(prefs.getString("gcm_token", null), server.pushTokens(DRIVER_ID).get(0));

        Intent intro = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The permissions screen is started only after the intro returns RESULT_OK.
        Shadows.shadowOf(main).receiveResult(intro, Activity.RESULT_OK, null);
        Intent permissions = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), permissions.getComponent().getClassName());
    }
}
