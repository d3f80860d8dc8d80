package proj.dray.com.dray.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter for a plain list of labels. The row layout's root must be a TextView, which shows the
 * label at the row's position.
 */
public class BasicArrayAdapter extends ArrayAdapter<String> {

    public BasicArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
