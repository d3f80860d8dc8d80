/*
 * Shows the detention time status screen: a custom action bar with a back control, plus four radio
 * buttons of which at most one stays checked. All setup happens in onCreate. The back control
 * closes the activity with RESULT_OK. A listener on each button unchecks the other three whenever
 * that button becomes checked, so exclusivity is kept by code rather than by the layout.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import proj.dray.com.dray.R;

public class DetentionStatusActivity extends AppCompatActivity {
    
    private TextView mActionBarTitle;
    private ImageView mBackButton;
    private FrameLayout mBackContainer;

    public static final String DETENTION_LOAD_ID = "detention_load_id";
    public static final String DETENTION_LOAD_ACTION_ID = "detention_load_action_id";

    /**
     * Exclusivity between these four is enforced by the listeners set in onCreate.
     */
    private RadioButton mRadioButtonOne, mRadioButtonTwo, mRadioButtonThree, mRadioButtonFour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detention_status);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setElevation(0);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.action_bar_layout, null);
        mActionBar.setCustomView(mCustomView);
        // getParent only returns the Toolbar because setCustomView has already attached the
        // inflated view.
        Toolbar parent =(Toolbar) mCustomView.getParent();
        // Zero insets let the custom action bar layout span the full width.
        parent.setContentInsetsAbsolute(0, 0);
        mActionBarTitle = (TextView) mCustomView.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Detention Time Status");
        mBackButton = (ImageView) mCustomView.findViewById(R.id.action_bar_back);
        // No image is set here, so the back button shows whatever action_bar_layout defines.
        mBackButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) mCustomView.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back control still reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });

        mRadioButtonOne = (RadioButton) findViewById(R.id.detention_radio_button_one);
        mRadioButtonTwo = (RadioButton) findViewById(R.id.detention_radio_button_two);
        mRadioButtonThree = (RadioButton) findViewById(R.id.detention_radio_button_three);
        mRadioButtonFour = (RadioButton) findViewById(R.id.detention_radio_button_four);

        // Keep the four radio buttons mutually exclusive
        mRadioButtonOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the others fires their listeners with isChecked false, and those
                // listeners do nothing, so the calls never cascade. For example, checking three
                // while one is checked unchecks one; one's listener sees false and returns, and
                // two and four simply stay unchecked.
                if (isChecked) {
                    mRadioButtonTwo.setChecked(false);
                    mRadioButtonThree.setChecked(false);
                    mRadioButtonFour.setChecked(false);
                }
            }
        });

        // Same pattern for the second button: becoming checked clears one, three and four.
        mRadioButtonTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRadioButtonOne.setChecked(false);
                    mRadioButtonThree.setChecked(false);
                    mRadioButtonFour.setChecked(false);
                }
            }
        });

        // Same pattern for the third button: becoming checked clears one, two and four.
        mRadioButtonThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRadioButtonOne.setChecked(false);
                    mRadioButtonTwo.setChecked(false);
                    mRadioButtonFour.setChecked(false);
                }
            }
        });

        // Same pattern for the fourth button: becoming checked clears one, two and three.
        mRadioButtonFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRadioButtonOne.setChecked(false);
                    mRadioButtonTwo.setChecked(false);
                    mRadioButtonThree.setChecked(false);
                }
            }
        });
    }
}
