/*
 * Lets a driver say whether a load is delayed and sends that report to the server. onCreate builds
 * a custom action bar, reads the load id from the launching intent and fills the delay spinner
 * from a string-array resource. The submit button runs validateForm, and only when it passes does
 * it run submitDelay. submitDelay packs the yes/no answer, the cached location, the minutes and
 * the free-text reason into one JSON object and hands it, with the load id, to the inherited
 * request manager. On success a toast is shown and the screen closes; on failure a toast is shown
 * and the form stays open for another try.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

/**
 * Extends DrayActivity, which supplies the mRequestManager that submitDelay uses.
 */
public class DelayActivity extends DrayActivity {

    private TextView mActionBarTitle;
    private ImageView mBackButton;
    private FrameLayout mBackContainer;

    public static final String DELAY_LOAD_ID = "delay_load_id";

    /**
     * Stays null when the launching intent has no DELAY_LOAD_ID extra, and is passed as-is to the
     * request.
     */
    private String mLoadId;

    private RadioGroup mButtonGroup;
    private RadioButton mYesButton, mNoButton;
    private Spinner mLateSpinner;
    private Button mSubmitButton;
    private EditText mReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delay);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setElevation(0);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.action_bar_layout, null);
        // setCustomView must run before getParent below, because only then is the inflated view
        // attached to the Toolbar.
        mActionBar.setCustomView(mCustomView);
        Toolbar parent =(Toolbar) mCustomView.getParent();
        // Removes the Toolbar's default start and end insets so the custom bar reaches the screen
        // edges.
        parent.setContentInsetsAbsolute(0, 0);
        mActionBarTitle = (TextView) mCustomView.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Report a delay");
        mBackButton = (ImageView) mCustomView.findViewById(R.id.action_bar_back);
        mBackButton.setImageResource(R.drawable.x_icon);
        mBackButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) mCustomView.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the X still reports success to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });

        mButtonGroup = (RadioGroup) findViewById(R.id.delay_radiogroup);
        mYesButton = (RadioButton) findViewById(R.id.delay_yes);
        mNoButton = (RadioButton) findViewById(R.id.delay_no);
        mLateSpinner = (Spinner) findViewById(R.id.delay_spinner);
        mSubmitButton = (Button) findViewById(R.id.delay_submit);
        mReason = (EditText) findViewById(R.id.delay_reason);

        if (getIntent() != null && getIntent().hasExtra(DELAY_LOAD_ID)) {
            mLoadId = getIntent().getStringExtra(DELAY_LOAD_ID);
        }

        // Spinner entries come from R.array.delay_time_array, and validateForm treats position 0
        // as no time chosen.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.delay_time_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLateSpinner.setAdapter(adapter);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    submitDelay();
                } else {
                    Toast.makeText(DelayActivity.this, "Please make sure every area is " +
                            "properly filled.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Passes when No is checked at any spinner position, or when Yes is checked with a spinner
     * position other than 0. For example, Yes at position 0 fails, Yes at position 2 passes, and
     * neither button checked fails.
     */
    private boolean validateForm() {
        return (mYesButton.isChecked() || mNoButton.isChecked()) && (!mYesButton.isChecked() ||
        	mLateSpinner.getSelectedItemPosition()!=0);
    }

    private void submitDelay() {
        SharedPreferences mPreferences = getSharedPreferences("general",
                Activity.MODE_PRIVATE);
        // getFloat returns a float that is widened to double; -1 comes back when no location was
        // cached, and that value is sent unchanged.
        double latitude = mPreferences.getFloat("cached_latitude", -1);
        double longitude = mPreferences.getFloat("cached_longitude", -1);

    	// Only a checked Yes sets this; validateForm has already ruled out both buttons being
    	// unchecked.
    	boolean has_delay = false;
    	if(mYesButton.isChecked()){
    		has_delay = true;
    	}
    	// Each spinner step stands for 30 minutes of delay
    	int minutes = 30*mLateSpinner.getSelectedItemPosition();
    	String reason = mReason.getText().toString();

    	// The minutes value uses the spinner position even when No is checked. For example, Yes at
    	// position 2 sends has_delay true with minutes 60, and No with the spinner left at 3 sends
    	// has_delay false with minutes 90.
    	JSONObject mDelayJSON = new JSONObject();
    	try {
			mDelayJSON.put("has_delay", has_delay);
			mDelayJSON.put("latitude", latitude);
			mDelayJSON.put("longitude", longitude);
			mDelayJSON.put("minutes", minutes);
			mDelayJSON.put("reason", reason);
            // The request sits inside the try, so it is sent only if every put succeeded; a
            // JSONException just prints the trace, and the user sees no toast.
            mRequestManager.delayCheckRequest(mLoadId, mDelayJSON,
                    new DelayCheckListener(), new DelayCheckErrorListener());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Volley calls this once the server accepts the report.
     */
    private class DelayCheckListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Toast.makeText(DelayActivity.this, "Delay report submitted.", Toast.LENGTH_SHORT).show();
            // Finishes without calling setResult, so the caller gets the default result instead of
            // the RESULT_OK that the X button sets.
            finish();
        }
    }

    private class DelayCheckErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The form keeps its entries, so the user can press submit again.
            Toast.makeText(DelayActivity.this, "Error submitting delay", Toast.LENGTH_SHORT).show();
        }
    }
}
