package proj.dray.com.dray.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the static default typefaces of android.graphics.Typeface (DEFAULT, MONOSPACE,
 * SERIF, SANS_SERIF) with a font from the app's assets, so views that use that family draw with it.
 */
public class FontsOverride {

    private static final String TAG = "FontsOverride";

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    /**
     * A field that can't be found or written is logged and left as it is, so the app keeps the
     * platform font for that family.
     */
    private static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "Could not replace typeface " + staticTypefaceFieldName, e);
        }
    }
}
