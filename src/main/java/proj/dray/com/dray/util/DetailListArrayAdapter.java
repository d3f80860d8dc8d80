package proj.dray.com.dray.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import proj.dray.com.dray.R;

/**
 * Adapter that shows one label/value row per map entry, in the map's insertion order. Callers size
 * their lists as rows times row_height_basic, so the row layout has that fixed height.
 */
public class DetailListArrayAdapter extends ArrayAdapter<Map.Entry<String, String>> {

    private Context mContext;
    private int mResource;

    public DetailListArrayAdapter(Context context, int resource, LinkedHashMap<String, String> objects) {
        super(context, resource, new ArrayList<Map.Entry<String, String>>(objects.entrySet()));
        mContext = context;
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mResource, parent, false);
        }

        Map.Entry<String, String> entry = getItem(position);
        TextView label = (TextView) convertView.findViewById(R.id.detail_list_view_item_label);
        TextView value = (TextView) convertView.findViewById(R.id.detail_list_view_item_value);
        label.setText(entry.getKey());
        value.setText(entry.getValue());

        return convertView;
    }
}
