/*
 * A banner button that walks a driver through the arrival and finish steps of a load's pickup and
 * drop. setActionType picks the label and icon. setEnabled swaps between a click listener that
 * acts and one that only explains why it is unavailable. The caller must supply the load, the
 * location and the parent fragment before a tap, because the click handlers read them. Start
 * actions confirm in a dialog and send the coordinates through NetworkRequestManager;
 * CheckInListener then opens AppointmentActivity for result through the parent fragment, while end
 * actions open that activity at once.
 */
package proj.dray.com.dray.util;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.main.AppointmentActivity;
import proj.dray.com.dray.main.LoadViewFragment;
import proj.dray.com.dray.models.Load;

public class ActionBannerView extends RelativeLayout {

    private RelativeLayout mActionButton;
    private TextView mActionText;
    private ImageView mActionImage;

    /**
     * Null until setActionType is called. The enabled listener ignores taps while it is null, and
     * every other switch on it is reached only after that check.
     */
    private DrayUtils.LoadActionType mActionType;
    /**
     * Both dialogs are kept in fields so their own button handlers can dismiss them.
     */
    private AlertDialog mConfirmDialog;
    private AlertDialog mDisabledDialog;

    private Gson mGson;
    private Load mLoad;
    private Context mContext;
    /**
     * Results come back to this fragment's onActivityResult under LOAD_ACTION_APPOINTMENT_REQUEST.
     * It must be set before an end action or a successful check-in, since both call
     * startActivityForResult on it.
     */
    private Fragment parent;
    /**
     * Shared between handleCheckIn and the two network listeners: it is shown just before the
     * request, and each listener dismisses it.
     */
    private ProgressDialog mLoadingDialog;
    /**
     * May be null. The check-in body then carries -1 for both coordinates, and the appointment
     * intent carries a null location extra.
     */
    private Location mCurrentLocation;
    private NetworkRequestManager mRequestManager;
    private DrayNotificationsManager mNotificationsManager;

    /**
     * Every constructor defers to init, so a banner built in code and one inflated from XML get
     * the same children and start disabled.
     */
    public ActionBannerView(Context context) {
        super(context);
        init(null, 0);
    }

    public ActionBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ActionBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's views become children of this banner and are
        // found through mainView.
        View mainView = inflater.inflate(R.layout.action_banner, this, true);

        mContext = getContext();

        mGson = new GsonBuilder().setPrettyPrinting().create();

        mNotificationsManager = new DrayNotificationsManager(getContext());

        mRequestManager = new NetworkRequestManager(getContext());

        mActionButton = (RelativeLayout) mainView.findViewById(R.id.action_banner);
        mActionText = (TextView) mainView.findViewById(R.id.action_banner_text);
        mActionImage = (ImageView) mainView.findViewById(R.id.action_banner_image);
        // Draws the icon above its sibling views inside the RelativeLayout, so the button
        // background cannot cover it.
        mActionImage.bringToFront();

        // This must run after the findViewById calls, because the overridden setEnabled uses
        // mActionButton and mActionText.
        setEnabled(false);
    }

    /**
     * Both start types share the arrival label and icon, and both end types share the finish label
     * and depart icon. Passing null throws a NullPointerException at the switch, because a switch
     * on an enum reads its ordinal.
     */
    public void setActionType(DrayUtils.LoadActionType actionType) {
        mActionType = actionType;
        switch (mActionType) {
            case START_PICK:
                mActionText.setText(R.string.label_arrival_button);
                mActionImage.setImageResource(R.drawable.arrival_icon);
                break;
            case END_PICK:
                mActionText.setText(R.string.label_finish_button);
                mActionImage.setImageResource(R.drawable.depart_icon);
                break;
            case START_DROP:
                mActionText.setText(R.string.label_arrival_button);
                mActionImage.setImageResource(R.drawable.arrival_icon);
                break;
            case END_DROP:
                mActionText.setText(R.string.label_finish_button);
                mActionImage.setImageResource(R.drawable.depart_icon);
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The button stays clickable in both states; only its listener and colours change. This is
        // how a tap on a disabled banner can still show an explanation dialog.
        if (enabled) {
            mActionButton.setOnClickListener(new EnabledOnClickListener());
            mActionButton.setBackgroundResource(R.drawable.button_red_filled);
            mActionText.setTextColor(ContextCompat.getColor(mContext,
                    android.R.color.white));
        } else {
            mActionButton.setOnClickListener(new DisabledOnClickListener());
            mActionButton.setBackgroundResource(R.drawable.button_gray_filled);
            mActionText.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
        }
    }

    /**
     * Read at tap time for its id and its JSON form, so it must be set before the banner is
     * enabled.
     */
    public void setLoad(Load load) {
        mLoad = load;
    }

    public void setLocation(Location value) {
        mCurrentLocation = value;
    }

    public void setParent(Fragment parent) {
        this.parent = parent;
    }

    /**
     * A new confirmation dialog is built on each tap; the network request is sent only from its
     * positive button.
     */
    private void handleCheckIn() {
        mConfirmDialog = new AlertDialog.Builder(mContext)
                .setTitle("Confirm Arrival")
                .setMessage("Only tap Confirm when you have arrived at your " +
                        "appointment location.")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request body holds only the two coordinates; the load is identified
                        // by the id passed alongside it.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Send the arrival and update the local load
                            switch (mActionType) {
                                case START_PICK:
                                    if (mCurrentLocation != null) {
                                        jsonObject.put("latitude", mCurrentLocation.getLatitude());
                                        jsonObject.put("longitude", mCurrentLocation.getLongitude());
                                    } else {
                                        // A sentinel sent when there is no location fix, for
                                        // example before the first fix arrives: the body becomes
                                        // latitude -1 and longitude -1.
                                        jsonObject.put("latitude", -1);
                                        jsonObject.put("longitude", -1);
                                    }

                                    // Made non-cancelable so it stays on screen until
                                    // CheckInListener or CheckInErrorListener dismisses it.
                                    mLoadingDialog = ProgressDialog.show(getContext(),
                                            "Sending Information", "Please wait.");
                                    mLoadingDialog.setCancelable(false);
                                    mLoadingDialog.setCanceledOnTouchOutside(false);

                                    // mLoad.getId() needs setLoad to have been called; a null load
                                    // throws here, after the progress dialog is already showing.
                                    mRequestManager.updateArrival(jsonObject, mLoad.getId(),
                                            new CheckInListener(),
                                            new CheckInErrorListener());
                                    // The local load and the reminder are updated only once the
                                    // server has accepted the arrival, in CheckInListener.
                                    break;

                                // Sends the same request as START_PICK. The two types differ only
                                // in CheckInListener, which picks the reminder to cancel and the
                                // appointment type.
                                case START_DROP:
                                    if (mCurrentLocation != null) {
                                        jsonObject.put("latitude", mCurrentLocation.getLatitude());
                                        jsonObject.put("longitude", mCurrentLocation.getLongitude());
                                    } else {
                                        jsonObject.put("latitude", -1);
                                        jsonObject.put("longitude", -1);
                                    }

                                    mLoadingDialog = ProgressDialog.show(getContext(),
                                            "Sending Information", "Please wait.");
                                    mLoadingDialog.setCancelable(false);
                                    mLoadingDialog.setCanceledOnTouchOutside(false);

                                    mRequestManager.updateArrival(jsonObject, mLoad.getId(),
                                            new CheckInListener(),
                                            new CheckInErrorListener());
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mConfirmDialog.dismiss();
                    }
                })
                .create();

        mConfirmDialog.show();
    }

    /**
     * Start actions go through confirmation and a network call. End actions open
     * AppointmentActivity directly for the signature, with LOAD_ACTION_APPOINTMENT_REQUEST.
     */
    private class EnabledOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps made before setActionType do nothing.
            if (mActionType != null) {
                // Built for every tap but only used by the two end branches; the start branches
                // build their own intent after the server replies.
                Intent signatureIntent = new Intent(mContext, AppointmentActivity.class);
                switch (mActionType) {
                    case START_PICK:
                        handleCheckIn();
                        break;
                    case END_PICK:
                        // The driver must sign
                        signatureIntent.putExtra("appointment_type", DrayUtils.LoadActionType.END_PICK);
                        // The load travels as a Gson JSON string, and the location as a Parcelable
                        // that may be null.
                        signatureIntent.putExtra("load", mGson.toJson(mLoad, Load.class));
                        signatureIntent.putExtra("location", mCurrentLocation);
                        parent.startActivityForResult(signatureIntent, LoadViewFragment.LOAD_ACTION_APPOINTMENT_REQUEST);
                        break;
                    case START_DROP:
                        handleCheckIn();
                        break;
                    case END_DROP:
                        // The driver must sign
                        signatureIntent.putExtra("appointment_type", DrayUtils.LoadActionType.END_DROP);
                        signatureIntent.putExtra("load", mGson.toJson(mLoad, Load.class));
                        signatureIntent.putExtra("location", mCurrentLocation);
                        parent.startActivityForResult(signatureIntent, LoadViewFragment.LOAD_ACTION_APPOINTMENT_REQUEST);
                        break;
                }
            }
        }
    }

    /**
     * Shows the same message for every action type, because a disabled banner does not look at
     * mActionType.
     */
    private class DisabledOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mDisabledDialog = new AlertDialog.Builder(mContext)
                    .setMessage("Arrival will be enabled near your appointment time or location.")
                    .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDisabledDialog.dismiss();
                        }
                    })
                    .create();

            mDisabledDialog.show();
        }
    }

    // Listener for the response for checking in
    private class CheckInListener implements Response.Listener<JSONObject> {
        /**
         * The response body is not read. Success marks the local load as arrived, cancels the
         * reminder and opens AppointmentActivity with the start type, the load as JSON and the
         * last known location.
         */
        @Override
        public void onResponse(JSONObject response) {
            // The progress dialog is dismissed before the local update and the launch, so it
            // cannot stay over the next screen.
            mLoadingDialog.dismiss();
            DrayUtils.updateLocalLoad(getContext(), mGson, mActionType);

            // Start the AppointmentActivity
            Intent intent = new Intent(mContext, AppointmentActivity.class);

            // Send the load object to AppointmentActivity.java
            switch (mActionType) {
                case START_PICK:
                    intent.putExtra("appointment_type", DrayUtils.LoadActionType.START_PICK);
                    intent.putExtra("load", mGson.toJson(mLoad, Load.class));
                    intent.putExtra("location", mCurrentLocation);
                    // Each start type cancels only its own reminder, the pickup reminder here and
                    // the drop reminder below.
                    mNotificationsManager.cancelStartPickReminder();
                    break;
                case START_DROP:
                    intent.putExtra("appointment_type", DrayUtils.LoadActionType.START_DROP);
                    intent.putExtra("load", mGson.toJson(mLoad, Load.class));
                    intent.putExtra("location", mCurrentLocation);
                    mNotificationsManager.cancelStartDropReminder();
                    break;
            }

            // Only start types lead here, because handleCheckIn sends a request only for them, so
            // the intent always has its extras.
            parent.startActivityForResult(intent, LoadViewFragment.LOAD_ACTION_APPOINTMENT_REQUEST);
        }
    }

    // Listener for errors with checking in
    private class CheckInErrorListener implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError error) {
            // This acts on the inner button view, not on this banner's setEnabled override, so the
            // click listener and colours stay as they were.
            mActionButton.setEnabled(true);
            mLoadingDialog.dismiss();

            NetworkResponse response = error.networkResponse;
            // The driver sees one generic message whatever the failure; the banner keeps its
            // state, so tapping again reopens the confirmation.
            Toast.makeText(getContext(), "Error checking in. Please contact your " +
                    "dispatcher for appointment info.", Toast.LENGTH_SHORT).show();
        }
    }
}
