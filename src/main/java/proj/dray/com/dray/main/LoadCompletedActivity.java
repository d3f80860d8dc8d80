package proj.dray.com.dray.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

/**
 * Activity shown once the documents of a load are handed over for upload: tells the driver the
 * load is complete and leads back to the main screen, which reloads the current load.
 */
public class LoadCompletedActivity extends DrayActivity {

	private Button mDoneButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_completed);

		mDoneButton = (Button) findViewById(R.id.load_completed_done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(LoadCompletedActivity.this,
						MainActivity.class);
				mainIntent.putExtra("should_reload", true);
				startActivity(mainIntent);
				finish();
			}
		});
	}
}
