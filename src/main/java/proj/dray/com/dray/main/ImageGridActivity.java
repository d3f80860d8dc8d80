/*
 * Displays the BoL photos uploaded for one load in a two-column grid. The load arrives as Gson
 * JSON in an intent extra and is written to the saved state before the activity can be recreated.
 * onCreate sets up the action bar and the grid, asks the request manager for the load's BoLs, and
 * blocks the screen with a non-cancelable progress dialog. GetBOLsListener turns each array
 * element's document field into a URL and gives the list to NetworkImageAdapter;
 * GetBOLsErrorListener dismisses the dialog and shows the empty message.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayUtils;
import proj.dray.com.dray.util.NetworkImageAdapter;

public class ImageGridActivity extends DrayActivity {

    private TextView mActionBarTitle;
    private ImageView mBackButton;
    private FrameLayout mBackContainer;

    private Load mLoad;
    private TextView mEmptyText;

    /**
     * The same key names both the intent extra and the saved-state entry written in
     * onSaveInstanceState.
     */
    public static final String IMAGE_GRID_LOAD_KEY = "upload_photos_load_key";

    private List<String> mPhotoUrls;
    private ProgressDialog mProgressDialog;

    private RecyclerView mPhotoGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_grid);

        if (savedInstanceState != null && savedInstanceState.containsKey(IMAGE_GRID_LOAD_KEY)) {
            mLoad = mGson.fromJson(getIntent().getStringExtra(IMAGE_GRID_LOAD_KEY), Load.class);
        } else if (getIntent() != null && getIntent().hasExtra(IMAGE_GRID_LOAD_KEY)) {
            mLoad = mGson.fromJson(getIntent().getStringExtra(IMAGE_GRID_LOAD_KEY), Load.class);
        }

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setElevation(0);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.action_bar_layout, null);
        mActionBar.setCustomView(mCustomView);
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        mActionBarTitle = (TextView) mCustomView.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Uploaded BoLs");
        mBackButton = (ImageView) mCustomView.findViewById(R.id.action_bar_back);
        mBackButton.setVisibility(View.VISIBLE);

        mBackContainer = (FrameLayout) mCustomView.findViewById(R.id.action_bar_back_container);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        mPhotoGridView = (RecyclerView) findViewById(R.id.image_grid);
        // Adds a border-margin decoration of 15 around the grid items.
        mPhotoGridView.addItemDecoration(new DrayUtils.BorderMarginItemDecoration(15));
        mPhotoGridView.setHasFixedSize(true);
        // Two columns; setHasFixedSize above tells the RecyclerView that content changes won't
        // alter its own size.
        mPhotoGridView.setLayoutManager(new GridLayoutManager(this, 2));
        mEmptyText = (TextView) findViewById(R.id.image_grid_empty_view_text);
        mEmptyText.setText("No added photos");

        mRequestManager.getBOLs(mLoad.getId(), new GetBOLsListener(), new GetBOLsErrorListener());

        // Volley delivers responses on the main thread, which is busy running onCreate, so a
        // listener can only run after this dialog exists to be dismissed.
        mProgressDialog = ProgressDialog.show(this, "Getting BoLs", "Please wait.");
        // With both cancel paths off, back and outside touches cannot close the dialog; only the
        // two listeners dismiss it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mLoad != null) {
            // Serialized with the same Gson instance so it can be parsed back as a Load.
            outState.putString(IMAGE_GRID_LOAD_KEY, mGson.toJson(mLoad, Load.class));
        }
        super.onSaveInstanceState(outState);
    }

    private class GetBOLsListener implements Response.Listener<JSONArray> {

        @Override
        public void onResponse(JSONArray response) {
            mProgressDialog.dismiss();
            mPhotoUrls = new ArrayList<>();
            try {
                // Each element must be an object with a document field. A JSONException stops the
                // loop but keeps the URLs already added: with three elements where the second
                // lacks document, only the first URL is shown.
                for (int i = 0; i < response.length(); i++) {
                    mPhotoUrls.add(((JSONObject)response.get(i)).get("document").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Zero URLs, including the case where the first element fails, leave the empty text
            // visible over an empty grid.
            if (mPhotoUrls.size() > 0)
                mEmptyText.setVisibility(View.GONE);
            else
                mEmptyText.setVisibility(View.VISIBLE);

            // The adapter gets its own copy of the list, and a new adapter replaces any earlier
            // one on each response.
            mPhotoGridView.setAdapter(new NetworkImageAdapter(ImageGridActivity.this,
                    new ArrayList<>(mPhotoUrls)));
        }
    }

    private class GetBOLsErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Dismissing here unblocks the screen; the grid keeps no adapter and only the empty
            // text is shown.
            mProgressDialog.dismiss();
            NetworkResponse response = error.networkResponse;
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }
}
