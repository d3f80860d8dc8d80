/*
 * Shows the check-in screen and sends the device's last known location each time the screen
 * resumes. Its back button either just closes the screen or, unless the caller passed
 * SHOULD_FINISH_KEY as true, opens MainActivity with should_reload set and then closes.
 */
package proj.dray.com.dray.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import proj.dray.com.dray.R;
import proj.dray.com.dray.services.LocationService;
import proj.dray.com.dray.util.DrayActivity;

public class CheckInActivity extends DrayActivity {

    public static final String SHOULD_FINISH_KEY = "should_finish";

    /**
     * Stays false unless the intent carries SHOULD_FINISH_KEY set to true.
     */
    private boolean mShouldFinish;

    private Button mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        if (getIntent() != null && getIntent().hasExtra(SHOULD_FINISH_KEY)) {
            mShouldFinish = getIntent().getBooleanExtra(SHOULD_FINISH_KEY,false);
        }

        mBackButton = (Button) findViewById(R.id.check_in_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShouldFinish) {
                    finish();
                } else {
                    Intent mainIntent = new Intent(CheckInActivity.this, MainActivity.class);
                    mainIntent.putExtra("should_reload", true);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // This runs on every resume, not only on first creation, so each return to the screen
        // sends the location again.
        super.onResume();

        //Send last known device location
        LocationService.sendLastKnownLocation(this);
    }
}
