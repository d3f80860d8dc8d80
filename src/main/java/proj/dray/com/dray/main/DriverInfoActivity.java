/*
 * Shows a driver's profile, stored on the device, as a list of label/value rows. onCreate builds
 * the custom action bar and reads the driver JSON saved under driver_info in the general
 * preferences. It parses that JSON with the inherited Gson into a Driver, then puts each field
 * into an ordered map that DetailListArrayAdapter turns into rows. Carrier rows are added only
 * when the driver has a carrier.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Driver;
import proj.dray.com.dray.util.DetailListArrayAdapter;
import proj.dray.com.dray.util.DrayActivity;

@Deprecated
public class DriverInfoActivity extends DrayActivity {

    private TextView mActionBarTitle;
    private ImageView mBackButton;
    private FrameLayout mBackContainer;

    private ListView mDriverInfoListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_info);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setElevation(0);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.action_bar_layout, null);
        mActionBar.setCustomView(mCustomView);
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBarTitle = (TextView) mCustomView.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Driver Info");
        mBackButton = (ImageView) mCustomView.findViewById(R.id.action_bar_back);
        mBackButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) mCustomView.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result.
                finish();
            }
        });

        SharedPreferences mPreferences = getSharedPreferences("general", MODE_PRIVATE);
        String driver_info_json = mPreferences.getString("driver_info", "");
        // mGson comes from DrayActivity; it maps the stored JSON onto Driver's fields.
        Driver driver = mGson.fromJson(driver_info_json, Driver.class);

        mDriverInfoListView = (ListView) findViewById(R.id.driver_info_list_view);
        // LinkedHashMap keeps insertion order, so rows appear in the order of the puts below;
        // putting the same label again would replace its value but keep its place.
        LinkedHashMap<String, String> detailMap = new LinkedHashMap<>();
        // Java string concatenation turns a null part into the text null, so a first name of Ann
        // with no last name shows as "Ann null".
        detailMap.put("Name", driver.getUser().getFirst_name() + " " +
                driver.getUser().getLast_name());
        detailMap.put("Email", driver.getUser().getEmail());
        detailMap.put("Phone Number", driver.getMobile_phone());
        detailMap.put("Address", driver.getStreet_address_1());
        detailMap.put("City", driver.getCity());
        detailMap.put("Zip Code", driver.getZip_code());
        detailMap.put("State", driver.getState_code());
        // Without a carrier, the three carrier rows are left out entirely and the list ends at
        // State.
        if (driver.getCarrier() != null) {
            detailMap.put("Carrier Company", driver.getCarrier().getCompany_name());
            detailMap.put("DOT #", driver.getCarrier().getDot_number());
            detailMap.put("MC #", driver.getCarrier().getMc_number());
        }
        DetailListArrayAdapter adapter = new DetailListArrayAdapter(this,
                R.layout.detail_list_view_item, detailMap);
        mDriverInfoListView.setAdapter(adapter);
    }
}
