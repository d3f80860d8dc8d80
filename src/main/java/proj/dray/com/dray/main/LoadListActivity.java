/*
 * Shows a refreshable list of the user's completed or upcoming loads, fetched over the network and
 * parsed with Gson. onCreate wires the custom action bar, swipe-to-refresh, row taps and scroll
 * gating, then takes the list type from saved state first, else from the launching intent, and
 * starts the matching request. Each request pairs a success and an error listener; both stop the
 * spinner and install a fresh adapter, the error one with an empty array. A tapped row is read
 * from mLoads, which only a success listener fills.
 */
package proj.dray.com.dray.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.LoadListArrayAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Activity which shows previous or upcoming loads for the user, using a sticky
 * header listview
 */
public class LoadListActivity extends DrayActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Serves as both the intent extra and the saved-state key; the value is a LoadListType stored
	 * as a Serializable.
	 */
	public static final String LOAD_LIST_TYPE_KEY = "load_list_type_key";

	/**
	 * Chooses which request is sent and which title is shown.
	 */
	public enum LoadListType {
		PREVIOUS, UPCOMING
	};

	private StickyListHeadersListView mLoadListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private TextView mLoadListEmptyView;
	private LoadListType mLoadListType;
	/**
	 * Null until the first successful response; it is not saved, so each recreation fetches again.
	 */
	private List<Load> mLoads;
	private TextView mActionBarTitle;
	private ImageView mBackButton;
	private FrameLayout mBackContainer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_list);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.action_bar_layout, null);
		actionBar.setCustomView(v);

		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
		mBackButton = (ImageView) v.findViewById(R.id.action_bar_back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackContainer = (FrameLayout) v
				.findViewById(R.id.action_bar_back_container);
		// Finishes directly without setting a result.
		mBackContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLoadListEmptyView = (TextView) findViewById(R.id.load_list_empty_view);
		mLoadListView = (StickyListHeadersListView) findViewById(R.id.load_list_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.load_list_swipe_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.dray_red);
		mLoadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent openLoadDetailIntent = new Intent(LoadListActivity.this,
						LoadDetailListActivity.class);
				// Uses the same literal key that the detail screen reads its load from, so the two
				// must stay in step.
				openLoadDetailIntent.putExtra("load_key",
						mGson.toJson(mLoads.get(position)));
				startActivity(openLoadDetailIntent);
			}

		});
		mLoadListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only allow swipe to refresh when the list is scrolled to the top
				int top = (mLoadListView == null || mLoadListView
						.getChildCount() == 0) ? 0 : mLoadListView
						.getChildAt(0).getTop();
				// For example, a first row shifted up 20 px gives top -20 and disables refresh; an
				// empty list counts as top 0 and keeps refresh enabled.
				mSwipeRefreshLayout.setEnabled(top >= 0);
			}
		});

		// Determine whether it's a list of previous or upcoming loads
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(LOAD_LIST_TYPE_KEY)) {
			// Saved state wins over the intent, so a recreated screen keeps the type it had even
			// if it differs from the intent.
			mLoadListType = (LoadListType) savedInstanceState
					.getSerializable(LOAD_LIST_TYPE_KEY);
			switch (mLoadListType) {
			case PREVIOUS:
				mRequestManager.getPreviousLoads(
						new GetPreviousLoadsListener(),
						new GetPreviousLoadsErrorListener());
				// Turning the spinner on here covers the initial fetch, since onRefresh is not
				// called for it; the listeners turn it off.
				mSwipeRefreshLayout.setRefreshing(true);
				mActionBarTitle.setText("Completed Loads");
				break;
			case UPCOMING:
				mRequestManager.getUpcomingLoads(
						new GetUpcomingLoadsListener(),
						new GetUpcomingLoadsErrorListener());
				mSwipeRefreshLayout.setRefreshing(true);
				mActionBarTitle.setText("Upcoming Loads");
				break;
			default:
				break;
			}
		} else if (getIntent() != null
				&& getIntent().hasExtra(LOAD_LIST_TYPE_KEY)) {
			mLoadListType = (LoadListType) getIntent().getSerializableExtra(
					LOAD_LIST_TYPE_KEY);
			switch (mLoadListType) {
			case PREVIOUS:
				mRequestManager.getPreviousLoads(
						new GetPreviousLoadsListener(),
						new GetPreviousLoadsErrorListener());
				mSwipeRefreshLayout.setRefreshing(true);
				mActionBarTitle.setText("Completed Loads");
				break;
			case UPCOMING:
				mRequestManager.getUpcomingLoads(
						new GetUpcomingLoadsListener(),
						new GetUpcomingLoadsErrorListener());
				mSwipeRefreshLayout.setRefreshing(true);
				mActionBarTitle.setText("Upcoming Loads");
				break;
			default:
				break;
			}
		} else {
			// No type is set on this path, so mLoadListType stays null and a later pull-to-refresh
			// only stops the spinner.
			Toast.makeText(LoadListActivity.this, "No loads to show.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A null type is skipped, so a recreated screen falls back to the intent extra.
		if (mLoadListType != null) {
			outState.putSerializable(LOAD_LIST_TYPE_KEY, mLoadListType);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRefresh() {
		// Nothing to fetch without a type; the spinner the swipe gesture started must still be
		// cleared or it would spin forever.
		if (mLoadListType == null) {
			mSwipeRefreshLayout.setRefreshing(false);
			return;
		}
		switch (mLoadListType) {
		case PREVIOUS:
			mRequestManager.getPreviousLoads(new GetPreviousLoadsListener(),
					new GetPreviousLoadsErrorListener());
			break;
		case UPCOMING:
			mRequestManager.getUpcomingLoads(new GetUpcomingLoadsListener(),
					new GetUpcomingLoadsErrorListener());
			break;
		default:
			break;
		}
	}

	/**
	 * Listener for when request for upcoming loads completes
	 */
	private class GetUpcomingLoadsListener implements Response.Listener<JSONArray> {

		@Override
		public void onResponse(JSONArray response) {
			mSwipeRefreshLayout.setRefreshing(false);

			// The TypeToken keeps the generic element type so Gson builds Load objects; for a
			// Collection type Gson returns an ArrayList, so the List assignment holds.
			Type listType = new TypeToken<Collection<Load>>() {
			}.getType();
			mLoads = mGson.<List<Load>> fromJson(response.toString(), listType);

			// Setting the empty view before the adapter makes a response with zero loads show the
			// empty text instead of a blank list.
			mLoadListView.setEmptyView(mLoadListEmptyView);
			mLoadListView.setAdapter(new LoadListArrayAdapter(
					LoadListActivity.this, mLoads.toArray(new Load[mLoads
							.size()])));
		}
	}

	/**
	 * Listener for when request for upcoming loads errors
	 */
	private class GetUpcomingLoadsErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			mSwipeRefreshLayout.setRefreshing(false);

			// Any failure, network or server, shows the same toast and clears the rows shown
			// before, while mLoads keeps its old value.
			Toast.makeText(LoadListActivity.this, "No loads", Toast.LENGTH_SHORT)
					.show();

			mLoadListView.setEmptyView(mLoadListEmptyView);
			// An empty array leaves no rows to tap, so the stale mLoads is never read by the click
			// handler.
			mLoadListView.setAdapter(new LoadListArrayAdapter(
					LoadListActivity.this, new Load[0]));

		}

	}

	/**
	 * Listener for when request for previous loads completes
	 */
	private class GetPreviousLoadsListener implements Response.Listener<JSONArray> {

		@Override
		public void onResponse(JSONArray response) {
			// Identical to the upcoming-loads handler; only the request that triggers it differs.
			mSwipeRefreshLayout.setRefreshing(false);

			Type listType = new TypeToken<Collection<Load>>() {
			}.getType();
			mLoads = mGson.<List<Load>> fromJson(response.toString(), listType);

			mLoadListView.setEmptyView(mLoadListEmptyView);
			mLoadListView.setAdapter(new LoadListArrayAdapter(
					LoadListActivity.this, mLoads.toArray(new Load[mLoads
							.size()])));
		}
	}

	/**
	 * Listener for when request for previous loads errors
	 */
	private class GetPreviousLoadsErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Mirrors the upcoming error path: spinner off, toast, and an empty adapter replacing
			// any earlier rows.
			mSwipeRefreshLayout.setRefreshing(false);

			Toast.makeText(LoadListActivity.this, "No loads", Toast.LENGTH_SHORT)
					.show();

			mLoadListView.setEmptyView(mLoadListEmptyView);
			mLoadListView.setAdapter(new LoadListArrayAdapter(
					LoadListActivity.this, new Load[0]));
		}

	}
}
