package proj.dray.com.dray.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import proj.dray.com.dray.R;

/**
 * Full-screen translucent overlay with a transparent scan window cut out of it and white corner
 * brackets around that window.
 */
public class CameraRectangleView extends View {

    private Context mContext;

    public CameraRectangleView(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public CameraRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public CameraRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The scan window is cleared in a layer of the view's own, so it shows the preview below.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint background = new Paint();
        background.setColor(ContextCompat.getColor(mContext, R.color.almost_black_translucent));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), background);

        //Scan region sizing
        final int margin = 100;
        final double aspectRatio = 22.0/17.0; //Aspect ratio of the scan region
        int width = canvas.getWidth() - 2*margin;
        // Height is width times 22/17. On a 1080 px wide canvas, width is 1080 - 200 = 880 and
        // height is (int)(880 * 22 / 17) = 1138.
        int height = (int)(width*aspectRatio);

        int left = margin;
        int right = canvas.getWidth() - margin;
        // Both edges are clamped to keep the 100 px margin. On a short canvas this cuts the window
        // below the 22:17 ratio instead of overflowing.
        int top = Math.max(margin, canvas.getHeight()/2 - height/2);
        int bottom = Math.min(canvas.getHeight() - margin, canvas.getHeight()/2 + height/2);

        //Scan region view
        Paint clear = new Paint();
        // CLEAR zeroes the pixels under the rectangle and leaves that region transparent. It must
        // run after the background fill, or there is nothing to erase.
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(left,top,right,bottom,clear);

        //Scan region reticle
        Paint accent = new Paint();
        accent.setColor(ContextCompat.getColor(mContext, android.R.color.white));
        // Each bracket line starts 10 px past the corner, half the 20 px stroke, so the horizontal
        // and vertical strokes overlap into a square corner.
        accent.setStrokeWidth(20);
        canvas.drawLine(margin-10,top,margin+100,top,accent); //Top left horizontal line
        canvas.drawLine(left,top-10,left,top+100,accent); //Top left vertical line
        canvas.drawLine(right-10,top,right-100,top,accent); //Top right horizontal line
        canvas.drawLine(right,top-10,right,top+100,accent); //Top right vertical line
        canvas.drawLine(margin-10,bottom,margin+100,bottom,accent); //Bottom left horizontal line
        canvas.drawLine(left,bottom+10,left,bottom-100,accent); //Bottom left vertical line
        canvas.drawLine(right-10,bottom,right-100,bottom,accent); //Bottom right horizontal line
        canvas.drawLine(right,bottom+10,right,bottom-100,accent); //Bottom right vertical line
    }

}
