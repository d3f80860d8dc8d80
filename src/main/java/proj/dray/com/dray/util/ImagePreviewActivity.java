package proj.dray.com.dray.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import proj.dray.com.dray.R;

/**
 * ImagePreviewActivity
 * Activity that can show a document or proof of delivery image
 */

public class ImagePreviewActivity extends AppCompatActivity {
    // Keys for passing information to this activity
    public static final String IMAGE_PREVIEW_IMAGE_URI_KEY = "image_uri";
    /**
     * Shares the string "image_index" with the result key, so both read the same extra name.
     */
    public static final String IMAGE_PREVIEW_IMAGE_INDEX_KEY = "image_index";
    public static final String IMAGE_PREVIEW_DELETE_ENABLED_KEY = "delete_enabled";

    // Keys for returning data back to the calling activity
    public static final String IMAGE_PREVIEW_IMAGE_DELETED_RESULT_KEY = "image_deleted";
    public static final String IMAGE_PREVIEW_IMAGE_INDEX_RESULT_KEY = "image_index";

    // Widgets
    private Button mDeleteButton, mBackButton;
    private ImageView mImage;

    // Local variables
    private Uri mImageUri;
    private boolean mDeleteEnabled;
    private int mImageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        // Link up all of the widgets in this activity
        mDeleteButton = findViewById(R.id.image_preview_delete);
        mImage = findViewById(R.id.image_preview_image);
        mBackButton = findViewById(R.id.image_preview_back);

        // Get the image uri, its index and if the image is allowed to be deleted
        if (getIntent() != null) {
            mImageUri = getIntent().getParcelableExtra(IMAGE_PREVIEW_IMAGE_URI_KEY);
            mDeleteEnabled = getIntent().getBooleanExtra(IMAGE_PREVIEW_DELETE_ENABLED_KEY, false);
            // -1 when no index is passed, and that -1 is returned unchanged on delete.
            mImageIndex = getIntent().getIntExtra(IMAGE_PREVIEW_IMAGE_INDEX_KEY, -1);
        }

        // Set the image URI we were passed in the image view
        mImage.setImageURI(mImageUri);


        // Rotate the image according to its EXIF orientation
        int orientation = DrayUtils.getExifOrientation(mImageUri.getPath());

        // Uses the URI path as a file path. For a URI whose path is not a readable file, the EXIF
        // read fails and the rotation is 0.
        mImage.setRotation(orientation);

        // Open the image in an external viewer when it is clicked
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // Passes the same URI with a wildcard image type so any installed image viewer can
                // open it.
                intent.setDataAndType(mImageUri, "image/*");
                startActivity(intent);
            }
        });

        // If the user is allowed to delete the image, make it visible, otherwise hide it
        if (mDeleteEnabled) {
            mDeleteButton.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the button from layout as well as hiding it.
            mDeleteButton.setVisibility(View.GONE);
        }

        // Set up click listeners for the widgets in the activity
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultData = new Intent();

                // Send the delete state of the image back to the previous activity
                // Put the index back so the correct image can be removed
                resultData.putExtra(IMAGE_PREVIEW_IMAGE_DELETED_RESULT_KEY, true);
                resultData.putExtra(IMAGE_PREVIEW_IMAGE_INDEX_RESULT_KEY, mImageIndex);

                // Only delete reports RESULT_OK; the back button finishes with the default
                // RESULT_CANCELED.
                setResult(RESULT_OK, resultData);

                finish();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go back to the previous activity without doing anything
                finish();
            }
        });
    }
}
