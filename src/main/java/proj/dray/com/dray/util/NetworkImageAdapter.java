/*
 * Shows a list of image URLs as a grid of square thumbnails and opens the full image when one is
 * tapped. The constructor builds a NetworkRequestManager and takes its ImageLoader, which every
 * cell then uses to fetch its thumbnail. Each bind sizes the cell, derives the thumbnail URL from
 * the full URL, and sets a click listener that starts an ACTION_VIEW intent with the full URL.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.cache.plus.ImageLoader;

import java.util.ArrayList;

public class NetworkImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns this for every position, so the switch in onCreateViewHolder always
     * creates a holder.
     */
    private static final int TYPE_IMAGE = 1;

    private Context mContext;
    /**
     * Held by reference, so the item count and click targets reflect the list's contents when they
     * are read.
     */
    private ArrayList<String> mImageUrls;
    private NetworkRequestManager mRequestManager;
    private ImageLoader mImageLoader;
    private AlertDialog mImageDialog;

    public NetworkImageAdapter(Context context, ArrayList<String> objects) {
        mContext = context;
        mImageUrls = objects;
        mRequestManager = new NetworkRequestManager(mContext);
        mImageLoader = mRequestManager.getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_IMAGE:

                final DrayNetworkImageView imageView = new DrayNetworkImageView(mContext);
                holder = new NetworkImageViewHolder(imageView);

                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case TYPE_IMAGE:
                NetworkImageViewHolder imageViewHolder = (NetworkImageViewHolder)holder;
                final DrayNetworkImageView imageView = imageViewHolder.imageView;

                // Set on every bind: 150dp is converted to pixels for the screen's density.
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        DrayUtils.convertDpToPixel(mContext, 150),
                        DrayUtils.convertDpToPixel(mContext, 150)));

                // These values are raw pixels, not dp.
                imageView.setPadding(8, 8, 8, 8);

                // The grid shows a thumbnail stored next to the full image
                final String url = mImageUrls.get(position);
                // Every ".jpg" is replaced, so "a/b.jpg" becomes "a/b_thumb.png"; a URL without
                // ".jpg" is used unchanged.
                final String thumbUrl = url.replace(".jpg", "_thumb.png");
                imageView.setImageUrl(thumbUrl, mImageLoader);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent imageIntent = new Intent(Intent.ACTION_VIEW);
                        // Opens the full-size URL, not the thumbnail, taken from the list at the
                        // position captured when the cell was bound.
                        imageIntent.setData(Uri.parse(mImageUrls.get(position)));
                        mContext.startActivity(imageIntent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mImageUrls.size();
    }

    private class NetworkImageViewHolder extends RecyclerView.ViewHolder {

        DrayNetworkImageView imageView;

        public NetworkImageViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a DrayNetworkImageView.
            imageView = (DrayNetworkImageView)itemView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_IMAGE;
    }
}
