/*
 * Adapts an array of LoadAction to list rows. Each row is a LoadActionAddressView that gets a PICK
 * or DROP title from the action type and is then bound to that action. Recycled rows are reused
 * and rebound rather than recreated. Rows never receive a Location, so their sensitivity check
 * uses whatever location the view holds.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import proj.dray.com.dray.models.LoadAction;

public class LoadActionArrayAdapter extends ArrayAdapter<LoadAction> {

    private Context mContext;
    /**
     * The same array passed to super. getView indexes into it directly by position.
     */
    private LoadAction[] mObjects;

    public LoadActionArrayAdapter(Context context, int resource, LoadAction[] objects) {
        super(context, resource, objects);
        mContext = context;
        mObjects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LoadActionAddressView loadActionAddressView;

        // A view is only created when nothing is recycled; a recycled one is bound again.
        if (convertView == null) {
            loadActionAddressView = new LoadActionAddressView(mContext);
            convertView = loadActionAddressView;
        } else {
            loadActionAddressView = (LoadActionAddressView) convertView;
        }

        // Type 1 is a pick, type 2 a drop
        if(mObjects[position].getType() == 1) {
            loadActionAddressView.setTitle("PICK");
        } else if(mObjects[position].getType() == 2) {
            loadActionAddressView.setTitle("DROP");
        }
        // Binding happens after the title is set. Actions of any other type keep the title the
        // recycled view already had.
        loadActionAddressView.bindLoadAction(mObjects[position]);

        return convertView;
    }
}
