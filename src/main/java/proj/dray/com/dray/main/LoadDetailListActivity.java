package proj.dray.com.dray.main;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.models.LoadAction;
import proj.dray.com.dray.models.ReferenceNumber;
import proj.dray.com.dray.util.DetailListArrayAdapter;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayUtils;

/**
 * Shows one load as an ordered label/value list with optional notes below. The load arrives as
 * Gson JSON under LOAD_KEY.
 */
public class LoadDetailListActivity extends DrayActivity {
	public static final String LOAD_KEY = "load_key";

	private Load mLoad;
	private ListView mLoadDetailsView;
	private TextView mNotesLabel;
	private TextView mNotesTextView;
	private TextView mActionBarTitle;
	private ImageView mBackButton;
	private FrameLayout mBackContainer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_detail_list);

		// Saved state wins over the launching intent. If neither holds the key, mLoad stays null
		// and updateViewWithLoad leaves the screen unfilled.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(LOAD_KEY)) {
			String loadObject = savedInstanceState.getString(LOAD_KEY);
			mLoad = mGson.fromJson(loadObject, Load.class);
		} else if (getIntent() != null && getIntent().hasExtra(LOAD_KEY)) {
			String loadObject = getIntent().getStringExtra(LOAD_KEY);
			mLoad = mGson.fromJson(loadObject, Load.class);
		}

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setElevation(0);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.action_bar_layout, null);
		actionBar.setCustomView(v);

		// After setCustomView the custom view sits inside the support Toolbar. Zeroing its insets
		// lets the title and back container span the full width.
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
		mActionBarTitle.setText("Load Details");
		mBackButton = (ImageView) v.findViewById(R.id.action_bar_back);
		mBackButton.setImageResource(R.drawable.x_icon);
		mBackButton.setVisibility(View.VISIBLE);
		mBackContainer = (FrameLayout) v
				.findViewById(R.id.action_bar_back_container);
		mBackContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the back container and the system back report RESULT_OK, so the caller
				// cannot tell them apart.
				setResult(RESULT_OK);
				onBackPressed();
			}
		});

		mLoadDetailsView = (ListView) findViewById(R.id.load_detail_list_listview);
		mNotesLabel = (TextView) findViewById(R.id.load_detail_list_notes_title);
		mNotesTextView = (TextView) findViewById(R.id.load_detail_list_notes_value);
		mLoadDetailsView.setFocusable(false);

		updateViewWithLoad(mLoad);
	}

	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		// Stored as JSON under the same key onCreate reads first.
		if (mLoad != null) {
			outState.putString(LOAD_KEY, mGson.toJson(mLoad, Load.class));
		}
		super.onSaveInstanceState(outState, outPersistentState);
	}

	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * Builds the detail rows in display order, since LinkedHashMap keeps insertion order. A
	 * reference number whose key repeats another label replaces that row in place, so the list is
	 * sized by the map. The offer and its action list are dereferenced without null checks.
	 */
	private void updateViewWithLoad(Load load) {
		if (load != null) {
			List<LoadAction> actions = load.getOffer().getLoadaction_set();
			LinkedHashMap<String, String> detailMap = new LinkedHashMap<>();

			// Display the external load ID if it exists, else display
			// internal app ID
			if (load.getExternal_load_id() != null) {
				detailMap.put("Load Confirmation Number",
						load.getExternal_load_id());
			} else {
				detailMap.put("Dray L#", load.getId());
			}
			// Display the reference numbers of the offer
			for (ReferenceNumber referenceNumber : load.getOffer()
					.getReference_numbers()) {
				detailMap.put(referenceNumber.getKey(),
						referenceNumber.getValue());
			}
			// Get and display load status
			detailMap
					.put("Status",
							DrayUtils.capitalizeFirstLetter(DrayUtils
									.decipherLoadStatus(load.getStatus())
									.toString()));
			// If load has any actions, display first pick and last drop
			// locations (assumes actions are already sorted by sequence)
			if (actions.size() > 0) {
				detailMap.put("First Pick", actions.get(0).getCity() + ", "
						+ actions.get(0).getState_code());
				detailMap.put(
						"Last Drop",
						actions.get(actions.size() - 1).getCity()
								+ ", "
								+ actions.get(actions.size() - 1)
										.getState_code());
			}
			// Show palletSize and palletCount for the offer
			detailMap.put("Pallet Size", load.getOffer().getPallet_width()
					+ "\" x " + load.getOffer().getPallet_length() + "\"");
			detailMap.put("Pallet Count",
					Integer.toString(load.getOffer().getPallet_count()));
			detailMap.put("Weight",
					Double.toString(load.getOffer().getWeight()) + " lbs");
			// If offer trailer type is Reefer, get and display temperature
			// specifications
			if (DrayUtils
					.decipherTrailerType(load.getOffer().getTrailer_type())
					.equals(DrayUtils.TrailerType.REEFER)) {
				if (load.getOffer().getTemperature() != null) {
					if (load.getOffer().getTemperature_max() != null) {
						detailMap.put("Temperature", load.getOffer()
								.getTemperature()
								+ " to "
								+ load.getOffer().getTemperature_max()
								+ " \u2109");
					} else {
						detailMap.put("Temperature", load.getOffer()
								.getTemperature() + " \u2109");
					}
				}
				// The category row is added only when the kind maps to a known value.
				if (DrayUtils.decipherTemperatureKind(load.getOffer()
						.getTemperature_kind()) != null) {
					detailMap
							.put("Temperature Category",
									DrayUtils
											.decipherTemperatureKind(
													load.getOffer()
															.getTemperature_kind())
											.toString());
				}
			}
			// Display trailer type and trailer size for offer
			detailMap.put("Trailer Type", DrayUtils
					.decipherTrailerType(load.getOffer().getTrailer_type())
					.toString());
			detailMap.put("Trailer Size", DrayUtils
					.decipherTrailerSize(load.getOffer().getTrailer_size())
					.toString());
			// Display the start and end dates of the job if there are actions
			// particular to it
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.ENGLISH);
			try {
				detailMap.put(
						"Start Date",
						dateFormat.parse(actions.get(0).getDate()).toString()
								.substring(0, 10));
				detailMap.put(
						"End Date",
						dateFormat
								.parse(actions.get(actions.size() - 1).getDate())
								.toString().substring(0, 10));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If user is an owner operator, display pay for job
			if (DrayUtils.isUserOwnerOperator(this, mGson)) {
				// Pay is in US dollars whatever the device's locale.
				NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
				detailMap.put("Pay", formatter.format(load.getOffer()
						.getBase_cost()));
			}
			// Display the name of the company who posted the load
			if (load.getOffer().getCompany() != null) {
				detailMap.put("Company", load.getOffer().getCompany()
						.getCompany_name());
			}
			mLoadDetailsView.setAdapter(new DetailListArrayAdapter(this,
					R.layout.detail_list_view_item, detailMap));

			// Ensure the list view is appropriately sized based on number of
			// details being shown
			// Get dimension of each row and calculate total height of list view
			// (last 10dp for list view bottom padding)
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (detailMap.size() * getResources()
							.getDimension(R.dimen.row_height_basic))
							+ DrayUtils.convertDpToPixel(this, 10));
			mLoadDetailsView.setLayoutParams(params);

			// If notes were entered by user, show them under the listview
			if ((load.getOffer().getNotes() == null)
					|| (load.getOffer().getNotes().isEmpty())) {
				mNotesLabel.setVisibility(View.GONE);
				mNotesTextView.setVisibility(View.GONE);
			} else {
				mNotesLabel.setVisibility(View.VISIBLE);
				mNotesTextView.setVisibility(View.VISIBLE);
				mNotesTextView.setText(load.getOffer().getNotes());
			}
		}
	}
}
