/*
 * Builds a navigation drawer view. It reads the stored driver from shared preferences as JSON to
 * show the driver's name and avatar, and wires the upcoming, history and support rows to open
 * activities. All of this happens in init, which each constructor runs, so driver info must
 * already be in the preferences when the view is inflated. The profile-tap and logout handlers and
 * later avatar changes come from the host through the setters.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.cache.plus.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import proj.dray.com.dray.R;
import proj.dray.com.dray.main.LoadListActivity;
import proj.dray.com.dray.main.SupportActivity;
import proj.dray.com.dray.models.Driver;

public class NavigationDrawerView extends RelativeLayout {
    private RelativeLayout mUpcomingLayout;
    private RelativeLayout mHistoryLayout;
    private RelativeLayout mSupportLayout;
    private RelativeLayout mLogoutLayout;

    private TextView mName;
    /**
     * Shows a default image until a URL or bitmap is supplied.
     */
    private CircularNetworkImageView mProfileImage;

    // Manages network requests
    private NetworkRequestManager mRequestManager;

    // Manages image loading using Volley
    private ImageLoader mImageLoader;

    private Gson mGson;

    private Context mContext;

    public NavigationDrawerView(Context context) {
        super(context);
        init(null, 0);
    }

    public NavigationDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public NavigationDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_drawer_layout, this, true);

        mContext = getContext();

        // Used here only to parse the stored driver JSON.
        mGson = new GsonBuilder()
                .setPrettyPrinting()
                .create();

        // Init network request manager
        mRequestManager = new NetworkRequestManager(mContext);

        // Init volley image loader
        mImageLoader = mRequestManager.getImageLoader();

        mUpcomingLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_upcoming_container);
        mHistoryLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_history_container);
        mSupportLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_support_container);
        mLogoutLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_logout_container);

        mName = (TextView) findViewById(R.id.navigation_drawer_name);
        mProfileImage = (CircularNetworkImageView) findViewById(R.id.navigation_drawer_image);

        // The driver is read from the "driver_info" key of the private "general" preferences file.
        String json = mContext.getSharedPreferences("general", Context.MODE_PRIVATE).getString("driver_info", "");
        Driver driver = mGson.fromJson(json, Driver.class);

        // Shows first and last name joined by a single space.
        mName.setText(driver.getUser().getFirst_name() + " " + driver.getUser().getLast_name());
        // The default image covers both the loading time and drivers who have no profile or no
        // avatar, since a URL is set only when both are non-null.
        mProfileImage.setDefaultImageResId(R.drawable.profile_icon_pressed);
        if (driver.getDriverprofile() != null && driver.getDriverprofile().getAvatar() != null) {
            mProfileImage.setImageUrl(driver.getDriverprofile().getAvatar(), mImageLoader);
        }

        // The upcoming and history rows open the same list activity and differ only in the list
        // type sent under "load_list_type_key".
        mUpcomingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openLoadListIntent = new Intent(mContext, LoadListActivity.class);
                openLoadListIntent.putExtra("load_list_type_key", LoadListActivity.LoadListType.UPCOMING);
                mContext.startActivity(openLoadListIntent);
            }
        });

        mHistoryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openLoadListIntent = new Intent(mContext, LoadListActivity.class);
                openLoadListIntent.putExtra("load_list_type_key", LoadListActivity.LoadListType.PREVIOUS);
                mContext.startActivity(openLoadListIntent);
            }
        });

        // Opens the support screen without extras.
        mSupportLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openContactIntent = new Intent(mContext, SupportActivity.class);
                mContext.startActivity(openContactIntent);
            }
        });
    }

    public void setProfileOnClickListener(OnClickListener listener) {
        mProfileImage.setOnClickListener(listener);
    }

    /**
     * Loads the URL through the drawer's Volley image loader and replaces the avatar shown now.
     */
    public void setProfileImageUrl(String url) {
        mProfileImage.setImageUrl(url, mImageLoader);
    }

    /**
     * Sets the image directly from the given bitmap, with no network request.
     */
    public void setProfileImageBitmap(Bitmap bitmap) {
        mProfileImage.setImageBitmap(bitmap);
    }

    /**
     * The logout row has no click handler until the host sets one here.
     */
    public void setLogoutOnClickListener(OnClickListener listener) {
        mLogoutLayout.setOnClickListener(listener);
    }
}
