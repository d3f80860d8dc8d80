/*
 * Second sign-in step: the driver types the PIN texted to the phone number that LoginActivity
 * passes in, and verifyPinRequest checks it. On success LoginListener stores the auth token,
 * driver id and driver JSON, flags the next main screen start as a first log-in, logs the sign-in,
 * registers the user with the gcm token and driver name, hides the keyboard and opens MainActivity
 * with should_reload. On failure LoginErrorListener toasts the first message of the first error
 * field it finds. The phone number survives recreation through the saved-state Bundle.
 */
package proj.dray.com.dray.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.main.MainActivity;
import proj.dray.com.dray.models.Driver;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.FabricWrapper;
import proj.dray.com.dray.util.IntercomWrapper;
import proj.dray.com.dray.util.SharedPreferencesKeys;

public class PinLoginActivity extends DrayActivity {
  /**
   * The same key names both the Intent extra written by LoginActivity and the saved-state entry.
   */
  public static final String PIN_LOGIN_PHONE_NUMBER= "phone_number";

  private EditText mPinText;
  private TextView mBackButton;
  private Button mConfirmButton;
  private TextView mNeedHelpText;
  private ProgressDialog mProgressDialog;

  private String mPhoneNumber;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pin_login);

    // Saved state is checked before the Intent; if neither holds the number, mPhoneNumber stays
    // null.
    if(savedInstanceState != null && savedInstanceState.containsKey(PIN_LOGIN_PHONE_NUMBER)){
      mPhoneNumber = savedInstanceState.getString(PIN_LOGIN_PHONE_NUMBER);
    }else if(getIntent() != null && getIntent().hasExtra(PIN_LOGIN_PHONE_NUMBER)){
      mPhoneNumber = getIntent().getStringExtra(PIN_LOGIN_PHONE_NUMBER);
    }

    mPinText = (EditText) findViewById(R.id.pin_login_pin);
    mBackButton = (TextView) findViewById(R.id.pin_login_back_button);
    mConfirmButton = (Button) findViewById(R.id.pin_login_confirm_button);
    mNeedHelpText = (TextView) findViewById(R.id.pin_login_need_help);

    mBackButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent backIntent = new Intent(PinLoginActivity.this, LoginActivity.class);
        startActivity(backIntent);
        finish();
      }
    });

    mConfirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          // The button stays disabled until LoginListener or LoginErrorListener re-enables it.
          mConfirmButton.setEnabled(false);

          JSONObject data = new JSONObject();
          // org.json's put with a null value removes the key, so a missing phone number leaves
          // phone_number out of the request.
          data.put("phone_number", mPhoneNumber);
          // The PIN is sent exactly as typed, with no local length or digit check.
          data.put("pin", mPinText.getText().toString());

          mProgressDialog = ProgressDialog.show(PinLoginActivity.this, "Logging in",
              "Please wait.");
          mProgressDialog.setCancelable(false);
          mProgressDialog.setCanceledOnTouchOutside(false);
          mRequestManager.verifyPinRequest(data, new LoginListener(), new LoginErrorListener());
        }catch(JSONException e){
          e.printStackTrace();
        }
      }
    });

    // The hint dialog is built in onCreate, so it shows again each time the activity is recreated.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Check your texts")
        .setMessage("Look for a Security Pin in your text messages. Use this number to log in.")
        .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        });
    AlertDialog dialog = builder.create();

    dialog.show();

    // Add support for click spans.
    SpannableString ss = new SpannableString(getResources().getString(
        R.string.title_signin_need_help));
    ClickableSpan needHelpSpan = new ClickableSpan() {
      @Override public void onClick(View textView) {
        // An smsto: Uri with ACTION_SENDTO opens a messaging app addressed to the number in the
        // dray_text_phone resource, with the body prefilled.
        Uri smsUri = Uri.parse("smsto:" + getResources().getString(R.string.dray_text_phone));
        Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
        it.putExtra("sms_body", "Describe your problem here: \n");
        startActivity(it);
      }
    };
    // The span covers the whole help text, so a tap anywhere on it opens the message.
    int start = 0;
    int end = ss.length();
    ss.setSpan(needHelpSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    mNeedHelpText.setText(ss);
    mNeedHelpText.setTextColor(getResources().getColor(android.R.color.white));
    mNeedHelpText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // The number is saved only when known, which matches the containsKey check in onCreate.
    if(mPhoneNumber != null){
      outState.putString(PIN_LOGIN_PHONE_NUMBER, mPhoneNumber);
    }

    super.onSaveInstanceState(outState);
  }

  private class LoginListener implements Response.Listener<JSONObject>{
    @Override
    public void onResponse(JSONObject response) {
      try{
        // A missing token or driver throws JSONException, which skips all storing and navigation
        // while the dialog is still dismissed below.
        String token = response.getString("token");
        // getString returns the nested driver object as JSON text, which is stored unchanged as
        // driver_info and parsed by mGson from DrayActivity.
        String driverJson = response.getString("driver");
        Driver driver = mGson.fromJson(driverJson, Driver.class);
        String driverId = Integer.toString(driver.getId());

        SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("auth_token", token);
        editor.putString("driver_id", driverId);
        editor.putString("driver_info", driverJson);
        // apply writes to disk in the background, but later reads from this SharedPreferences
        // object already see the new values.
        editor.apply();
        // MainActivity shows the intro on its first start after this sign-in.
        getSharedPreferences(SharedPreferencesKeys.USER_PREFS_KEY, MODE_PRIVATE).edit()
            .putBoolean(SharedPreferencesKeys.USER_IS_FIRST_LOG_IN, true).apply();

        //Log analytics.
        FabricWrapper.logLogin(driverId);

        //Register user for Intercom.
        String gcmToken = prefs.getString("gcm_token", "");
        String driverName = driver.getUser().getFirst_name() + " " + driver.getUser().getLast_name();
        IntercomWrapper.registerIdentifiedUser(
              Integer.toString(driver.getUser().getId()), gcmToken, driverName);

        //Close keyboard.
        View view = PinLoginActivity.this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard to
        // hide.
        if (view != null) {
          InputMethodManager imm = (InputMethodManager)PinLoginActivity.this
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Intent mainIntent = new Intent(PinLoginActivity.this, MainActivity.class);
        // MainActivity receives should_reload as true after each successful sign-in.
        mainIntent.putExtra("should_reload", true);
        startActivity(mainIntent);
        finish();
      }catch(JSONException e){
        e.printStackTrace();
      }

      // This still runs after finish(), so the dialog is dismissed before the activity goes away.
      mProgressDialog.dismiss();
      mConfirmButton.setEnabled(true);
    }
  }

  private class LoginErrorListener implements Response.ErrorListener{
    @Override public void onErrorResponse(VolleyError error) {
      NetworkResponse response = error.networkResponse;
      if(response != null && response.data != null){
        String json = new String(response.data);

        try{
          JSONObject obj  = new JSONObject(json);
          // Fields are checked in a fixed order (detail, pin, phone_number, non_field_errors) and
          // only the first match is shown.
          if(obj.has("detail")){
            Toast.makeText(PinLoginActivity.this, obj.getJSONArray("detail").getString(0),
                Toast.LENGTH_SHORT).show();
          }else if(obj.has("pin")){
            Toast.makeText(PinLoginActivity.this, obj.getJSONArray("pin").getString(0),
                Toast.LENGTH_SHORT).show();
          }else if(obj.has("phone_number")){
            Toast.makeText(PinLoginActivity.this, obj.getJSONArray("phone_number").getString(0),
                Toast.LENGTH_SHORT).show();
          }else if(obj.has("non_field_errors")){
            Toast.makeText(PinLoginActivity.this, obj.getJSONArray("non_field_errors")
                .getString(0), Toast.LENGTH_SHORT).show();
          }
        }catch(JSONException e){
          e.printStackTrace();
          // Any body that is not JSON, or a field that is not an array, ends up here with a
          // generic hint about an expired PIN.
          Toast.makeText(PinLoginActivity.this,
              "Something went wrong. The PIN may have expired. Try going back and re-requesting a PIN",
              Toast.LENGTH_SHORT).show();
        }
      }

      mProgressDialog.dismiss();
      mConfirmButton.setEnabled(true);
    }
  }
}
