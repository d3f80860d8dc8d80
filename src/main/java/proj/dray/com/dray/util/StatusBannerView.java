/*
 * Provides a RelativeLayout banner that inflates its own child views and switches among three
 * appearances. Each constructor calls init, which looks up the image, text and progress bar and
 * keeps them in fields. The other methods rely on those fields, so init must run first.
 * setStatusType picks one configure method per banner type, and setUploadingBOLProgress updates
 * the bar while the uploading state is shown.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import proj.dray.com.dray.R;

public class StatusBannerView extends RelativeLayout {

    private Context mContext;

    private StatusBannerType mStatusBannerType;

    private ImageView mStatusImage;

    private TextView mStatusText;

    private ProgressBar mStatusProgressBar;

    public StatusBannerView(Context context) {
        super(context);
        mContext = context;

        init(null, 0);
    }

    public StatusBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init(attrs, 0);
    }

    public StatusBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        init(attrs, defStyle);
    }

    /**
     * attrs and defStyle are accepted but not read. Inflating with attachToRoot true adds the
     * layout's children to this view and returns this view, so the lookups below search this
     * banner.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.status_banner, this, true);

        mStatusImage = (ImageView) rootView.findViewById(R.id.status_banner_image);

        mStatusText = (TextView) rootView.findViewById(R.id.status_banner_text);

        mStatusProgressBar = (ProgressBar) rootView.findViewById(R.id.status_banner_progressbar);

    }

    /**
     * A null type throws here, since switching on a null enum fails. NO_STATUS hides the banner;
     * the other types show it.
     */
    public void setStatusType(StatusBannerType statusBannerType) {
        mStatusBannerType = statusBannerType;

        switch (statusBannerType) {
            case UPLOADING_BOLS:
                configureUploadingBOLBanner();
                break;
            case UPLOAD_SUCCESSFUL:
                configureUploadSuccessfulBanner();
                break;
            case NO_STATUS:
                configureNoStatus();
                break;

        }
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max. With an
     * old max of 2, setting progress 3 first would clamp it to 2 before the new max of 5 applied.
     */
    public void setUploadingBOLProgress(int progress, int max) {
        mStatusProgressBar.setMax(max);
        mStatusProgressBar.setProgress(progress);
    }

    /**
     * Only visibility changes, so the text, image and colour of the previous state remain until
     * another type reconfigures them.
     */
    private void configureNoStatus() {
        setVisibility(GONE);
    }

    private void configureUploadingBOLBanner() {
        mStatusText.setText("Uploading Documents");
        mStatusImage.setImageResource(R.drawable.uploading_icon);
        // The bar is shown only while uploading; the success banner hides it again.
        mStatusProgressBar.setVisibility(VISIBLE);
        setBackgroundResource(R.color.almost_black);
        setVisibility(VISIBLE);
    }

    private void configureUploadSuccessfulBanner() {
        mStatusText.setText("Upload Successful");
        mStatusImage.setImageResource(R.drawable.status_check);
        mStatusProgressBar.setVisibility(GONE);
        setBackgroundResource(R.color.dray_green);
        setVisibility(VISIBLE);
    }

    /**
     * Each constant maps to exactly one configure method in setStatusType.
     */
    public enum StatusBannerType {
        NO_STATUS, UPLOADING_BOLS, UPLOAD_SUCCESSFUL;
    }
}
