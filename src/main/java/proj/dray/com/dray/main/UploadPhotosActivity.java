/*
 * Collects document photos for one Load and submits them. The Load arrives as JSON in an intent
 * extra or in saved state. Photo URIs build up in mPhotoUris from the in-app camera or the system
 * picker and shrink when a preview reports a deletion, and each such change rebuilds the grid
 * adapter over that list. Submit asks for confirmation, then either starts PhotoUploadService with
 * the URIs and load id when online or writes one database row per photo when offline. In both
 * cases it moves on to LoadCompletedActivity and finishes. The Load and the URI list are saved
 * across recreation.
 */
package proj.dray.com.dray.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import proj.dray.com.dray.R;
import proj.dray.com.dray.camera.CameraActivity;
import proj.dray.com.dray.models.Load;
import proj.dray.com.dray.services.PhotoUploadService;
import proj.dray.com.dray.util.AddImageAdapter;
import proj.dray.com.dray.util.DrayActivity;
import proj.dray.com.dray.util.DrayUtils;

public class UploadPhotosActivity extends DrayActivity {

    /**
     * These request codes separate the three results handled in onActivityResult: an in-app camera
     * capture, a picture chosen from the media store, and a preview that may report a deleted
     * photo.
     */
    public static final int REQ_CODE_CAMERA_CAPTURE = 1;
    public static final int REQ_CODE_CAMERA_UPLOAD = 2;
    public static final int REQ_CODE_CAMERA_PREVIEW = 3;

    /**
     * Public so a starting activity can put the Load, serialized to JSON, under this key;
     * onSaveInstanceState reuses the same key.
     */
    public static final String UPLOAD_PHOTOS_LOAD_KEY = "upload_photos_load_key";
    private static final String UPLOAD_PHOTOS_URIS_KEY = "upload_photos_uris_key";

    private TextView mActionBarTitle;
    private Button mUploadPhotosButton;
    private RecyclerView mPhotoGridView;
    /**
     * Order matters: grid positions and the index returned by a preview deletion both refer to
     * positions in this list.
     */
    private ArrayList<Uri> mPhotoUris = new ArrayList<Uri>();
    private AlertDialog mConfirmDialog;
    private String mPicFilePath;
    private Load mLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photos);

        // Saved state is checked first, so a recreated activity keeps the Load it had rather than
        // re-reading the intent. If neither source has it, mLoad stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey(UPLOAD_PHOTOS_LOAD_KEY)) {
            mLoad = mGson.fromJson(savedInstanceState.getString(UPLOAD_PHOTOS_LOAD_KEY), Load.class);
        } else if (getIntent() != null && getIntent().hasExtra(UPLOAD_PHOTOS_LOAD_KEY)) {
            mLoad = mGson.fromJson(getIntent().getStringExtra(UPLOAD_PHOTOS_LOAD_KEY), Load.class);
        }
        // The photos added so far survive a recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(UPLOAD_PHOTOS_URIS_KEY)) {
            // Replaces the initial empty list, so the adapter built at the end of onCreate shows
            // the restored photos.
            mPhotoUris = savedInstanceState.getParcelableArrayList(UPLOAD_PHOTOS_URIS_KEY);
        }

        // Set up the custom action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.action_bar_layout, null);

        actionBar.setCustomView(v);

        Toolbar parent =(Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        mActionBarTitle = (TextView) v.findViewById(R.id.action_bar_title);
        mActionBarTitle.setText("Add Documents");

        mUploadPhotosButton = (Button) v.findViewById(R.id.action_bar_right_action);
        mUploadPhotosButton.setVisibility(View.VISIBLE);
        mUploadPhotosButton.setText("Submit");

        mPhotoGridView = (RecyclerView) findViewById(R.id.upload_photos_grid);

        mPhotoGridView.addItemDecoration(new DrayUtils.BorderMarginItemDecoration(0));
        mPhotoGridView.setHasFixedSize(true);
        // Two columns; setHasFixedSize tells the RecyclerView that adapter changes do not alter
        // its own size.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        mPhotoGridView.setLayoutManager(mLayoutManager);

        mUploadPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list never reaches the dialog, so the service and the offline table
                // only ever receive at least one URI.
                if (mPhotoUris.size() == 0) {
                    Toast.makeText(UploadPhotosActivity.this, "Please add at least one document first.", Toast.LENGTH_SHORT).show();
                } else {
                    mConfirmDialog = new AlertDialog.Builder(UploadPhotosActivity.this)
                            .setTitle("Confirm Upload")
                            .setMessage("Only press Upload when you have photographed all documents used for this load.\n\n(BOLs, receipts, etc.)")
                            .setPositiveButton("Upload", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // If we are online, then do upload. Otherwise, store BOL paths in offline db
                                    if (DrayUtils.isOnline(UploadPhotosActivity.this)) {
                                        // The load id ties the uploaded photos to this Load; the
                                        // offline path stores the same id in each row.
                                        PhotoUploadService.startPhotoUpload(UploadPhotosActivity.this, mPhotoUris, mLoad.getId());
                                    } else {
                                        storeBOLsOffline();
                                    }

                                    // Navigation happens whether the upload was started or only
                                    // queued, and finishing removes this screen from the back
                                    // stack.
                                    Intent loadCompletedIntent = new Intent(UploadPhotosActivity.this, LoadCompletedActivity.class);
                                    startActivity(loadCompletedIntent);
                                    UploadPhotosActivity.this.finish();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only dismisses the dialog; the photo list is kept, so the
                                    // user can add more photos and submit again.
                                    mConfirmDialog.dismiss();
                                }
                            })
                            .create();

                    mConfirmDialog.show();
                }
            }
        });

        // Remind the user to take good photos
        new AlertDialog.Builder(this)
                .setTitle("Important")
                .setMessage("Make sure you take clear, high quality photos in good lighting.")
                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    // This reminder is built on every onCreate, including recreations after
                    // rotation, because nothing records that it was already seen; its button only
                    // cancels it.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

        refreshImageAdapter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // With no Load, no Load is saved, and onCreate falls back to the intent extra.
        if (mLoad != null) {
            outState.putString(UPLOAD_PHOTOS_LOAD_KEY, mGson.toJson(mLoad, Load.class));
        }
        // The list is saved even when empty, so after a recreation onCreate always finds the key
        // and restores the list as it was.
        outState.putParcelableArrayList(UPLOAD_PHOTOS_URIS_KEY, mPhotoUris);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_CAMERA_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // The camera screen returns the saved photo's URI under this extra key. A non-OK
                // result, such as a cancel, adds nothing.
                Uri photoUri = data.getParcelableExtra("camera_image_file_uri_key");

                mPhotoUris.add(photoUri);
                refreshImageAdapter();
            }
        } else if (requestCode == REQ_CODE_CAMERA_UPLOAD) {
            if (resultCode == RESULT_OK) {
                Uri photoUri = data.getData();
                // The picker returns a media-store content URI. DrayUtils.getImagePath turns it
                // into a file path, which is stored as a file URI, so uri.getPath() in
                // storeBOLsOffline yields that filesystem path.
                String imagePath = DrayUtils.getImagePath(this, photoUri);
                mPhotoUris.add(Uri.fromFile(new File(imagePath)));

                refreshImageAdapter();
            }
        } else if (requestCode == REQ_CODE_CAMERA_PREVIEW) {
            if (resultCode == RESULT_OK && data != null) {
                boolean isImageDeleted = data.getBooleanExtra("image_deleted", false);

                if (isImageDeleted) {
                    // -1 is the fallback when no index was sent, and the adapter is rebuilt
                    // anyway. A valid index removes that list position and shifts the later photos
                    // down by one.
                    int deletedImageIndex = data.getIntExtra("image_index", -1);

                    if (deletedImageIndex != -1) {
                        mPhotoUris.remove(deletedImageIndex);
                    }

                    refreshImageAdapter();
                }
            }
        }
    }

    // Store BOL photo paths in the local database for a later upload
    private void storeBOLsOffline() {
        SQLiteDatabase db = mDrayDbHelper.getWritableDatabase();

        // One timestamp is read before the loop, so every row from one submission shares it. Epoch
        // milliseconds do not depend on the GMT zone chosen.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long time = cal.getTimeInMillis();

        for (Uri uri : mPhotoUris) {
            ContentValues values = new ContentValues();

            values.put("bolfilepath", uri.getPath());
            values.put("timestamp", Long.toString(time));
            values.put("bolloadid", mLoad.getId());

            // Inserts one row per photo into the bol table, linked to the load through bolloadid.
            db.insert("bol", "null", values);
        }
    }



    private void refreshImageAdapter() {
        // Each change sets a fresh adapter over the same list instead of notifying the old one.
        // The two listeners are passed so the adapter's add controls can open the camera or the
        // picker.
        mPhotoGridView.setAdapter(new AddImageAdapter(this, mPhotoUris, new TakePhotoOnClickListener(), new UploadPhotoOnClickListener()));
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String timeStamp = dateFormat.format(new Date());
        // The format has no colons, which shared storage rejects. createTempFile inserts random
        // digits before ".jpg", so two files in the same second still get distinct names.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mPicFilePath = image.getAbsolutePath();
        return image;
    }

    private class TakePhotoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts the in-app CameraActivity; its result comes back under
            // REQ_CODE_CAMERA_CAPTURE.
            Intent captureIntent = new Intent(UploadPhotosActivity.this, CameraActivity.class);
            startActivityForResult(captureIntent, REQ_CODE_CAMERA_CAPTURE);
        }
    }

    private class UploadPhotoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // ACTION_PICK on the external images collection lets the user choose an existing
            // picture, which returns as data.getData() under REQ_CODE_CAMERA_UPLOAD.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, REQ_CODE_CAMERA_UPLOAD);
        }
    }
}
