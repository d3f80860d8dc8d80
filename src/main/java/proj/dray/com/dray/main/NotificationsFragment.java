/*
 * Shows a notifications list filled with fixed placeholder rows and supports pull-to-refresh,
 * which loads nothing. onCreateView binds NotificationArrayAdapter to the placeholder array, and
 * onRefresh only ends the refresh animation after a delay.
 */
package proj.dray.com.dray.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayFragment;
import proj.dray.com.dray.util.NotificationArrayAdapter;

@Deprecated
public class NotificationsFragment extends DrayFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Nine identical entries, so the list always shows nine placeholder rows.
     */
    private static final String[] placeholderArray = new String[]{"PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER",
            "PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER", "PLACEHOLDER"};

    private ListView mNotificationsListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        mNotificationsListView = (ListView) rootView.findViewById(R.id.notifications_list);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.notifications_swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.dray_red);

        mNotificationsListView.setAdapter(new NotificationArrayAdapter(getActivity(), R.layout.notification_list_view_item, placeholderArray));
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded; the spinner is stopped after 2000 ms so the pull gesture appears to
        // finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }
}
