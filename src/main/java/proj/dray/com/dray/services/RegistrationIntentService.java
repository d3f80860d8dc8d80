/*
 * Gets a GCM registration token through InstanceID and stores it in the "general" preferences
 * under gcm_token. When the device is online it also sends the token to the server with
 * addGcmRegistrationId. Neither response listener acts on the reply.
 */
package proj.dray.com.dray.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.NetworkRequestManager;

public class RegistrationIntentService extends IntentService {
  private NetworkRequestManager mRequestManager;

  public RegistrationIntentService() {
    // The string names the worker thread that IntentService runs onHandleIntent on.
    super("RegistrationIntentService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Built here, once the service has its context.
    mRequestManager = new NetworkRequestManager(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // onHandleIntent runs on IntentService's worker thread, so the blocking getToken call does not
    // stall the UI.
    InstanceID instanceID = InstanceID.getInstance(this);

    try {
      // The token is scoped to the project number resource; an IOException here skips both storing
      // and sending.
      String token = instanceID.getToken(getString(R.string.google_project_num),
          "GCM", null);

      //Save token in Shared Prefs.
      SharedPreferences prefs = getSharedPreferences("general", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();

      editor.putString("gcm_token", token);
      editor.apply();

      // When offline the token is only stored locally, and nothing in this service sends it later.
      if(DrayUtils.isOnline(this)){
        try{
          JSONObject object = new JSONObject();
          object.put("gcm_registration_id", token);

          mRequestManager.addGcmRegistrationId(object, new AddGcmListener(),
              new AddGcmErrorListener());
        }catch(JSONException e){
          e.printStackTrace();
        }
      }

      Log.d("DrayDebug", "token received");

    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  private class AddGcmListener implements Response.Listener<JSONObject>{
    @Override public void onResponse(JSONObject response) {

    }
  }

  private class AddGcmErrorListener implements Response.ErrorListener{
    @Override public void onErrorResponse(VolleyError error) {
      NetworkResponse response = error.networkResponse;
    }
  }
}
