package proj.dray.com.dray.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter for the notifications list, one row per notification text. The row layout's root must
 * be a TextView.
 */
public class NotificationArrayAdapter extends ArrayAdapter<String> {

    public NotificationArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
