/*
 * A compound row view that inflates a stop layout and shows one LoadAction: a status icon, the
 * city/state/zip line, address lines, location name and scheduled time. bindLoadAction fills the
 * views and wires two buttons: one opens a detail dialog built by createLoadActionDetailDialog,
 * the other starts turn-by-turn navigation. Call setLocation before bindLoadAction, because the
 * stored Location is passed to DrayUtils.maybeShowSensitiveData at bind time. That decision, and
 * the coordinates, are kept in fields that the click handlers read later.
 */
package proj.dray.com.dray.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.models.ReferenceNumber;

public class LoadActionAddressView extends LinearLayout {

    private TextView mTitle;
    private TextView mCity;
    private TextView mLocationName;
    private TextView mAddress1;
    private TextView mAddress2;
    private TextView mDateTime;
    private Button mMoreDetailsContainer;
    private Button mDirectionsContainer;
    private ImageView mStopIcon;

    /**
     * Each constructor assigns this only after init has run, so init must use getContext()
     * instead. The dialog and the click handlers rely on this field.
     */
    private Context mContext;

    /**
     * Null until setLocation is called. It is read only inside bindLoadAction, so changing it has
     * no effect until the next bind.
     */
    private Location mLocation;
    /**
     * Recomputed on every non-null bind and read when a dialog is built. The dialog therefore
     * reflects the most recent bind, not the moment of the click.
     */
    private boolean mShouldShowAppointmentInfo;
    /**
     * Copied from the action at bind time. The Directions handler reads these fields, so a reused
     * view always navigates to its latest bound action.
     */
    private double mLatitude;
    private double mLongitude;

    public LoadActionAddressView(Context context) {
        super(context);
        init(null, 0);
        mContext = context;
    }

    public LoadActionAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
        mContext = context;
    }

    public LoadActionAddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
        mContext = context;
    }

    /**
     * Inflates with attachToRoot true, so the layout's children are added to this view and inflate
     * returns this view itself. The lookups below therefore search this view's own hierarchy.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.load_action_address_view, this, true);

        mTitle = (TextView) rootView.findViewById(R.id.load_action_row_title);
        mCity = (TextView) rootView.findViewById(R.id.load_action_row_city);
        mLocationName = (TextView) rootView.findViewById(R.id.load_action_row_location_name);
        mAddress1 = (TextView) rootView.findViewById(R.id.load_action_row_address_1);
        mAddress2 = (TextView) rootView.findViewById(R.id.load_action_row_address_2);
        mDateTime = (TextView) rootView.findViewById(R.id.load_action_row_time_and_date);
        mMoreDetailsContainer = (Button) rootView.findViewById(R.id.load_action_row_more_details);
        mDirectionsContainer = (Button) rootView.findViewById(R.id.load_action_row_directions);
        mStopIcon = (ImageView) rootView.findViewById(R.id.load_action_row_stop_icon);
    }

    /**
     * A fresh dialog view is inflated on every call, so each click starts from the layout defaults
     * rather than from a previous dialog's visibility changes.
     */
    private AlertDialog createLoadActionDetailDialog(final LoadAction action) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_load_action_detail, null);

        TextView disclaimer = (TextView) view.findViewById(R.id.load_action_detail_dialog_disclaimer);

        TextView appointmentDay = (TextView) view.findViewById(R.id.load_action_detail_dialog_appointment_day);
        TextView appointmentTime = (TextView) view.findViewById(R.id.load_action_detail_dialog_appointment_time);
        TextView appointmentNum = (TextView) view.findViewById(R.id.load_action_detail_dialog_appointment_id);
        TextView orderNum = (TextView) view.findViewById(R.id.load_action_detail_dialog_order_id);
        TextView notesLabel = (TextView) view.findViewById(R.id.load_action_detail_dialog_notes_label);
        TextView notes = (TextView) view.findViewById(R.id.load_action_detail_dialog_notes);
        TextView appointmentNumLabel = (TextView) view.findViewById(R.id.load_action_detail_dialog_appointment_id_label);
        TextView orderNumLabel = (TextView) view.findViewById(R.id.load_action_detail_dialog_order_id_label);
        ListView referenceNumbers = (ListView) view.findViewById(R.id.load_action_detail_dialog_listview);

        // When sensitive data may be shown, the disclaimer is hidden and order and appointment
        // numbers appear only if non-empty. Otherwise all identifiers and the reference list are
        // hidden and the disclaimer is shown.
        if (mShouldShowAppointmentInfo) {
            disclaimer.setVisibility(View.GONE);

            if (action.getOrder_number() != null && !action.getOrder_number().isEmpty()) {
                orderNum.setText(action.getOrder_number());
            } else {
                orderNum.setVisibility(View.GONE);
                orderNumLabel.setVisibility(View.GONE);
            }

            if (action.getAppointment_number() != null && !action.getAppointment_number().isEmpty()) {
                appointmentNum.setText(action.getAppointment_number());
            } else {
                appointmentNum.setVisibility(View.GONE);
                appointmentNumLabel.setVisibility(View.GONE);
            }

            // LinkedHashMap keeps reference numbers in list order. A duplicate key keeps its first
            // position but takes the later value, so only one row appears per key.
            LinkedHashMap<String, String> detailMap = new LinkedHashMap<>();
            for (ReferenceNumber referenceNumber : action.getReference_numbers()) {
                detailMap.put(referenceNumber.getKey(), referenceNumber.getValue());
            }
            referenceNumbers.setAdapter(new DetailListArrayAdapter(mContext, R.layout.detail_list_view_item, detailMap));

        } else {
            disclaimer.setVisibility(View.VISIBLE);
            orderNum.setVisibility(View.GONE);
            orderNumLabel.setVisibility(View.GONE);
            appointmentNum.setVisibility(View.GONE);
            appointmentNumLabel.setVisibility(View.GONE);
            referenceNumbers.setVisibility(View.GONE);
        }

        // The timestamp is parsed as UTC but displayed in the device's default zone.
        // Date.toString() starts with the weekday, month abbreviation and two-digit day, which is
        // what the first 10 characters keep; the time becomes, for example, 09:30 plus the zone
        // abbreviation. parse(String) may stop before the end of the text, so trailing parts such
        // as fractions or a zone suffix are ignored. A null timestamp leaves both views at their
        // layout text.
        if (action.getDatetime_utc() != null) {
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = df.parse(action.getDatetime_utc());
                appointmentDay.setText(d.toString().substring(0, 10));
                SimpleDateFormat prettyTimeFormat = new SimpleDateFormat("HH:mm z");
                appointmentTime.setText(prettyTimeFormat.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
                appointmentDay.setText("Unscheduled");
                appointmentTime.setText("Unscheduled");
            }
        }

        // Notes and their label appear only for non-null, non-empty notes.
        if (action.getNotes() != null && !action.getNotes().isEmpty()) {
            notesLabel.setVisibility(View.VISIBLE);
            notes.setVisibility(View.VISIBLE);
            notes.setText(action.getNotes());
        } else {
            notesLabel.setVisibility(View.GONE);
            notes.setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(mContext)
                .setView(view)
                .setPositiveButton("Copy address", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String street2 = action.getStreet_address_2();
                        // The address is built as street 1, then a space and street 2 only when
                        // street 2 is non-empty, then comma, city, comma, state code, space and
                        // zip.
                        String address = action.getStreet_address_1() + (street2 != null && !street2.isEmpty() ? " " + street2 : "")
                                + ", " + action.getCity() + ", " + action.getState_code() + " "
                                + action.getZip_code();
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                        // Plain-text clip labelled "address". It replaces whatever was on the
                        // primary clipboard.
                        ClipData clip = ClipData.newPlainText("address", address);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(mContext, "Address has been copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
    }

    /**
     * invalidate redraws the view and requestLayout re-measures it, because the new title text may
     * change its size.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
        invalidate();
        requestLayout();
    }

    /**
     * Only stored here. It takes effect at the next bindLoadAction.
     */
    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * A null action returns without changes, so a reused view keeps its previous content and
     * listeners.
     */
    public void bindLoadAction(final LoadAction action) {
        if (action != null) {
            mShouldShowAppointmentInfo = DrayUtils.maybeShowSensitiveData(action, mLocation);
            mLatitude = action.getLatitude();
            mLongitude = action.getLongitude();

            // Type 1 is a pick, type 2 a drop
            if (action.getDeparture_at() != null) {
                mStopIcon.setImageResource(R.drawable.green_check_big);
            } else if (action.getType() == 1) {
                mStopIcon.setImageResource(R.drawable.pick_icon_small);
            } else if (action.getType() == 2) {
                mStopIcon.setImageResource(R.drawable.drop_icon_small);
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The city, state code and zip are always shown on one line. Location name and the
            // second address line are hidden when empty.
            mCity.setText(action.getCity() + ", " + action.getState_code() + " " + action.getZip_code());
            mAddress1.setText(action.getStreet_address_1());

            if (action.getLocation_name() != null && !action.getLocation_name().isEmpty()) {
                mLocationName.setVisibility(VISIBLE);
                mLocationName.setText(action.getLocation_name());
            } else {
                mLocationName.setVisibility(GONE);
            }

            if (action.getStreet_address_2() != null && !action.getStreet_address_2().isEmpty()) {
                mAddress2.setVisibility(VISIBLE);
                mAddress2.setText(action.getStreet_address_2());
            } else {
                mAddress2.setVisibility(GONE);
            }

            // The row shows time first, then day, e.g. "09:30 UTC - " followed by the weekday,
            // month and day. A parse failure shows "Unscheduled", while a null timestamp leaves
            // the previous text in place.
            if(action.getDatetime_utc() != null) {
                try {
                    Date d = df.parse(action.getDatetime_utc());
                    String date = d.toString().substring(0,10);
                    SimpleDateFormat prettyTimeFormat = new SimpleDateFormat("HH:mm z");
                    String time = prettyTimeFormat.format(d);
                    mDateTime.setText(time + " - " + date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    mDateTime.setText("Unscheduled");
                }
            }

            // The action is captured here, and the dialog is rebuilt on every click from it and
            // the current flag.
            mMoreDetailsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = createLoadActionDetailDialog(action);
                    alertDialog.show();
                }
            });

            mDirectionsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a google.navigation URI with q set to latitude,longitude and mode=d,
                    // which requests driving directions.
                    String uriString = "google.navigation:q=" + mLatitude + "," + mLongitude + "&mode=d";
                    Uri gmmIntentUri = Uri.parse(uriString);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // resolveActivity checks that some app handles the intent before starting it;
                    // otherwise startActivity would throw ActivityNotFoundException.
                    if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(mapIntent);
                    } else {
                        Toast.makeText(mContext, "You do not have Google Maps installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            invalidate();
            requestLayout();
        }
    }
}
