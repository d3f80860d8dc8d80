package proj.dray.com.dray.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.util.DrayActivity;

/**
 * Activity which shows a notice that all stops for the driver's accepted load
 * have been completed, and prompts the driver to upload proof of deliveries
 */
public class LoadStopsCompletedActivity extends DrayActivity {
	/**
	 * Holds the completed load as Gson JSON.
	 */
	public static final String LOAD_COMPLETED_LOAD_KEY = "load_completed_load_key";

	private Button mUploadButton;
	private Load mLoad;
	private TextView mActionBarTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_stops_completed);

		// Saved state wins over the launching intent.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(LOAD_COMPLETED_LOAD_KEY)) {
			mLoad = mGson.fromJson(
					savedInstanceState.getString(LOAD_COMPLETED_LOAD_KEY),
					Load.class);
		} else if (getIntent() != null
				&& getIntent().hasExtra(LOAD_COMPLETED_LOAD_KEY)) {
			mLoad = mGson.fromJson(
					getIntent().getStringExtra(LOAD_COMPLETED_LOAD_KEY),
					Load.class);
		}

		mUploadButton = (Button) findViewById(R.id.load_stops_completed_upload_button);
		mUploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start photo capture in upload photo activity
				Intent uploadBOLIntent = new Intent(
						LoadStopsCompletedActivity.this,
						UploadPhotosActivity.class);
				uploadBOLIntent.putExtra("upload_photos_load_key",
						mGson.toJson(mLoad, Load.class));
				startActivity(uploadBOLIntent);
				// Finishing here means leaving the upload screen does not return to this notice.
				finish();
			}
		});
		// Clear all pending notifications because load has been completed by
		// driver
		mNotificationsManager.cancelAllReminders();
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (mLoad != null) {
			outState.putString(LOAD_COMPLETED_LOAD_KEY,
					mGson.toJson(mLoad, Load.class));
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Back is swallowed, so the upload button is the only way forward.
	 */
	@Override
	public void onBackPressed() {
		// User cannot go back in this activity
	}
}
