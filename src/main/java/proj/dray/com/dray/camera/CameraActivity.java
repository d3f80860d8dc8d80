package proj.dray.com.dray.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import proj.dray.com.dray.R;
import proj.dray.com.dray.util.DrayActivity;

/**
 * In-app camera for photographing documents: a camera preview under the CameraRectangleView scan
 * window and a shutter button. The JPEG is saved to the app's external pictures directory and its
 * file Uri is returned under CAMERA_IMAGE_FILE_URI_KEY with RESULT_OK.
 */
public class CameraActivity extends DrayActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CameraActivity";

    public static final String CAMERA_IMAGE_FILE_URI_KEY = "camera_image_file_uri_key";

    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private boolean mSurfaceCreated;
    private Button mShutterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preview and the saved picture are turned for portrait, so the screen stays portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);

        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        mSurfaceHolder = preview.getHolder();
        mSurfaceHolder.addCallback(this);

        mShutterButton = (Button) findViewById(R.id.camera_shutter);
        mShutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera == null) {
                    Toast.makeText(CameraActivity.this, "No camera available.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled until the picture is saved, so one tap takes one picture.
                mShutterButton.setEnabled(false);
                mCamera.takePicture(null, null, new SavePictureCallback());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    /**
     * Opens the first back-facing camera and starts its preview. Without a camera, or when it is in
     * use elsewhere, mCamera stays null and the shutter only says so.
     */
    private void openCamera() {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not open the camera", e);
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }

        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(90);
        mCamera.setParameters(parameters);
        if (mSurfaceCreated) {
            setPreviewDisplay();
        }
        // The preview shows once a surface is set, which may happen later in surfaceCreated.
        mCamera.startPreview();
        mShutterButton.setEnabled(true);
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void setPreviewDisplay() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "Could not show the camera preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (mCamera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }

    /**
     * Creates an empty .jpg in the app's external pictures directory, named "JPEG_", a timestamp,
     * "_" and the digits createTempFile adds.
     */
    private File createImageFile() throws IOException {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String imageFileName = "JPEG_" + dateFormat.format(new Date()) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Writes the JPEG to a new file and returns its file Uri to the caller. If the file can't be
     * written, the preview restarts so the driver can try again.
     */
    private class SavePictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File photoFile = createImageFile();
                FileOutputStream outputStream = new FileOutputStream(photoFile);
                try {
                    outputStream.write(data);
                } finally {
                    outputStream.close();
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra(CAMERA_IMAGE_FILE_URI_KEY, Uri.fromFile(photoFile));
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (IOException e) {
                Log.e(TAG, "Could not save the picture", e);
                Toast.makeText(CameraActivity.this, "Error creating photo file.", Toast.LENGTH_SHORT).show();
                camera.startPreview();
                mShutterButton.setEnabled(true);
            }
        }
    }
}
