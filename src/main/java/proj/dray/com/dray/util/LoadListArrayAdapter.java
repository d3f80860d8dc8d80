/*
 * Adapts an array of Load to a sticky-header list. Each row shows the origin from the offer's
 * first load action, the destination from its last, the load id, and a "Needs Docs" badge.
 * getHeaderId groups rows by the calendar date of the first action, and the list draws one header
 * per run of equal ids using getHeaderView. Every lookup reads index 0 of the offer's load
 * actions, so each offer is expected to have at least one.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.models.Offer;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LoadListArrayAdapter extends ArrayAdapter<Load> implements StickyListHeadersAdapter {

    private Context mContext;
    /**
     * getCount, getItem and isEmpty are answered from this array directly rather than from the
     * ArrayAdapter's own list.
     */
    private Load[] mObjects;
    private Gson mGson;
    /**
     * These four fields are reassigned in every getView call, so they only ever point at the views
     * of the row bound most recently.
     */
    private TextView mSource;
    private TextView mDest;
    private TextView mNeedsDocuments;
    private TextView mLoadNum;
    private int mResource;

    public LoadListArrayAdapter(Context context, Load[] objects) {
        // Resource 0 is passed because getView inflates its own row layout and never uses the
        // superclass inflation.
        super(context, 0, objects);
        mContext = context;
        mObjects = objects;
        mGson = new GsonBuilder().setPrettyPrinting().create();
    }

    @Override
    public int getCount() {
        return mObjects.length;
    }

    @Override
    public Load getItem(int position) {
        return mObjects[position];
    }

    @Override
    public boolean isEmpty() {
        return mObjects.length == 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the array order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(convertView == null) {
            // Inflates against the parent without attaching, which gives the row the parent's
            // layout params. A recycled view skips this step.
            convertView = inflater.inflate(R.layout.load_list_view_item, parent, false);
        }

        mSource = (TextView) convertView.findViewById(R.id.load_row_source);
        mDest = (TextView) convertView.findViewById(R.id.load_row_dest);
        mNeedsDocuments = (TextView) convertView.findViewById(R.id.load_row_needs_docs);
        mLoadNum = (TextView) convertView.findViewById(R.id.load_row_load_number);

        Offer offer = mObjects[position].getOffer();
        // With a single action, the first and last actions are the same, so the source and
        // destination show the same place.
        LoadAction firstAction = offer.getLoadaction_set().get(0);
        LoadAction lastAction = offer.getLoadaction_set().get(offer.getLoadaction_set().size() - 1);

        mSource.setText(firstAction.getCity() + ", " + firstAction.getState_code());
        mDest.setText(lastAction.getCity() + ", " + lastAction.getState_code());
        mLoadNum.setText("L#: " + mObjects[position].getId());

        // The badge is explicitly hidden in the other case so that a recycled row does not keep a
        // previous row's badge.
        if(DrayUtils.decipherLoadStatus(mObjects[position].getStatus()) == DrayUtils.LoadStatus.COMPLETED_NEEDS_DOCUMENTS) {
            mNeedsDocuments.setText("Needs Docs");
            mNeedsDocuments.setVisibility(View.VISIBLE);
        } else{
            mNeedsDocuments.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View holder;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new header is inflated on every call and convertView is ignored.
        holder = inflater.inflate(R.layout.sticky_header_list_view_item, parent, false);

        TextView text = (TextView) holder.findViewById(R.id.sticky_header_title);

        String dateTime = mObjects[position].getOffer().getLoadaction_set().get(0).getDatetime_utc();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The first action's UTC timestamp is shown as the first 10 characters of Date.toString()
        // in the device zone (weekday, month, day). If parsing fails, the first 10 characters of
        // the raw string are used, which under the expected pattern is its yyyy-MM-dd part.
        try {
            String appointmentDay = df.parse(dateTime).toString().substring(0,10);
            text.setText(appointmentDay);
        } catch (ParseException e) {
            e.printStackTrace();
            text.setText(dateTime.substring(0,10));
        }

        return holder;
    }

    @Override
    public long getHeaderId(int position) {

        // The id comes from the first action's date field, not from its datetime, parsed as UTC
        // midnight in epoch milliseconds. For example, the day after the epoch gives 86400000, so
        // rows on the same day share an id.
        String date = mObjects[position].getOffer().getLoadaction_set().get(0).getDate();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        long time;

        try {
            Date d = df.parse(date);
            time = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Every unparseable date maps to -1, so such rows fall under one shared header.
            time = -1;
        }

        return time;
    }
}
