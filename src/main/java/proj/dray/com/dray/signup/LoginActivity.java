/*
 * Sign-in screen where the driver enters a phone number to request a PIN by text. The login button
 * sends the number, with +1 added when missing, through getPinRequest. GetPinListener then opens
 * PinLoginActivity with the same formatted number, and GetPinErrorListener shows the server's
 * first message for phone_number or non_field_errors. Both the back key and the back text return
 * to SignupActivity. The disclaimer gets two clickable spans that open WebviewActivity with the
 * privacy policy or terms url.
 */
package proj.dray.com.dray.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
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
import proj.dray.com.dray.main.WebviewActivity;
import proj.dray.com.dray.util.DrayActivity;

public class LoginActivity extends DrayActivity {
  private EditText mPhone;
  private Button mLoginButton;
  private TextView mDisclaimer;
  private TextView mBackButton;
  private ProgressDialog mProgressDialog;

  @Override
  public void onBackPressed(){
    Intent backIntent = new Intent(this, SignupActivity.class);
    startActivity(backIntent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signin);

    mPhone = (EditText) findViewById(R.id.signin_phone);
    mLoginButton = (Button) findViewById(R.id.signin_login_button);
    mDisclaimer = (TextView) findViewById(R.id.signin_disclaimer);
    mBackButton = (TextView) findViewById(R.id.signin_back_button);

    mBackButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent backIntent = new Intent(LoginActivity.this, SignupActivity.class);
        startActivity(backIntent);
        finish();
      }
    });

    mPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    mLoginButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        try {
          // The button stays disabled until one of the listeners re-enables it, so a second tap
          // cannot send a second request while one is pending.
          mLoginButton.setEnabled(false);

          JSONObject data = new JSONObject();
          data.put("phone_number", formatPhoneNumber(mPhone.getText().toString()));

          mProgressDialog = ProgressDialog.show(LoginActivity.this, "Requesting pin code",
              "Please wait.");
          // The dialog cannot be dismissed by the user; only the two listeners dismiss it.
          mProgressDialog.setCancelable(false);
          mProgressDialog.setCanceledOnTouchOutside(false);
          // mRequestManager comes from DrayActivity; exactly one of the two listeners runs when
          // the request ends.
          mRequestManager.getPinRequest(data, new GetPinListener(), new GetPinErrorListener());
        }catch(JSONException e){
          e.printStackTrace();
        }
      }
    });

    //Add linkable spans.
    SpannableString ss = new SpannableString(getResources().
        getString(R.string.title_signin_disclaimer));
    ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
      @Override public void onClick(View textView) {
        Intent showWebViewIntent = new Intent(LoginActivity.this, WebviewActivity.class);
        showWebViewIntent.putExtra("url", getResources().getString(R.string.privacy_policy_url));
        showWebViewIntent.putExtra("type", WebviewActivity.WebsiteType.NORMAL);
        startActivity(showWebViewIntent);
      }
    };
    ClickableSpan termsOfServiceClickableSpan = new ClickableSpan() {
      @Override public void onClick(View textView) {
        Intent showWebViewIntent = new Intent(LoginActivity.this, WebviewActivity.class);
        showWebViewIntent.putExtra("url", getResources().getString(R.string.terms_of_service_url));
        showWebViewIntent.putExtra("type", WebviewActivity.WebsiteType.NORMAL);
        startActivity(showWebViewIntent);
      }
    };

    // The privacy span runs from the first capital P up to, but not including, the next period;
    // the text must contain both, or indexOf returns -1 and setSpan throws.
    int start = ss.toString().indexOf("P");
    int end = ss.toString().indexOf(".", start);
    ss.setSpan(privacyPolicyClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    start = ss.toString().indexOf("Terms");
    // The end is exclusive, so the length of "Service" is added to cover the whole word: if
    // "Terms" starts at 10 and "Service" at 19, the span is 10 to 26.
    end = ss.toString().indexOf("Service", start) + "Service".length();
    ss.setSpan(termsOfServiceClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    mDisclaimer.setText(ss);
    // Without LinkMovementMethod the TextView ignores taps on ClickableSpans.
    mDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private String formatPhoneNumber(String number){
    // "5551234567" becomes "+15551234567", and a number already starting with +1 is returned
    // unchanged.
    if(!number.startsWith("+1")){
      return "+1" + number;
    }else{
      return number;
    }
  }

  private class GetPinListener implements Response.Listener<JSONObject>{
    @Override
    public void onResponse(JSONObject response) {
      try{
        // The value is not used, but a reply without "details" throws here and skips navigation,
        // while the dialog is still dismissed below.
        String details = response.getString("details");
        Intent pinLoginIntent = new Intent(LoginActivity.this, PinLoginActivity.class);
        // The number is formatted again from the current field text, the same way it was for the
        // request.
        pinLoginIntent.putExtra("phone_number", formatPhoneNumber(mPhone.getText().toString()));

        startActivity(pinLoginIntent);
        finish();
      }catch(JSONException e){
        e.printStackTrace();
      }

      // This runs whether or not navigation happened, so the dialog never outlives a response.
      mProgressDialog.dismiss();
      mLoginButton.setEnabled(true);
    }
  }

  private class GetPinErrorListener implements Response.ErrorListener{
    @Override public void onErrorResponse(VolleyError error) {
      NetworkResponse response = error.networkResponse;
      // With no network response or body, no toast is shown and only the dialog and button are
      // reset.
      if(response!= null && response.data != null) {
        // new String(byte[]) decodes with the platform's default charset.
        String json = new String(response.data);

        try{
          JSONObject obj = new JSONObject(json);
          if(obj.has("phone_number")){
            // Only the first message of the field's array is shown.
            Toast.makeText(LoginActivity.this, obj.getJSONArray("phone_number").getString(0),
                Toast.LENGTH_SHORT).show();
          }else if(obj.has("non_field_errors")){
            Toast.makeText(LoginActivity.this, obj.getJSONArray("non_field_errors").getString(0),
                Toast.LENGTH_SHORT).show();
          }
        }catch(JSONException e){
          e.printStackTrace();
          Toast.makeText(LoginActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
      }

      mProgressDialog.dismiss();
      mLoginButton.setEnabled(true);
    }
  }
}
