/*
 * Shows a "Send Update" screen with a custom action bar that holds a title, a back control and a
 * Send button, above a details text field and four radio options in a segmented group. The options
 * are early, on time, delay and other, and the delay option starts checked. Both the back
 * container and the Send button close the activity by calling finish, and the text and checked
 * option are only held in fields.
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
import android.widget.RadioButton;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

public class SendUpdateActivity extends DrayActivity {

    private TextView mActionBarTitle;
    private ImageView mBackButton;
    private FrameLayout mBackContainer;
    private Button mUpdateSendButton;

    private EditText mUpdateDetailsText;

    private SegmentedGroup mSegmentedGroup;
    private RadioButton mEarlyButton;
    private RadioButton mOnTimeButton;
    private RadioButton mDelayButton;
    private RadioButton mOtherButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_update);

        ActionBar actionBar = getSupportActionBar();
        // Custom display must be enabled, or the view passed to setCustomView is not shown.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
        // The cast expects the support action bar to be backed by a Toolbar. Zero content insets
        // let the custom layout span the full bar width.
        Toolbar parent =(Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0,0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Send Update");

        mBackButton = (ImageView) v.findViewById(R.id.action_bar_back);
        mBackButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) v.findViewById(R.id.action_bar_back_container);
        // The listener sits on the container rather than the arrow icon, so a tap anywhere in the
        // container closes the screen.
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUpdateSendButton = (Button) v.findViewById(R.id.action_bar_right_action);
        mUpdateSendButton.setVisibility(View.VISIBLE);
        mUpdateSendButton.setText("Send");

        mUpdateDetailsText = (EditText) findViewById(R.id.send_update_details);

        mSegmentedGroup = (SegmentedGroup) findViewById(R.id.send_update_segmentedgroup);

        mEarlyButton = (RadioButton) findViewById(R.id.send_update_early);
        mOnTimeButton = (RadioButton) findViewById(R.id.send_update_ontime);
        mDelayButton = (RadioButton) findViewById(R.id.send_update_delay);
        mOtherButton = (RadioButton) findViewById(R.id.send_update_other);
        // The delay option is checked by default each time the screen is created.
        mDelayButton.setChecked(true);

        mUpdateSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send closes the screen the same way the back control does.
                finish();
            }
        });
    }
}
