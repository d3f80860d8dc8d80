/*
 * A white tile holding an add photo button, used as the last cell of the photo grid. It inflates
 * its layout into itself, gives itself 150 dp square params with 10 dp margins, and routes clicks
 * to the inner button through setOnButtonClickListener.
 */
package proj.dray.com.dray.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import proj.dray.com.dray.R;

public class AddPhotoSquareView extends RelativeLayout {

    private Button mAddPhotoButton;
    private Context mContext;

    public AddPhotoSquareView(Context context) {
        super(context);
        // Assigned before init, because init uses mContext for the dp conversions.
        mContext = context;
        init(null, 0);
    }

    public AddPhotoSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public AddPhotoSquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mainView = inflater.inflate(R.layout.add_photo_square_view, this, true);
        mainView.setBackgroundColor(getResources().getColor(android.R.color.white));

        mAddPhotoButton = (Button) findViewById(R.id.add_photo_border);

        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(
                DrayUtils.convertDpToPixel(mContext, 150),
                DrayUtils.convertDpToPixel(mContext, 150));
        int margin = DrayUtils.convertDpToPixel(mContext, 10);
        layoutParams.setMargins(margin, margin, margin, margin);

        // mainView is this tile, since the layout was attached to it, so these params apply to the
        // tile itself until a parent, such as AddImageAdapter's holder, replaces them.
        mainView.setLayoutParams(layoutParams);
    }

    /**
     * The listener goes to the inner button, so taps on the tile's margins or padding do not
     * trigger it.
     */
    public void setOnButtonClickListener(OnClickListener onClickListener) {
        mAddPhotoButton.setOnClickListener(onClickListener);
    }
}
