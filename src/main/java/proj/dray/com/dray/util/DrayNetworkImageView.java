/*
 * Compound view that inflates its own layout into itself and drives the inner
 * NetworkImageViewPlus, the caption and the spinner from its setters and one ImageLoader request.
 * setImageUrl leaves fetching, caching and threading to the caller's ImageLoader and only reacts
 * to its callbacks.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.ui.NetworkImageViewPlus;

import proj.dray.com.dray.R;

/**
 * Frame holding a network image, a caption and a progress spinner. The spinner shows until a
 * bitmap or an error arrives.
 */
public class DrayNetworkImageView  extends FrameLayout {

    private NetworkImageViewPlus mImageView;
    private TextView mImageText;
    private ProgressBar mProgressBar;

    public DrayNetworkImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public DrayNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DrayNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * All constructors end here. attrs and defStyle are not read, so XML attributes reach only the
     * frame itself.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children are added to this frame and the frame
        // itself is returned, so the lookups below search those children.
        View rootView = layoutInflater.inflate(R.layout.dray_network_image_view, this, true);
        mImageView = (NetworkImageViewPlus) rootView.findViewById(R.id.dray_network_image);
        mImageText = (TextView) rootView.findViewById(R.id.dray_network_image_view_text);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.dray_network_image_view_progress);
        // Until setImageUrl gets a bitmap or an error, the view shows the spinner over the red
        // button drawable as a placeholder.
        mProgressBar.setVisibility(View.VISIBLE);
        mImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.button_red));

    }

    public void setText(String fileName) {
        mImageText.setText(fileName);
    }

    /**
     * These ids are only stored on the inner view. setImageUrl below never hands the URL to it,
     * and on error it draws its own red drawable instead.
     */
    public void setDefaultImageResId(int defaultImageResId) {
        mImageView.setDefaultImageResId(defaultImageResId);
    }

    public void setErrorImageResId(int errorImageResId) {
        mImageView.setErrorImageResId(errorImageResId);
    }

    public void setImageUrl(String imageUrl, ImageLoader imageLoader) {
        // A bitmap or an error hides the spinner. The immediate callback of an image not yet
        // cached has no bitmap and keeps the spinner and the placeholder.
        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response,
                                   final boolean isImmediate) {
                if (response.getBitmap() == null) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mImageView.setImageDrawable(response.getBitmap());

            }

            @Override
            public void onErrorResponse(VolleyError volleyerror) {
                // An error also overwrites any caption set through setText.
                mProgressBar.setVisibility(View.GONE);
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.button_red));
                mImageText.setText("Image failed to load.");
            }
        });
    }
}
