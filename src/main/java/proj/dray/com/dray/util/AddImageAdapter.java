/*
 * A RecyclerView adapter for a photo grid: one tile per URI in the caller's list, plus a trailing
 * add tile. getItemCount and getItemViewType together put the add tile after the last image. Image
 * tiles show a downsampled bitmap rotated by its EXIF value. Tapping one opens
 * ImagePreviewActivity for result with its index and deletion allowed. The add tile offers camera
 * or gallery and hands the choice to the listeners given to the constructor. The list is stored by
 * reference, so the caller's later changes show up once it notifies the adapter.
 */
package proj.dray.com.dray.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import proj.dray.com.dray.main.UploadPhotosActivity;

public class AddImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item view types; their values only need to differ from each other.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_ADD_IMAGE = 2;
    /**
     * Both sizes are in dp and are converted to pixels with DrayUtils.convertDpToPixel wherever
     * they are applied.
     */
    private static final int IMAGE_GRID_SIZE = 160;
    private static final int IMAGE_GRID_MARGIN = 10;

    private Context mContext;
    private ArrayList<Uri> mImageURIs;
    private AlertDialog mImageDialog;

    // Listeners
    private View.OnClickListener mTakePhotoOnClickListener;
    private View.OnClickListener mUploadPhotoOnClickListener;

    /**
     * The context is later cast to Activity to start the preview for result, so it must be an
     * Activity. Both listeners receive the add tile view as their argument.
     */
    public AddImageAdapter(Context context,
                           ArrayList<Uri> objects,
                           View.OnClickListener takePictureListener,
                           View.OnClickListener uploadPictureListener) {
        mContext = context;
        mImageURIs = objects;
        mTakePhotoOnClickListener = takePictureListener;
        mUploadPhotoOnClickListener = uploadPictureListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two returned by getItemViewType.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_IMAGE:
                holder = new AddedImageViewHolder(new ImageView(mContext));
                break;
            case TYPE_ADD_IMAGE:
                holder = new AddImageViewHolder(new AddPhotoSquareView(mContext));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_IMAGE:
                final AddedImageViewHolder addedImageViewHolder = (AddedImageViewHolder) holder;
                final ImageView imageView = addedImageViewHolder.imageView;

                // These RecyclerView params replace the LinearLayout params set in
                // AddedImageViewHolder and add the margins. They are rebuilt on every bind,
                // including for recycled tiles.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_SIZE),
                        DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_SIZE));
                int margin = DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_MARGIN);
                layoutParams.setMargins(margin, margin, margin, margin);

                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                try {
                    // The image is decoded for a 75 dp target and CENTER_CROP scales it into the
                    // 160 dp tile. If the file cannot be opened, the tile is cleared, so a recycled
                    // one does not keep another image.
                    Bitmap bitmap = DrayUtils.decodeUri(mContext, mImageURIs.get(position),
                            DrayUtils.convertDpToPixel(mContext, 75));
                    imageView.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageView.setImageBitmap(null);
                }

                // setRotation takes degrees, so the helper's value is used as an angle. Setting it
                // on every bind also clears a rotation left by a recycled tile.
                int orientation = DrayUtils.getExifOrientation(mImageURIs.get(position).getPath());
                imageView.setRotation(orientation);

                // The position is read with getAdapterPosition at click time, not captured at
                // bind, so the tap still opens the right URI after items are inserted or removed.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                        intent.putExtra("image_uri", mImageURIs.get(holder.getAdapterPosition()));
                        // The preview receives the index as well as the URI, so its result can
                        // name the tile to delete. The result arrives in the host activity under
                        // REQ_CODE_CAMERA_PREVIEW.
                        intent.putExtra("delete_enabled", true);
                        intent.putExtra("image_index", holder.getAdapterPosition());
                        ((Activity) mContext).startActivityForResult(intent, UploadPhotosActivity.REQ_CODE_CAMERA_PREVIEW);
                    }
                });
                break;
            case TYPE_ADD_IMAGE:
                final AddImageViewHolder addImageViewHolder = (AddImageViewHolder) holder;
                final AddPhotoSquareView addPhotoSquareView = addImageViewHolder.addPhotoSquareView;
                addPhotoSquareView.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder photoSourceDialogBuilder = new AlertDialog.Builder(mContext);
                        // The order of these labels fixes the 'which' index: 0 is the camera and 1
                        // is the gallery, matching the switch below.
                        photoSourceDialogBuilder.setItems(new String[]{"Take With Camera", "Upload From Gallery"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0: // Take with camera
                                                mTakePhotoOnClickListener.onClick(addPhotoSquareView);
                                                break;
                                            case 1: // Upload from gallery
                                                mUploadPhotoOnClickListener.onClick(addPhotoSquareView);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                        photoSourceDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No work is needed here, because AlertDialog buttons dismiss the
                                // dialog on their own.
                                return;
                            }
                        });

                        AlertDialog imageDialog = photoSourceDialogBuilder.create();
                        imageDialog.show();
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the add tile. An empty list still gives 1 item, the add tile at
        // position 0.
        return mImageURIs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 URIs, positions 0 to 2 are images and position 3 is the add tile.
        return (position == mImageURIs.size()) ? TYPE_ADD_IMAGE : TYPE_IMAGE;
    }

    //---------------------------------- Image View Holder ------------------------------------------

    private class AddedImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public AddedImageViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a bare ImageView for this
            // type.
            imageView = (ImageView) itemView;

            // These initial params apply only until the first bind, which replaces them with
            // RecyclerView params that carry margins.
            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(
                    DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_SIZE),
                    DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_SIZE));
            layoutParams.gravity = Gravity.CENTER;

            imageView.setLayoutParams(layoutParams);
        }
    }

    //-------------------------------- Add Image View Holder ----------------------------------------

    private class AddImageViewHolder extends RecyclerView.ViewHolder {

        AddPhotoSquareView addPhotoSquareView;

        public AddImageViewHolder(View itemView) {
            super(itemView);
            addPhotoSquareView = (AddPhotoSquareView) itemView;

            // The add tile's margins are set only here, because onBindViewHolder sets no layout
            // params for this type.
            LinearLayout.LayoutParams layoutParams = new
                    LinearLayout.LayoutParams(
                    DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_SIZE),
                    DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_SIZE));
            layoutParams.gravity = Gravity.CENTER;

            int margin = DrayUtils.convertDpToPixel(mContext, IMAGE_GRID_MARGIN);
            layoutParams.setMargins(margin, margin, margin, margin);

            addPhotoSquareView.setLayoutParams(layoutParams);
        }
    }
}
