/*
 * Lets the driver describe a problem with a load and submit it as a claim. onCreate reads the load
 * ID and the optional load action ID from the intent as strings, sets up a bar with a back control
 * and wires the submit button. Submit checks that the description is not empty, puts it in a JSON
 * object under "description" and passes it with both IDs to mRequestManager.submitClaimRequest. On
 * success a toast is shown and the screen closes; on failure a toast is shown and the form stays
 * open.
 */
package proj.dray.com.dray.main;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

public class ClaimsActivity extends DrayActivity {

    public static final String CLAIMS_LOAD_ID = "claims_load_id";
    public static final String CLAIMS_LOAD_ACTION_ID = "claims_load_action_id";

    /**
     * Either ID stays null when its extra is absent, and is then passed on to the request as null.
     */
    private String mLoadId;
    private String mLoadActionId;

    private EditText mDescriptionText;
    private Button mSubmitButton;

    //ActionBar
    private FrameLayout mBackContainer;
    private TextView mActionBarTitle;
    private ImageView mBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claims);

        //Set up Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0,0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Submit a claim");
        mBackButton = (ImageView) v.findViewById(R.id.action_bar_back);
        mBackButton.setVisibility(View.VISIBLE);
        mBackContainer = (FrameLayout) v.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's back control returns RESULT_OK, while a successful submit finishes
                // without setting a result.
                ClaimsActivity.this.setResult(RESULT_OK);
                finish();
            }
        });

        //Get views
        mDescriptionText = (EditText) findViewById(R.id.claims_description);
        mSubmitButton = (Button) findViewById(R.id.claims_submit);

        //Handle intent data
        if (getIntent() != null) {
            if (getIntent().hasExtra(CLAIMS_LOAD_ID)) {
                mLoadId = getIntent().getStringExtra(CLAIMS_LOAD_ID);
            }

            if (getIntent().hasExtra(CLAIMS_LOAD_ACTION_ID)) {
                mLoadActionId = getIntent().getStringExtra(CLAIMS_LOAD_ACTION_ID);
            }
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    // The text is sent exactly as typed, with no trimming.
                    final String description = mDescriptionText.getText().toString();

                    //Create JSON object
                    JSONObject object = new JSONObject();
                    try {
                        object.put("description", description);

                        mRequestManager.submitClaimRequest(mLoadId, mLoadActionId, object, new SubmitClaimsListener(), new SubmitClaimsErrorListener());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ClaimsActivity.this, "Unable to send request.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ClaimsActivity.this, "Please fill out all fields.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean validateForm() {
        // Only emptiness is checked, so a description of a single space passes.
        return !mDescriptionText.getText().toString().isEmpty(); //Description is required
    }

    //region Volley Callbacks

    private class SubmitClaimsListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // Finishing here closes the form, so the description is not kept after a successful
            // submit.
            Toast.makeText(ClaimsActivity.this,"Claim submitted.",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class SubmitClaimsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The activity stays open, so the typed description remains for another attempt.
            Toast.makeText(ClaimsActivity.this,"Error submitting claim.",Toast.LENGTH_SHORT).show();
        }
    }

    //endregion
}
