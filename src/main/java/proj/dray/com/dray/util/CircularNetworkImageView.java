package proj.dray.com.dray.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.android.volley.ui.NetworkImageViewPlus;

/**
 * Network image view drawn as a circle: everything outside the largest circle centred in the view
 * is cleared after the image is drawn. Used for the driver's avatar.
 */
public class CircularNetworkImageView extends NetworkImageViewPlus {

    private Paint mClearPaint;
    private Path mOutsideCircle;

    public CircularNetworkImageView(Context context) {
        super(context);
        init();
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mOutsideCircle = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mOutsideCircle.reset();
        mOutsideCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        mOutsideCircle.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn into a layer, so clearing the corners leaves them transparent instead
        // of erasing what lies behind the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawPath(mOutsideCircle, mClearPaint);
        canvas.restoreToCount(saveCount);
    }
}
