/*
 * Walks the user through granting fine location, camera and external-storage permissions, with one
 * button for each. Tapping a button issues a runtime permission request. Each answer increments a
 * static try counter for that permission, and then checkForPermissions and configureArrows restyle
 * the screen. A button is disabled once its permission is granted or has been requested
 * MAX_PERMISSION_REQUESTS times. When all three are in that state, the confirm button and
 * thumbs-up appear, and confirming returns RESULT_OK. Both checks also run on every resume, and
 * back is blocked with a toast.
 */
package proj.dray.com.dray.tutorial;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayUtils;

public class PermissionsActivity extends DrayActivity {

    /**
     * Request codes tell onRequestPermissionsResult which of the three buttons a result belongs
     * to.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_STORAGE = 3;
    /**
     * After a permission's second result, its button is disabled whether or not access was
     * granted, and it no longer blocks confirmation.
     */
    private static final int MAX_PERMISSION_REQUESTS = 2;

    /**
     * The counters are static, so they survive recreation of the activity, such as on rotation,
     * for as long as the process lives; nothing here resets them.
     */
    private static int sLocationTries = 0;
    private static int sCameraTries = 0;
    private static int sStorageTries = 0;

    private Button mLocationButton;
    private Button mCameraButton;
    private Button mStorageButton;
    private Button mConfirmButton;
    private TextView mTitleText;
    private ImageView mThumbsUpImage;
    private ImageView mLocationArrow;
    private ImageView mCameraArrow;
    private ImageView mStorageArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        mLocationButton = (Button) findViewById(R.id.permissions_location_button);
        mCameraButton = (Button) findViewById(R.id.permissions_camera_button);
        mStorageButton = (Button) findViewById(R.id.permissions_storage_button);
        mConfirmButton = (Button) findViewById(R.id.permissions_confirm_button);
        mTitleText = (TextView) findViewById(R.id.permissions_title);
        mThumbsUpImage = (ImageView) findViewById(R.id.permissions_thumbs_up);
        mLocationArrow = (ImageView) findViewById(R.id.permissions_location_arrow);
        mCameraArrow = (ImageView) findViewById(R.id.permissions_camera_arrow);
        mStorageArrow = (ImageView) findViewById(R.id.permissions_storage_arrow);

        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer to this request comes back through onRequestPermissionsResult tagged
                // REQUEST_LOCATION.
                if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionsActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(PermissionsActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(PermissionsActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_LOCATION);
                }
            }
        });

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionsActivity.this,
                        Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(PermissionsActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(PermissionsActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            }
        });

        mStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(PermissionsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(PermissionsActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_STORAGE);
                }
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the launching activity receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Checking here also covers permissions changed in system settings while the screen was
        // away, and it sets the initial screen state after onCreate.
        super.onResume();

        // Check to see which permissions have been granted.
        checkForPermissions();
        configureArrows();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result is counted whatever the user chose, including a dismissed dialog. For example,
        // denying location twice takes sLocationTries to 1 and then 2, and at 2 the location
        // button is disabled. Unknown request codes change no counter.
        switch (requestCode) {
            case REQUEST_LOCATION:
                sLocationTries++;
                break;
            case REQUEST_CAMERA:
                sCameraTries++;
                break;
            case REQUEST_STORAGE:
                sStorageTries++;
                break;
        }

        checkForPermissions();
        configureArrows();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed because super.onBackPressed is not called, so leaving goes through the
        // confirm button.
        Toast.makeText(this, "Please enable permissions", Toast.LENGTH_SHORT).show();
        return;
    }

    private void checkForPermissions() {
        int location = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Nothing here re-enables a button, so once disabled it stays disabled for the life of
        // this activity instance.
        if (location == PackageManager.PERMISSION_GRANTED || sLocationTries >= MAX_PERMISSION_REQUESTS) {
            disableLocationButton();
        }

        int camera = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (camera == PackageManager.PERMISSION_GRANTED || sCameraTries >= MAX_PERMISSION_REQUESTS) {
            disableCameraButton();
        }

        int storage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storage == PackageManager.PERMISSION_GRANTED || sStorageTries >= MAX_PERMISSION_REQUESTS) {
            disableStorageButton();
        }

        // This condition is the negation of the three disable tests, so confirm shows only when
        // every button is disabled. For example, with location granted, camera denied twice and
        // storage tried once, the storage term is true and confirm stays hidden.
        if ((location != PackageManager.PERMISSION_GRANTED && sLocationTries < MAX_PERMISSION_REQUESTS)
                || (camera != PackageManager.PERMISSION_GRANTED && sCameraTries < MAX_PERMISSION_REQUESTS)
                || (storage != PackageManager.PERMISSION_GRANTED && sStorageTries < MAX_PERMISSION_REQUESTS)) {

            mConfirmButton.setVisibility(View.GONE);
            mThumbsUpImage.setVisibility(View.GONE);
            mTitleText.setText("The following information lets us send you loads and updates");

        } else {
            mConfirmButton.setVisibility(View.VISIBLE);
            mThumbsUpImage.setVisibility(View.VISIBLE);
            mTitleText.setText("Thanks!");
        }
    }

    /**
     * Show the arrow next to the first permission button that still needs to be tapped.
     * Only show one arrow at a time.
     */
    private void configureArrows() {
        // Checks run in a fixed order of location, then camera, then storage, so only the first
        // pending permission gets an arrow. For example, with location granted and camera still
        // pending, only the camera arrow shows.
        if (!DrayUtils.checkLocationPermission(PermissionsActivity.this)
                && sLocationTries < MAX_PERMISSION_REQUESTS) {
            mLocationArrow.setVisibility(View.VISIBLE);
            mCameraArrow.setVisibility(View.GONE);
            mStorageArrow.setVisibility(View.GONE);
        } else if (!DrayUtils.checkCameraPermission(PermissionsActivity.this)
                && sCameraTries < MAX_PERMISSION_REQUESTS) {
            mLocationArrow.setVisibility(View.GONE);
            mCameraArrow.setVisibility(View.VISIBLE);
            mStorageArrow.setVisibility(View.GONE);
        } else if (!DrayUtils.checkStoragePermission(PermissionsActivity.this)
                && sStorageTries < MAX_PERMISSION_REQUESTS) {
            mLocationArrow.setVisibility(View.GONE);
            mCameraArrow.setVisibility(View.GONE);
            mStorageArrow.setVisibility(View.VISIBLE);
        } else {
            mLocationArrow.setVisibility(View.GONE);
            mCameraArrow.setVisibility(View.GONE);
            mStorageArrow.setVisibility(View.GONE);
        }
    }

    /**
     * A disabled button is restyled green with green text to mark that step as done rather than
     * unavailable.
     */
    private void disableLocationButton() {
        mLocationButton.setEnabled(false);
        mLocationButton.setBackgroundResource(R.drawable.button_green);
        mLocationButton.setTextColor(ContextCompat.getColor(this, R.color.dray_green));
    }

    private void disableCameraButton() {
        mCameraButton.setEnabled(false);
        mCameraButton.setBackgroundResource(R.drawable.button_green);
        mCameraButton.setTextColor(ContextCompat.getColor(this, R.color.dray_green));
    }

    private void disableStorageButton() {
        mStorageButton.setEnabled(false);
        mStorageButton.setBackgroundResource(R.drawable.button_green);
        mStorageButton.setTextColor(ContextCompat.getColor(this, R.color.dray_green));
    }
}
