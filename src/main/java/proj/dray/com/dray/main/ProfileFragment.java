/*
 * Shows the signed-in driver's profile and lets the driver change the profile picture or log out.
 * The name, city and avatar come from the driver JSON stored under "driver_info" in the "general"
 * preferences, and a fixed six-row list opens other screens by row position. Tapping the picture
 * starts a chain: a camera capture into a new file, then a crop into a second file, then a
 * preview, an upload, a fresh driver-info request, and finally the new JSON written back to
 * preferences. mProfilePicUri and mPicFilePath carry the file locations across these
 * external-activity round trips and are kept in the saved instance state. Logging out queues a
 * request to delete the push registration id, clears the login keys, stops location updates and
 * opens the signup screen.
 */
package proj.dray.com.dray.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import proj.dray.com.dray.R;
import proj.dray.com.dray.models.Driver;
import proj.dray.com.dray.services.LocationService;
import proj.dray.com.dray.signup.SignupActivity;
import proj.dray.com.dray.util.BasicArrayAdapter;
import proj.dray.com.dray.util.CircularNetworkImageView;
import proj.dray.com.dray.util.DrayFragment;
import proj.dray.com.dray.util.DrayUtils;

@Deprecated
public class ProfileFragment extends DrayFragment {

    /**
     * Request codes let onActivityResult tell the camera result from the crop result, so the two
     * values must stay distinct.
     */
    private static final int REQ_CODE_CAMERA_CAPTURE = 1;
    private static final int REQ_CODE_CROP_PIC = 2;

    private CircularNetworkImageView mProfileImage;
    private TextView mProfileName;
    private TextView mProfileMiles;
    private ListView mProfileListView;

    private AlertDialog mChangePicDialog;

    private ImageLoader mImageLoader;

    /**
     * Uri of the file the camera writes into. It is set just before the capture intent starts and
     * read back in the capture result as the crop input.
     */
    private Uri mProfilePicUri;
    /**
     * Path of the file most recently made by createImageFile. After the capture result it points
     * to the crop output file, which the crop result then decodes and uploads.
     */
    private String mPicFilePath;

    /**
     * Row order must match the case numbers in onItemClick (0 is "Driver Info" through 5 is "Log
     * out"), so reordering this array changes which screen each row opens.
     */
    private static final String[] PROFILE_ARRAY = {"Driver Info",
                                                   "Completed Loads",
                                                   "Help and Feedback",
                                                   "Terms of Service",
                                                   "Privacy Policy",
                                                   "Log out" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader is kept in a field so that the avatar set in onCreateView and the one set
        // after an upload both use it.
        mImageLoader = mRequestManager.getImageLoader();

        // The camera or crop app may outlive this process; the files it writes are kept.
        if (savedInstanceState != null) {
            mProfilePicUri = savedInstanceState.getParcelable("profile_pic_uri");
            mPicFilePath = savedInstanceState.getString("pic_file_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate, or the paths are lost when the
        // fragment is recreated between camera and crop.
        outState.putParcelable("profile_pic_uri", mProfilePicUri);
        outState.putString("pic_file_path", mPicFilePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, and the picture and stored paths stay
        // as they were.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQ_CODE_CROP_PIC) {
                if(data != null) {
                    try {
                        // Reads the crop output file. mPicFilePath was pointed at that file when
                        // the crop was set up, so this is not the raw camera photo. The size
                        // argument is whatever DrayUtils.convertDpToPixel returns for 75.
                        Bitmap image = DrayUtils.decodeUri(getActivity(), Uri.fromFile(new File(mPicFilePath)), DrayUtils.convertDpToPixel(getActivity(), 75));
                        mProfileImage.setImageBitmap(image);
                    } catch (FileNotFoundException e) {
                        // If the file is missing, only the preview is skipped, and the upload
                        // below is still attempted with the same path.
                        e.printStackTrace();
                    }

                    // The upload runs whether or not the preview decoded. On success,
                    // UploadPhotoListener requests fresh driver info.
                    mRequestManager.addProfilePicture(mPicFilePath, new UploadPhotoListener(), new UploadPhotoErrorListener());
                }
            } else if(requestCode == REQ_CODE_CAMERA_CAPTURE) {

                // Set in the "Take Picture" handler, or restored from the saved state if the
                // fragment was recreated while the camera app was open.
                Uri picUri = mProfilePicUri;
                //call the standard crop action intent (the user device may not support it)
                Intent cropIntent = new Intent("com.android.camera.action.CROP");

                // indicate image type and Uri
                cropIntent.setDataAndType(picUri, "image/*");
                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1);
                // An aspect of 1:1 and an output of 300 by 300 request a square crop.
                cropIntent.putExtra("aspectY", 1);
                // indicate output X and Y
                cropIntent.putExtra("outputX", 300);
                cropIntent.putExtra("outputY", 300);
                // retrieve data on return
                cropIntent.putExtra("return-data", true);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                File photoFile = null;
                try {
                    // Makes a second, separate file for the crop output. As a side effect it
                    // replaces mPicFilePath, so the crop result reads this file and the camera
                    // photo stays untouched.
                    photoFile = createImageFile();
                } catch(IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error creating photo file.", Toast.LENGTH_SHORT).show();
                    // Returning here means no crop is started and the profile picture stays
                    // unchanged.
                    return;
                }
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

                // start activity
                try {
                    // Throws ActivityNotFoundException when no installed app handles the crop
                    // action, which the toast below reports.
                    startActivityForResult(cropIntent, REQ_CODE_CROP_PIC);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "This device cannot crop photos.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        mProfileImage = (CircularNetworkImageView) rootView.findViewById(R.id.profile_image);
        mProfileName = (TextView) rootView.findViewById(R.id.profile_name);
        mProfileMiles = (TextView) rootView.findViewById(R.id.profile_miles);
        mProfileListView = (ListView) rootView.findViewById(R.id.profile_listview);

        // The same "general" preferences are read by SplashActivity to decide whether the user is
        // logged in.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "general", Context.MODE_PRIVATE);

        String driverInfo = prefs.getString("driver_info", "");
        // Parsed again each time the view is created, so it reflects whatever
        // GetDriverInfoListener last stored.
        final Driver driver = mGson.fromJson(driverInfo, Driver.class);

        // Shown as first name, a space, then last name, for example "Ana Lopez".
        mProfileName.setText(driver.getUser().getFirst_name() + " " + driver.getUser().getLast_name());
        // The view held in mProfileMiles is filled with the driver's city.
        mProfileMiles.setText(driver.getCity());

        mProfileListView.setAdapter(new BasicArrayAdapter(getActivity(), R.layout.basic_list_view_item, PROFILE_ARRAY));
        mProfileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index into PROFILE_ARRAY, so case 1 is "Completed Loads".
                switch(position) {
                    case 0: {
                        Intent driverInfoIntent = new Intent(getActivity(), DriverInfoActivity.class);
                        startActivity(driverInfoIntent);
                        break;
                    }
                    case 1: {
                        Intent openLoadListIntent = new Intent(getActivity(), LoadListActivity.class);
                        // PREVIOUS selects the list of finished loads for the "Completed Loads"
                        // row.
                        openLoadListIntent.putExtra("load_list_type_key", LoadListActivity.LoadListType.PREVIOUS);
                        startActivity(openLoadListIntent);
                        break;
                    }
                    case 2: {
                        Intent openContactIntent = new Intent(getActivity(), SupportActivity.class);
                        startActivity(openContactIntent);
                        break;
                    }
                    case 3: {
                        Intent termsOfServiceIntent = new Intent(getActivity(), WebviewActivity.class);
                        termsOfServiceIntent.putExtra("url", getActivity().getResources().getString(R.string.terms_of_service_url));
                        // Both policy rows open the same web view screen, differing only in the
                        // URL string resource they pass.
                        termsOfServiceIntent.putExtra("type", WebviewActivity.WebsiteType.NORMAL);
                        startActivity(termsOfServiceIntent);
                        break;
                    }
                    case 4: {
                        Intent privacyPolicyIntent = new Intent(getActivity(), WebviewActivity.class);
                        privacyPolicyIntent.putExtra("url", getActivity().getResources().getString(R.string.privacy_policy_url));
                        privacyPolicyIntent.putExtra("type", WebviewActivity.WebsiteType.NORMAL);
                        startActivity(privacyPolicyIntent);
                        break;
                    }
                    case 5: {
                        // Nothing is cleared until the user confirms in this dialog, and Cancel
                        // only dismisses it.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Confirm Log Out")
                                .setPositiveButton("Log out", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences prefs = getActivity().getSharedPreferences(
                                                "general", Context.MODE_PRIVATE);
                                        try {
                                            // The request reads driver_id and auth_token when it
                                            // is made, so they are removed only after it. If
                                            // "gcm_token" is null, JSONObject.put drops the key,
                                            // and the request carries no id.
                                            String token = prefs.getString("gcm_token", null);
                                            JSONObject object = new JSONObject();
                                            object.put("gcm_registration_id", token);
                                            mRequestManager.deleteGcmRegistrationId(object,
                                                    new DeleteGcmListener(), new DeleteGcmErrorListener());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // These three keys are the ones SplashActivity requires,
                                        // so removing any of them sends the next launch to signup.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.remove("auth_token");
                                        editor.remove("driver_id");
                                        editor.remove("driver_info");
                                        editor.apply();
                                        LocationService.stopLocationUpdates(getActivity());
                                        Intent signUpIntent = new Intent(getActivity(), SignupActivity.class);
                                        startActivity(signUpIntent);
                                        // Finishing the host activity keeps Back from returning to
                                        // the logged-out profile.
                                        getActivity().finish();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        break;
                    }
                }

            }
        });

        // The default drawable stays in place when the stored driver has no profile or no avatar
        // URL.
        mProfileImage.setDefaultImageResId(R.drawable.profile_icon_pressed);
        if(driver.getDriverprofile() != null && driver.getDriverprofile().getAvatar() != null) {
            mProfileImage.setImageUrl(driver.getDriverprofile().getAvatar(), mImageLoader);
        }

        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so its Cancel handler can dismiss it.
                mChangePicDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Change Picture")
                        .setMessage("Do you want to change your picture?")
                        .setPositiveButton("Take Picture", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // start the image capture Intent
                                File photoFile;
                                try {
                                    photoFile = createImageFile();
                                    // mProfilePicUri changes only when the file was created. On
                                    // failure the early return leaves the previous value.
                                    mProfilePicUri = Uri.fromFile(photoFile);
                                } catch(IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Error creating photo file.", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                                // The result arrives in onActivityResult with
                                // REQ_CODE_CAMERA_CAPTURE, which then starts the crop.
                                startActivityForResult(captureIntent, REQ_CODE_CAMERA_CAPTURE);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mChangePicDialog.dismiss();
                            }
                        }).create();
                mChangePicDialog.show();
            }
        });

        return rootView;
    }

    /**
     * Creates an empty .jpg in the public Pictures directory. The name is "JPEG_", a timestamp in
     * yyyyMMdd_HHmmss (no colons, which shared storage rejects), "_", then digits added by
     * createTempFile, so two calls in the same second still differ. Locale.ENGLISH keeps the digits
     * ASCII on every device locale. This also sets mPicFilePath, and it throws IOException if the
     * file cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ENGLISH);
        String timeStamp = dateFormat.format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the profile picture upload
        mPicFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * After a successful upload, the driver is fetched again so the stored JSON and the avatar URL
     * reflect the new picture.
     */
    private class UploadPhotoListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject o) {
            mRequestManager.getDriverInfo(new GetDriverInfoListener(), new GetDriverInfoErrorListener());
        }
    }

    /**
     * Upload failures are dropped silently, and the locally decoded preview stays on screen.
     */
    private class UploadPhotoErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    private class GetDriverInfoListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject o) {
            // The same response string is both parsed here and stored below, so the next
            // onCreateView parses exactly what was shown now.
            Driver driver = mGson.fromJson(o.toString(), Driver.class);
            if(driver.getDriverprofile() != null && driver.getDriverprofile().getAvatar() != null) {
                mProfileImage.setImageUrl(driver.getDriverprofile().getAvatar(), mImageLoader);
            }

            // The view's context still serves when the user has left this screen meanwhile.
            SharedPreferences prefs = mProfileImage.getContext().getSharedPreferences(
                    "general", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("driver_info", o.toString());
            editor.apply();
        }
    }

    /**
     * On failure the old "driver_info" stays stored, with the previous avatar URL.
     */
    private class GetDriverInfoErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }

    /**
     * Logout does not wait for this response, because the preferences are cleared and the screen
     * is left right after the request is queued.
     */
    private class DeleteGcmListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {

        }
    }

    private class DeleteGcmErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    }
}
