/*
 * Shows one load offer to a driver, fetched by uuid from the saved state or the launching intent,
 * and lets the driver accept or reject it. onCreate reads the uuid and optional token, starts
 * getOffer through the shared request manager and blocks the screen with a progress dialog until
 * GetOfferListener or GetOfferErrorListener answers. GetOfferListener parses the JSON into mOffer,
 * fills the detail list and the map, then asks for a route polyline through the offer's load
 * action coordinates. Accepting sends a tender holding the offer uuid, stored driver id and token,
 * and both a successful tender and a confirmed rejection return to MainActivity with a reload
 * flag. mOffer is assigned only in GetOfferListener, and onRefresh and the accept confirmation
 * both read it.
 */
package proj.dray.com.dray.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.models.Offer;
import proj.dray.com.dray.util.DetailListArrayAdapter;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.MapboxMapView;

public class OfferActivity extends DrayActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The same key is used for the intent extra and the saved-state bundle, so a recreated screen
     * reads the uuid from where onSaveInstanceState wrote it.
     */
    public static final String OFFER_UUID_KEY = "uuid";
    public static final String OFFER_TOKEN = "token";
    /**
     * Null until the first successful fetch, then replaced by each later fetch, including those
     * started by a pull to refresh.
     */
    private Offer mOffer;
    private String mOfferUuid;
    /**
     * Optional; it is put into the tender JSON as it stands, even when no token was supplied.
     */
    private String mOfferToken;

    /**
     * One field serves both the loading and the sending dialog, and every response and error
     * listener below dismisses whichever dialog it currently holds.
     */
    private ProgressDialog mProgressDialog;
    private TextView mActionBarTitle;
    private Button mAcceptButton;
    private Button mRejectButton;
    private AlertDialog mRejectDialog;
    private AlertDialog mAcceptDialog;

    private MapboxMapView mMapboxMapView;
    private ListView mLoadDetailsView;
    private ScrollView mScrollView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNotesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);


        // Saved state wins over the intent, so after recreation the uuid comes from the bundle and
        // the intent is not consulted.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(OFFER_UUID_KEY)) {
                mOfferUuid = savedInstanceState.getString(OFFER_UUID_KEY);
                mRequestManager.getOffer(mOfferUuid, new GetOfferListener(),
                        new GetOfferErrorListener());

                // Block the UI while the offer details are retrieved
                mProgressDialog = ProgressDialog.show(this, "Getting Offer Details", "Please wait.");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            } else {
                // finish() does not return from onCreate, so the remaining setup below still runs
                // before the activity closes.
                Toast.makeText(this, "Offer not valid", Toast.LENGTH_SHORT).show();
                finish();
            }

            // The token is read independently of the uuid check, so a bundle may carry one without
            // the other.
            if (savedInstanceState.containsKey(OFFER_TOKEN)) {
                mOfferToken = savedInstanceState.getString(OFFER_TOKEN);
            }
        } else if (getIntent() != null) {
            if (getIntent().hasExtra(OFFER_UUID_KEY)) {
                mOfferUuid = getIntent().getStringExtra(OFFER_UUID_KEY);
                mRequestManager.getOffer(mOfferUuid, new GetOfferListener(),
                        new GetOfferErrorListener());

                // Block the UI while the offer details are retrieved
                mProgressDialog = ProgressDialog.show(this, "Getting Offer Details", "Please wait.");
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            } else {
                Toast.makeText(this, "Offer not valid", Toast.LENGTH_SHORT).show();
                finish();
            }

            if (getIntent().hasExtra(OFFER_TOKEN)) {
                mOfferToken = getIntent().getStringExtra(OFFER_TOKEN);
            }
        }


        // Inflate a custom action bar that contains a title.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // The title comes from a custom layout rather than the default action bar title, and
        // elevation 0 removes the bar's shadow.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        // The custom view's parent Toolbar has its content insets zeroed so the custom layout
        // starts at the very edge of the bar.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Offer");

        mAcceptButton = ((Button) findViewById(R.id.offer_accept));
        mRejectButton = ((Button) findViewById(R.id.offer_reject));
        mLoadDetailsView = ((ListView) findViewById(R.id.offer_detail_listview));
        mScrollView = ((ScrollView) findViewById(R.id.offer_scrollview));
        mSwipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.offer_swipe_container));
        mNotesTextView = ((TextView) findViewById(R.id.offer_notes_value));

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.dray_red);

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot open a second confirmation; it is
                // re-enabled by the cancel listener below or by either tender listener.
                mAcceptButton.setEnabled(false);

                AlertDialog.Builder builder = new AlertDialog.Builder(OfferActivity.this);
                builder.setTitle("Confirm Acceptance")
                        .setMessage("Are you sure to want to accept this offer?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    SharedPreferences sharedPref =
                                            getSharedPreferences("general", Context.MODE_PRIVATE);
                                    // Read from the "general" preferences; when no driver id is
                                    // stored, the empty string is sent as the driver.
                                    String driverId = sharedPref.getString("driver_id", "");

                                    JSONObject details = new JSONObject();
                                    details.put("offer", mOffer.getUuid());
                                    details.put("driver", driverId);
                                    details.put("token", mOfferToken);
                                    mRequestManager.tenderOffer(details,
                                            new TenderOfferListener(), new TenderOfferErrorListener());

                                    // Start a progress dialog to show that the accept is currently
                                    // happening
                                    mAcceptDialog.dismiss();
                                    // The confirmation was dismissed rather than cancelled just
                                    // above, so its cancel listener does not fire and accept stays
                                    // disabled until a tender listener answers.
                                    mProgressDialog = ProgressDialog.show(OfferActivity.this,
                                            "Sending Acceptance", "Please wait.");
                                    mProgressDialog.setCancelable(false);
                                    mProgressDialog.setCanceledOnTouchOutside(false);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // "No" cancels instead of dismissing, which is what triggers the
                                // cancel listener that turns the accept button back on.
                                mAcceptDialog.cancel();
                            }
                        });
                mAcceptDialog = builder.create();
                // The cancel listener is attached after show(), which still precedes any user
                // input because clicks are handled later on the same thread.
                mAcceptDialog.show();
                // Re-enables accept when the dialog is cancelled by "No", the back key or an
                // outside touch.
                mAcceptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mAcceptButton.setEnabled(true);
                    }
                });
            }
        });

        mRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject sends nothing to the server; confirming just returns to MainActivity with
                // the reload flag, the same way a successful accept does.
                AlertDialog.Builder builder = new AlertDialog.Builder(OfferActivity.this);
                builder.setTitle("Confirm Rejection")
                        .setMessage("Are you sure to want to reject this offer?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent returnIntent = new Intent(OfferActivity.this,
                                        MainActivity.class);
                                returnIntent.putExtra("should_reload", true);
                                startActivity(returnIntent);
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dismissing does not trigger the cancel listener below; that
                                // listener runs only when the dialog is closed by the back key or
                                // an outside touch.
                                mRejectDialog.dismiss();
                            }
                        });
                mRejectDialog = builder.create();
                mRejectDialog.show();
                mRejectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mRejectButton.setEnabled(true);
                    }
                });
            }
        });

        // Setup MapboxMapView
        mMapboxMapView = (MapboxMapView) findViewById(R.id.offer_map);
        // The map must be created with the saved state before any other map call, and the
        // lifecycle methods below forward resume, pause, destroy, low memory and saved state to it
        // in step.
        mMapboxMapView.onMapboxCreate(savedInstanceState);
        mMapboxMapView.setMapType(MapboxMapView.MapType.OTHER);
        // This passes whatever mOffer holds at this point; the map is brought up to date later by
        // updateMapWithOffer in GetOfferListener.
        mMapboxMapView.setOffer(mOffer);

        mLoadDetailsView.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMapboxMapView.onMapboxResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMapboxMapView.onMapboxPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mMapboxMapView.onMapboxDestroy();
        // A fetch still running when the screen goes (e.g. on rotation) leaves no dialog behind.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onLowMemory() {
        mMapboxMapView.onMapboxLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keep the offer uuid and token so the offer can be reloaded after recreation, also while
        // it is still loading
        if (mOfferUuid != null) {
            outState.putString(OFFER_UUID_KEY, mOfferUuid);
        }

        if (mOfferToken != null) {
            outState.putString(OFFER_TOKEN, mOfferToken);
        }
        // The map writes its own state into the same bundle after the uuid and token are stored.
        super.onSaveInstanceState(outState);
        mMapboxMapView.onMapboxSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        // A refresh needs a loaded offer for its uuid; without one the spinner is stopped at once,
        // otherwise GetOfferListener stops it when the new data arrives.
        if (mOffer != null) {
            mRequestManager.getOffer(mOffer.getUuid(), new GetOfferListener(),
                    new GetOfferErrorListener());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // Back is disabled; the user has to accept or reject the offer
    @Override
    public void onBackPressed() {
    }

    /**
     * Builds an ordered label-to-value map of the offer's details, hands it to the list adapter
     * and fixes the list's height to the row count times the basic row height, so every row shows
     * at full size. A null offer leaves the views unchanged.
     */
    private void updateViewWithOffer(Offer offer) {
        if (offer != null) {
            // Each label below is put at most once and every put is followed by an increment, so
            // this count always equals detailMap.size() and sets the list height.
            int totalListViewElementCount = 0;

            List<LoadAction> actions = offer.getLoadaction_set();
            // LinkedHashMap keeps insertion order, so rows appear in the order they are put here.
            LinkedHashMap<String, String> detailMap = new LinkedHashMap<>();
            // Pay is in US dollars whatever the device's locale: 1250.0 shows as "$1,250.00".
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);

            detailMap.put("Pay", formatter.format(offer.getBase_cost()));
            totalListViewElementCount++;

            // First Pick and Last Drop come from the first and last load actions; with a single
            // action both rows show the same city and state.
            if (actions.size() > 0) {
                detailMap.put("First Pick", actions.get(0).getCity() + ", " +
                       actions.get(0).getState_code());
                totalListViewElementCount++;

                detailMap.put("Last Drop", actions.get(actions.size() - 1).getCity() + ", " +
                                actions.get(actions.size() - 1).getState_code());
                totalListViewElementCount++;
            }


            // Convert dates from strings (API format) to proper date objects
            if (actions.size() > 0) {
                // Each date is parsed and then cut to the first 10 characters of Date.toString(),
                // which keep the weekday, month and day and drop the time, zone and year. A parse
                // failure skips the remaining date rows, and the count stays in step because
                // increments follow each put.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    detailMap.put("Start Date", dateFormat.parse(actions.get(0).getDate()).toString()
                            .substring(0, 10));
                    totalListViewElementCount++;
                    detailMap.put("End Date", dateFormat.parse(actions.get(actions.size() - 1).
                            getDate()).toString().substring(0, 10));
                    totalListViewElementCount++;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Width and length are shown in inches, each followed by a double-quote mark, as width
            // x length.
            detailMap.put("Pallet Size", offer.getPallet_width() + "\" x " +
                    offer.getPallet_length() + "\"");
            totalListViewElementCount++;
            detailMap.put("Pallet Count", Integer.toString(offer.getPallet_count()));
            totalListViewElementCount++;
            // Double.toString keeps the decimal part, so a weight of 1500 shows as "1500.0 lbs".
            detailMap.put("Weight", Double.toString(offer.getWeight()) + " lbs");
            totalListViewElementCount++;

            // Temperature rows appear only for reefer trailers: a minimum alone shows one value,
            // and a minimum with a maximum shows a range.
            if (DrayUtils.decipherTrailerType(offer.getTrailer_type()).
                    equals(DrayUtils.TrailerType.REEFER)) {
                if (offer.getTemperature() != null) {
                    if (offer.getTemperature_max() != null) {
                        detailMap.put("Temperature", offer.getTemperature() + " to " +
                                offer.getTemperature_max() + " ℉");
                        totalListViewElementCount++;
                    } else {
                        detailMap.put("Temperature", offer.getTemperature() + " ℉");
                        totalListViewElementCount++;
                    }
                }

                // A temperature kind that decipherTemperatureKind maps to null adds no row.
                if (DrayUtils.decipherTemperatureKind(offer.getTemperature_kind()) != null) {
                    detailMap.put("Temperature Category", DrayUtils.decipherTemperatureKind(offer.
                            getTemperature_kind()).toString());
                    totalListViewElementCount++;
                }
            }

            detailMap.put("Trailer Type", DrayUtils.decipherTrailerType(offer.getTrailer_type()).
                    toString());
            totalListViewElementCount++;
            detailMap.put("Trailer Size", DrayUtils.decipherTrailerSize(offer.getTrailer_size()).
                    toString());
            totalListViewElementCount++;

            // Company is optional; with no company object the row is left out.
            if (offer.getCompany() != null) {
                detailMap.put("Company", offer.getCompany().getCompany_name());
                totalListViewElementCount++;
            }

            ArrayAdapter<java.util.Map.Entry<String, String>> adapter =
                    new DetailListArrayAdapter(
                    OfferActivity.this,
                    R.layout.detail_list_view_item,
                    detailMap);
            mLoadDetailsView.setAdapter(adapter);

            // getDimension returns pixels, so 10 rows at a row_height_basic of 48 px give a list
            // 480 px tall.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (totalListViewElementCount * getResources().
                            getDimension(R.dimen.row_height_basic)));
            mLoadDetailsView.setLayoutParams(params);

            // Null and empty notes both show the "No notes" placeholder.
            if (offer.getNotes() != null && !offer.getNotes().isEmpty()) {
                mNotesTextView.setText(offer.getNotes());
            } else {
                mNotesTextView.setText("No notes");
            }
        }
    }

    private class GetOfferListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Gson maps the whole response onto Offer; the new object replaces any previous one
            // before the views and map are redrawn from it.
            mOffer = mGson.fromJson(response.toString(), Offer.class);

            // Update the view
            updateViewWithOffer(mOffer);
            mMapboxMapView.updateMapWithOffer(mOffer);

            mSwipeRefreshLayout.setRefreshing(false);
            // On a refresh this dialog was already dismissed after the first load, and dismissing
            // it again has no further effect.
            mProgressDialog.dismiss();

            // Compute and get the polyline the driver would take to travel to/from stops
            ArrayList<LatLng> coordinates = new ArrayList<>();
            // Coordinates are collected in load-action order, so the requested route visits the
            // stops in that order.
            for (LoadAction action : mOffer.getLoadaction_set()) {
                coordinates.add(new LatLng(action.getLatitude(), action.getLongitude()));
            }
            mRequestManager.getPolyline(coordinates, new GetPolylineListener(),
                    new GetPolylineErrorListener());
        }
    }

    private class GetOfferErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Every fetch error, whatever its cause, is shown to the driver as an expired offer
            // and the screen closes, including an error on a pull to refresh.
            mProgressDialog.dismiss();

            NetworkResponse response = error.networkResponse;
            // Make a toast to show an error has occurred
            Toast.makeText(OfferActivity.this,
                    "Offer has expired.",
                    Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    private class GetPolylineListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Walks routes[0].geometry.coordinates; any missing key or wrong type throws
                // JSONException, and the offer then stays on screen without a route.
                JSONArray coordinates = (JSONArray)((JSONObject)((JSONObject)((JSONArray)
                        response.get("routes")).get(0)).get("geometry")).get("coordinates");
                ArrayList<LatLng> points = new ArrayList<>();
                for (int i = 0; i < coordinates.length(); i++) {
                    // [lng, lat]
                    JSONArray longLat = (JSONArray) coordinates.get(i);
                    // Each pair arrives as longitude first, so [-87.6, 41.8] becomes LatLng(41.8,
                    // -87.6).
                    points.add(new LatLng(longLat.getDouble(1), longLat.getDouble(0)));
                }
                mMapboxMapView.setRoutePolyline(points);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class GetPolylineErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed route request is only logged, and the offer stays visible without a route
            // line.
            error.printStackTrace();
        }
    }

    private class TenderOfferListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Re-enable the accept button
            mAcceptButton.setEnabled(true);
            // Dismiss the progress dialog
            mProgressDialog.dismiss();

            // Return to main activity and have it reload
            Intent returnIntent = new Intent(OfferActivity.this, MainActivity.class);
            // Sends the driver back to MainActivity with should_reload set, so the accepted load
            // is picked up there; finish() removes this screen from the stack.
            returnIntent.putExtra("should_reload", true);
            startActivity(returnIntent);
            finish();
        }
    }

    private class TenderOfferErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Make a toast to let the driver know that there was an error
            mAcceptButton.setEnabled(true);
            // Both the button and the dialog are reset before the error body is inspected, so the
            // driver can try accepting again even when no body is available.
            mProgressDialog.dismiss();
            Toast.makeText(OfferActivity.this, "Error accepting load.",
                    Toast.LENGTH_SHORT).show();

            NetworkResponse response = error.networkResponse;
            // No response body on timeouts or connection failures
            if (response == null || response.data == null) {
                return;
            }
            // The body is decoded with the platform default charset and split on newlines, so each
            // line becomes its own log entry under the DrayDebug tag.
            String debug = new String(response.data);
            String[] array = debug.split("\n");
            for (String str : array) {
                Log.d("DrayDebug", str);
            }
        }
    }
}
