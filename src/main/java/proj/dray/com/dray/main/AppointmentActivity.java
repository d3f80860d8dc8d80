/*
 * Shows the details of a load's next stop and lets the driver record leaving that stop. onCreate
 * reads the action type, the load (a Gson JSON string) and an optional location from saved state
 * or the intent. It then fills the detail list, notes and arrival timer, and wires the confirm
 * button and the claim link. Tapping Done in the confirm dialog sends the departure through
 * mRequestManager when online, and a Volley callback updates the local load and finishes the
 * screen. When offline it writes a loadaction row, updates the local load and finishes at once.
 * onSaveInstanceState writes the same three keys back, and the back key is ignored.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.models.ReferenceNumber;
import proj.dray.com.dray.services.LocationService;
import proj.dray.com.dray.util.DetailListArrayAdapter;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.IntercomWrapper;

public class AppointmentActivity extends DrayActivity {

    /**
     * These keys name both the intent extras a caller sets and the saved-state entries: the type
     * travels as a Serializable enum, the load as a Gson JSON string and the location as a
     * Parcelable.
     */
    public static final String APPOINTMENT_TYPE_KEY = "appointment_type";
    public static final String APPOINTMENT_LOAD_KEY = "load";
    public static final String APPOINTMENT_LOAD_ACTION_KEY = "load_action";
    public static final String APPOINTMENT_LOCATION_KEY = "location";

    /**
     * START_PICK and END_PICK choose the loading wording and an END_PICK departure; START_DROP and
     * END_DROP choose the unloading wording, and every value other than the two pick types is
     * recorded as END_DROP.
     */
    private DrayUtils.LoadActionType mLoadActionType;
    private Load mLoad;
    /**
     * Sent with the departure; when null, both coordinates go out as -1.
     */
    private Location mLocation;

    private TextView mOSDClaimText;

    private ScrollView mScrollView;

    private TextView mNotesLabel;
    private TextView mNotes;

    private ListView mAppointmentListView;

    private Chronometer mChronometer;

    private RelativeLayout mCheckoutButton;
    private TextView mConfirmText;

    /**
     * Both Volley listeners dismiss this dialog, so it must be assigned before the request is
     * sent.
     */
    private ProgressDialog mLoadingDialog;

    //Toolbar
    private Button mBackButton;
    private TextView mActionBarTitle;
    private FrameLayout mIntercomContainer;
    private ImageView mIntercomButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        // Saved state takes priority over the intent, so a recreated activity keeps the load it
        // had. Each key is checked on its own, so a missing entry leaves only that field null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(APPOINTMENT_TYPE_KEY)) {
                mLoadActionType = (DrayUtils.LoadActionType) savedInstanceState.getSerializable(APPOINTMENT_TYPE_KEY);
            }

            if (savedInstanceState.containsKey(APPOINTMENT_LOAD_KEY)) {
                mLoad = mGson.fromJson(savedInstanceState.getString(APPOINTMENT_LOAD_KEY), Load.class);
            }

            if (savedInstanceState.containsKey(APPOINTMENT_LOCATION_KEY)) {
                mLocation = savedInstanceState.getParcelable(APPOINTMENT_LOCATION_KEY);
            }
        } else if (getIntent() != null) {
            // Gson returns null for a null string. An intent without the load extra therefore
            // leaves mLoad null, and the getNext_load_action call below throws, so callers must
            // pass both the load and the type.
            mLoadActionType = (DrayUtils.LoadActionType) getIntent().getSerializableExtra(APPOINTMENT_TYPE_KEY);

            mLoad = mGson.fromJson(getIntent().getStringExtra(APPOINTMENT_LOAD_KEY), Load.class);
            mLocation = getIntent().getParcelableExtra(APPOINTMENT_LOCATION_KEY);
        }

        //Set up Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        // The custom view's parent is the support Toolbar; setting its content insets to zero lets
        // the bar layout reach both edges.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0,0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Appointment Info");
        mIntercomButton = (ImageView) v.findViewById(R.id.action_bar_intercom_button);
        mIntercomButton.setVisibility(View.VISIBLE);
        mIntercomContainer = (FrameLayout) v.findViewById(R.id.action_bar_intercom_container);
        // The listener sits on the container, so a tap anywhere in it, not only on the icon, opens
        // the composer.
        mIntercomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntercomWrapper.displayMessageComposer();
            }
        });

        //Get views
        mScrollView = (ScrollView) findViewById(R.id.appointment_scrollview);
        mNotesLabel = (TextView) findViewById(R.id.appointment_notes_label);
        mNotes  = (TextView) findViewById(R.id.appointment_notes);
        mAppointmentListView = (ListView) findViewById(R.id.appointment_listview);
        mChronometer = (Chronometer) findViewById(R.id.appointment_timer);
        mCheckoutButton = (RelativeLayout) findViewById(R.id.appointment_confirm_button);
        mConfirmText = (TextView) findViewById(R.id.appointment_confirm_text);
        mOSDClaimText = (TextView) findViewById(R.id.appointment_osd_claim_text);

        // With no next action, the detail list, notes and timer stay as the layout left them, but
        // the confirm button and claim link are still wired.
        if (mLoad.getNext_load_action() != null) {
            // LinkedHashMap keeps insertion order. A repeated key replaces the earlier value in
            // place, so the list height below is sized by the map.
            LoadAction nextAction = mLoad.getNext_load_action();

            final LinkedHashMap<String, String> detailMap = new LinkedHashMap<>();

            //External load ID (load confirmation number) or Dray load ID
            if (mLoad.getExternal_load_id() != null) {
                detailMap.put("Load Confirmation Number", mLoad.getExternal_load_id());
            } else {
                detailMap.put("Dray L#", mLoad.getId());
            }

            //Reference numbers
            for (ReferenceNumber referenceNumber : nextAction.getReference_numbers()) {
                detailMap.put(referenceNumber.getKey(), referenceNumber.getValue());
            }

            //Appointment Number & Order ID
            if (nextAction.getAppointment_number() != null && !nextAction.getAppointment_number().isEmpty()) {
                detailMap.put("Appointment Number", nextAction.getAppointment_number());
            }

            if (nextAction.getOrder_number() != null && !nextAction.getOrder_number().isEmpty()) {
                detailMap.put("Order ID", nextAction.getOrder_number());
            }

            //Appointment day and time
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            // The server string carries no zone marker, so it is read as UTC; for example
            // 2015-12-04T13:00:00 becomes 13:00 UTC.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A null datetime adds neither row; an unparsable one adds both rows as Unscheduled.
            if (nextAction.getDatetime_utc() != null) {
                try {
                    //e.g. Fri Dec 04
                    Date d = df.parse(nextAction.getDatetime_utc());
                    // Date.toString renders in the device's default zone as weekday, month, day
                    // and so on, so the first ten characters give the day in local time rather
                    // than in UTC.
                    detailMap.put("Appointment Day", d.toString().substring(0,10));

                    //e.g. 08:00 AM, EST
                    SimpleDateFormat prettyTimeFormat = new SimpleDateFormat("hh:mm a, z");
                    detailMap.put("Appointment Time", prettyTimeFormat.format(d));

                } catch (ParseException e) {
                    detailMap.put("Appointment Day", "Unscheduled");
                    detailMap.put("Appointment Time", "Unscheduled");
                }
            }

            mAppointmentListView.setAdapter(new DetailListArrayAdapter(this, R.layout.detail_list_view_item, detailMap));

            // The height is the entry count times one basic row plus 10dp; for example, 6 entries
            // with 48px rows and a 10dp margin that converts to 20px give 288 + 20 = 308px.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int)(detailMap.size()*this.getResources().getDimension(R.dimen.row_height_basic)) + DrayUtils.convertDpToPixel(this,10));
            mAppointmentListView.setLayoutParams(params);

            //Set notes
            if (nextAction.getNotes() != null && !nextAction.getNotes().isEmpty()) {
                mNotesLabel.setVisibility(View.VISIBLE);
                mNotes.setVisibility(View.VISIBLE);
                mNotes.setText(nextAction.getNotes());
            } else {
                mNotesLabel.setVisibility(View.GONE);
                mNotes.setVisibility(View.GONE);
            }

            //Set arrival timer
            try {
                if (nextAction.getArrival_at() != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Setting the base back by the time since arrival makes the timer count from
                    // arrival: an arrival 5 minutes ago moves the base 300000 ms before
                    // elapsedRealtime, and the display starts at 05:00.
                    mChronometer.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - format.parse(nextAction.getArrival_at()).getTime()));
                }

                // With no arrival time the timer starts from its existing base. A parse failure
                // jumps to the catch before this call, so in that case the timer does not run.
                mChronometer.start();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //Set confirm button text
        switch (mLoadActionType) {
            case START_PICK:
            case END_PICK:
                mConfirmText.setText("Depart from Stop");
                break;
            case START_DROP:
            case END_DROP:
                mConfirmText.setText("Depart from Stop");
                break;
        }

        //Set up confirmation button
        mCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog and nothing is sent; only Done leads to a
                // checkout.
                AlertDialog dialog = new AlertDialog.Builder(AppointmentActivity.this)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Online, the screen stays open until a Volley callback ends it.
                                // Offline, the departure is stored in the local database and the
                                // screen finishes at once with RESULT_OK.
                                if (DrayUtils.isOnline(AppointmentActivity.this)) {
                                    handleCheckOut();
                                } else {
                                    handleOfflineCheckOut();

                                    AppointmentActivity.this.setResult(Activity.RESULT_OK);
                                    AppointmentActivity.this.finish();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                // The title and message are set after create(), so one builder serves both pick
                // and drop stops.
                switch (mLoadActionType) {
                    case START_PICK:
                    case END_PICK:
                        dialog.setTitle("Finished loading?");
                        dialog.setMessage("Tap Done when you have loaded your truck.");
                        break;
                    case START_DROP:
                    case END_DROP:
                        dialog.setTitle("Finished unloading?");
                        dialog.setMessage("Tap Done when your truck has been unloaded.");
                        break;
                }

                dialog.show();
            }
        });

        //Set up OSD claim link
        SpannableString ssOSDClaim = new SpannableString(getResources().getString(R.string.title_osd_claim));
        ClickableSpan clickableSpanOSDClaim = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent claimsIntent = new Intent(AppointmentActivity.this, ClaimsActivity.class);
                // The action ID is turned into a string because ClaimsActivity reads both IDs with
                // getStringExtra, which returns null for an int extra.
                claimsIntent.putExtra(ClaimsActivity.CLAIMS_LOAD_ID, mLoad.getId());
                if (mLoad.getNext_load_action() != null) {
                    claimsIntent.putExtra(ClaimsActivity.CLAIMS_LOAD_ACTION_ID, Integer.toString(mLoad.getNext_load_action().getId()));
                }
                startActivity(claimsIntent);
            }
        };

        // The span covers the whole text, and the LinkMovementMethod set below is what delivers
        // taps to a ClickableSpan.
        ssOSDClaim.setSpan(clickableSpanOSDClaim,0,ssOSDClaim.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mOSDClaimText.setText(ssOSDClaim);
        mOSDClaimText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-null fields are written, matching the containsKey checks in onCreate; the load
        // is stored as Gson JSON and rebuilt from it there.
        if (mLoadActionType != null) {
            outState.putSerializable(APPOINTMENT_TYPE_KEY, mLoadActionType);
        }

        if (mLoad != null) {
            outState.putString(APPOINTMENT_LOAD_KEY,mGson.toJson(mLoad,Load.class));
        }

        if (mLocation != null) {
            outState.putParcelable(APPOINTMENT_LOCATION_KEY,mLocation);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Back does nothing, so this screen closes only through the checkout paths or the error
     * listener.
     */
    @Override
    public void onBackPressed() {
        //Disable back
    }

    /**
     * Sends the departure with coordinates and returns at once; the Volley listeners dismiss the
     * dialog and finish the activity.
     */
    private void handleCheckOut() {
        //Create JSON object
        JSONObject object = new JSONObject();

        try {
            // Both groups build the same body and call updateDeparture. An action type outside
            // these four sends nothing and shows no dialog.
            switch (mLoadActionType) {
                case START_PICK:
                case END_PICK:
                    if (mLocation != null) {
                        object.put("latitude", mLocation.getLatitude());
                        object.put("longitude", mLocation.getLongitude());
                    } else {
                        // -1 in both coordinates marks that no location was available.
                        object.put("latitude", -1);
                        object.put("longitude", -1);
                    }

                    // The dialog cannot be cancelled, so it blocks the screen until a listener
                    // dismisses it.
                    mLoadingDialog = ProgressDialog.show(this, "Sending Information", "Please wait.");
                    mLoadingDialog.setCancelable(false);
                    mLoadingDialog.setCanceledOnTouchOutside(false);

                    //Cancel any pending reminders
                    mNotificationsManager.cancelAllReminders();

                    // The local copy is marked END_PICK or END_DROP once the server has the
                    // departure (UpdateActionListener), so a failed request leaves the stop to
                    // depart again.
                    mRequestManager.updateDeparture(object, mLoad.getId(), new UpdateActionListener(), new UpdateActionErrorListener());
                    break;
                case START_DROP:
                case END_DROP:
                    if (mLocation != null) {
                        object.put("latitude", mLocation.getLatitude());
                        object.put("longitude", mLocation.getLongitude());
                    } else {
                        object.put("latitude", -1);
                        object.put("longitude", -1);
                    }

                    mLoadingDialog = ProgressDialog.show(this, "Sending Information", "Please wait.");
                    mLoadingDialog.setCancelable(false);
                    mLoadingDialog.setCanceledOnTouchOutside(false);

                    //Cancel any pending reminders
                    mNotificationsManager.cancelAllReminders();

                    mRequestManager.updateDeparture(object, mLoad.getId(), new UpdateActionListener(), new UpdateActionErrorListener());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle checkout request without network connectivity
     */
    private void handleOfflineCheckOut() {
        // Writes one loadaction row holding the departure type, coordinates and time, then updates
        // the local load with the same type the online success listener uses.
        double latitude;
        double longitude;

        if (mLocation != null) {
            latitude = mLocation.getLatitude();
            longitude = mLocation.getLongitude();
        } else {
            latitude = -1;
            longitude = -1;
        }

        SQLiteDatabase db = mDrayDbHelper.getWritableDatabase();
        // getTimeInMillis gives epoch milliseconds whatever the calendar's zone, so the GMT zone
        // does not shift the stored value.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long time = cal.getTimeInMillis();

        ContentValues values = new ContentValues();
        values.put("loadid", mLoad.getId());
        // Stored as a departure (END_PICK/END_DROP), as the online path sends it; the local load
        // copy below is updated with that same type.
        DrayUtils.LoadActionType departureType = (mLoadActionType == DrayUtils.LoadActionType.START_PICK
                || mLoadActionType == DrayUtils.LoadActionType.END_PICK)
                ? DrayUtils.LoadActionType.END_PICK : DrayUtils.LoadActionType.END_DROP;
        values.put("type", departureType.toString());
        // Every value is stored as a string; for example, a latitude of -1 becomes "-1.0".
        values.put("latitude", Double.toString(latitude));
        values.put("longitude", Double.toString(longitude));
        values.put("timestamp", Long.toString(time));
        db.insert("loadaction", "null", values);

        //Update local copy of the load
        DrayUtils.updateLocalLoad(this, mGson, departureType);

        //Cancel any pending reminders
        mNotificationsManager.cancelAllReminders();
    }

    //region Volley Callbacks

    /**
     * Set up a listener to listen for a response.
     * Upon receiving one, finish with RESULT_OK.
     */
    private class UpdateActionListener implements Response.Listener<JSONObject> {
        /**
         * The local load is marked departed, and reminders are cancelled again, only here, after
         * the server has accepted the departure.
         */
        @Override
        public void onResponse(JSONObject response) {
            // Dismissed first, so the dialog does not outlive the finished activity.
            mLoadingDialog.dismiss();

            //Update local copy of the load
            DrayUtils.updateLocalLoad(AppointmentActivity.this, mGson,
                    mLoadActionType == DrayUtils.LoadActionType.START_PICK || mLoadActionType == DrayUtils.LoadActionType.END_PICK
                            ? DrayUtils.LoadActionType.END_PICK : DrayUtils.LoadActionType.END_DROP);

            //Send last known device location
            LocationService.sendLastKnownLocation(AppointmentActivity.this);

            mNotificationsManager.cancelAllReminders();

            // RESULT_OK tells the caller the stop was departed, the same result the offline path
            // returns.
            AppointmentActivity.this.setResult(Activity.RESULT_OK);
            AppointmentActivity.this.finish();

        }
    }

    private class UpdateActionErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // No result is set before finish, so the caller gets the default RESULT_CANCELED and
            // can tell a failed request from a success.
            mCheckoutButton.setEnabled(true);
            mLoadingDialog.dismiss();

            NetworkResponse networkResponse = error.networkResponse;

            Toast.makeText(AppointmentActivity.this,"Error checking in", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //endregion
}
