/*
 * Shows a blocking update screen. The action bar shows the logo in place of a title, and the
 * single button opens the store listing for this app's package through a market: URI. Back presses
 * are swallowed, so the screen stays until the user opens the store or leaves the app some other
 * way.
 */
package proj.dray.com.dray.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

public class UpdateVersionActivity extends DrayActivity {

    private ImageView mActionBarLogo;
    private TextView mActionBarTitle;
    private Button mUpdateButton;

    /**
     * The market: scheme is handled by an installed app store, which opens the details page for
     * the package named after id=.
     */
    private static final String sPlayStoreUri = "market://details?id=proj.dray.com.dray";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.action_bar_layout, null);

        actionBar.setCustomView(v);

        // As in the other screens, the Toolbar is the custom view's parent only after
        // setCustomView, and zero insets let the layout fill the bar.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setVisibility(View.GONE);

        mActionBarLogo = (ImageView) v.findViewById(R.id.action_bar_logo);
        mActionBarLogo.setVisibility(View.VISIBLE);

        mUpdateButton = (Button) findViewById(R.id.update_version_button);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sPlayStoreUri));
                startActivity(intent);
            }
        });
    }

    // Disable going back from this activity
    @Override
    public void onBackPressed() {
    }
}
