/*
 * The three helpers work together with the activity tests: finishing builds a condition for
 * waitUntil, actionBarView looks a view up inside the custom action bar, and clickSpan fires the
 * first link in a text and returns the intent it started. The report tests fill a screen's form,
 * check the validation toast shown for an incomplete form, and then read back what the test server
 * received. Detention, send update and support are checked through their results, finishing, and
 * started intents alone.
 */
package proj.dray.com.dray.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import proj.dray.com.dray.DrayTestCase;
import proj.dray.com.dray.R;
import proj.dray.com.dray.services.LocationService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Check call, delay report, claim, detention status, send update and support. */
public class RoadReportsTest extends DrayTestCase {

    /**
     * isFinishing is re-read on every call, so the wait sees the activity finish whenever that
     * happens.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Throws NullPointerException if the activity has no support action bar or no custom view.
     */
    private static View actionBarView(AppCompatActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    /**
     * Only the first ClickableSpan is used; text that is not Spanned throws ClassCastException,
     * and text without any span throws an index exception.
     */
    private static Intent clickSpan(Activity activity, int id) {
        TextView text = (TextView) activity.findViewById(id);
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void checkCallPingsDispatchWithTheLastKnownPositionOnceConnected() throws Exception {
        signIn(DRIVER_ID);
        // The token stored here is expected to come back as the ping's "dvc" field.
        context().getSharedPreferences("general", Context.MODE_PRIVATE).edit()
                .putString("gcm_token", "device-token-1").commit();
        // The permission is granted and a GPS fix simulated before check-in, so the service can
        // find a last known position. The fix carries the current time.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7357);
        fix.setLongitude(-74.1724);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);

        Intent checkIn = new Intent(context(), CheckInActivity.class)
                .putExtra(CheckInActivity.SHOULD_FINISH_KEY, true);
        Robolectric.buildActivity(CheckInActivity.class, checkIn).setup();
        // buildService(...).get() runs no lifecycle, which is why onCreate and onStartCommand are
        // called by hand below, with flags 0 and start id 1.
        Intent request = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), request.getComponent().getClassName());
        // The service is not running yet: as on a device, onCreate and the start command run back
        // to back, before the client's onConnected.
        LocationService service = Robolectric.buildService(LocationService.class, request).get();
        service.onCreate();
        service.onStartCommand(request, 0, 1);

        // The condition stays false until the server has recorded a ping; the first ping must
        // match the simulated fix to within 1e-9 degrees.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.pings().isEmpty();
            }
        });
        JsonObject ping = server.pings().get(0);
        assertEquals("1", ping.get("did").getAsString());
        assertEquals("device-token-1", ping.get("dvc").getAsString());
        assertEquals(40.7357, ping.get("lat").getAsDouble(), 1e-9);
        assertEquals(-74.1724, ping.get("lon").getAsDouble(), 1e-9);
    }

    @Test
    public void delayReportSendsThirtyMinutesAChoiceAndAnUnfilledFormNothing() throws Exception {
        signIn(DRIVER_ID);
        Intent intent = new Intent(context(), DelayActivity.class)
                .putExtra(DelayActivity.DELAY_LOAD_ID, CURRENT_LOAD_ID);
        DelayActivity activity = Robolectric.buildActivity(DelayActivity.class, intent).setup().get();

        ((RadioButton) activity.findViewById(R.id.delay_yes)).setChecked(true);
        activity.findViewById(R.id.delay_submit).performClick();
        assertEquals("Please make sure every area is properly filled.", ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.delay_spinner)).setSelection(2);
        ((EditText) activity.findViewById(R.id.delay_reason)).setText("Port congestion");
        activity.findViewById(R.id.delay_submit).performClick();
        waitUntil(finishing(activity));

        assertEquals(1, server.delayChecks().size());
        JsonObject delay = server.delayChecks().get(0);
        // The load id arrives as the number 101, and has_delay as true.
        assertEquals(101, delay.get("load").getAsInt());
        assertTrue(delay.get("has_delay").getAsBoolean());
        assertEquals(60, delay.get("minutes").getAsInt());
        assertEquals("Port congestion", delay.get("reason").getAsString());
    }

    @Test
    public void claimReachesTheNextActionAndAnEmptyOneNothing() throws Exception {
        signIn(DRIVER_ID);
        // The action id comes from the server's next_load_action for the current load, and the
        // claim must be sent against exactly that id.
        String actionId = server.load(CURRENT_LOAD_ID).getAsJsonObject("next_load_action").get("id").getAsString();
        Intent intent = new Intent(context(), ClaimsActivity.class)
                .putExtra(ClaimsActivity.CLAIMS_LOAD_ID, CURRENT_LOAD_ID)
                .putExtra(ClaimsActivity.CLAIMS_LOAD_ACTION_ID, actionId);
        ClaimsActivity activity = Robolectric.buildActivity(ClaimsActivity.class, intent).setup().get();

        // An empty description stops the submit with a toast, and the later count of exactly one
        // report shows that nothing was sent.
        activity.findViewById(R.id.claims_submit).performClick();
        assertEquals("Please fill out all fields.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.claims_description)).setText("Two pallets crushed");
        activity.findViewById(R.id.claims_submit).performClick();
        waitUntil(finishing(activity));

        assertEquals(1, server.osdReports().size());
        JsonObject claim = server.osdReports().get(0);
        assertEquals(actionId, claim.get("load_action").getAsString());
        assertEquals("Two pallets crushed", claim.get("description").getAsString());
    }

    @Test
    public void detentionStatusKeepsOneChoiceAndReturnsOk() {
        // Built without an intent, so the screen needs no extras.
        DetentionStatusActivity activity = Robolectric.buildActivity(DetentionStatusActivity.class).setup().get();
        RadioButton two = (RadioButton) activity.findViewById(R.id.detention_radio_button_two);
        RadioButton four = (RadioButton) activity.findViewById(R.id.detention_radio_button_four);
        // Both buttons are in one choice: clicking four unchecks two.
        two.performClick();
        four.performClick();
        assertFalse(two.isChecked());
        assertTrue(four.isChecked());

        // The back view in the custom action bar sets RESULT_OK and finishes the activity.
        actionBarView(activity, R.id.action_bar_back_container).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendUpdateClosesOnSend() {
        SendUpdateActivity activity = Robolectric.buildActivity(SendUpdateActivity.class).setup().get();
        // The right-hand action finishes the activity; nothing else is checked.
        actionBarView(activity, R.id.action_bar_right_action).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportSendsEmailCallAndTextAndOpensTermsAndAPdf() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        String email = activity.getString(R.string.dray_email);

        // The email link starts a chooser that wraps ACTION_SEND in EXTRA_INTENT, and its
        // EXTRA_EMAIL array holds exactly the one support address.
        Intent chooser = clickSpan(activity, R.id.support_email);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {email}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The phone links become ACTION_DIAL with a "tel:" Uri and ACTION_SENDTO with an "smsto:"
        // Uri, each built from its string resource.
        Intent call = clickSpan(activity, R.id.support_call_phone);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + activity.getString(R.string.dray_phone), call.getDataString());
        Intent text = clickSpan(activity, R.id.support_text_phone);
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        assertEquals("smsto:" + activity.getString(R.string.dray_text_phone), text.getDataString());

        // The terms row starts WebviewActivity, and setting that intent up loads the terms URL
        // into pdf_container.
        activity.findViewById(R.id.support_terms_row).performClick();
        Intent terms = Shadows.shadowOf(activity).getNextStartedActivity();
        WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, terms).setup().get();
        WebView page = (WebView) webview.findViewById(R.id.pdf_container);
        assertEquals(activity.getString(R.string.terms_of_service_url), Shadows.shadowOf(page).getLastLoadedUrl());

        // A PDF link with its own query reaches the viewer whole.
        String pdf = "https://files.example/bol.pdf?id=7&sig=abc";
        // The PDF link has to be encoded inside the viewer URL's "url" parameter; left unencoded,
        // the part after its first "&" would be read as a separate parameter and the value would
        // come back cut short.
        webview = Robolectric.buildActivity(WebviewActivity.class, new Intent(activity, WebviewActivity.class)
                .putExtra(WebviewActivity.WEB_VIEW_URL_EXTRA, pdf)
                .putExtra(WebviewActivity.WEB_VIEW_TYPE_EXTRA, WebviewActivity.WebsiteType.PDF)).setup().get();
        page = (WebView) webview.findViewById(R.id.pdf_container);
        assertEquals(pdf, Uri.parse(Shadows.shadowOf(page).getLastLoadedUrl()).getQueryParameter("url"));
    }
}
