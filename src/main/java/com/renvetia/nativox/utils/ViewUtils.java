/*
 * Static view helpers: converting dp to pixels, handing out unique view ids, telling tablets apart
 * by screen size class, building a rounded-rectangle background, and sizing a resource image to
 * fit a box. The only shared state is the id counter, which generateViewId reads and advances
 * atomically.
 */
package com.renvetia.nativox.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * Multiplies by the display density, so 10 dp on a screen of density 2.0 gives 20 pixels.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Same as View.generateViewId (API 17): ids stay below the 0x00FFFFFF range aapt uses.
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread moves the counter between get and compareAndSet,
        // the set fails and the loop retries with the new value, so no two callers receive the
        // same id. Past 0x00FFFFFF the next value wraps to 1, so 0 is never returned.
        for (;;) {
            int result = nextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static boolean isTablet(Context context) {
        // Large and xlarge screens both count, since their masked values are at or above
        // SCREENLAYOUT_SIZE_LARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A rectangle of the given colour with all corners rounded by radius pixels.
     */
    public static Drawable getRoundedShape(int radius, int color) {
        // Eight values give an x and a y radius for each of the four corners. Null inner shapes
        // make the rectangle solid.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Reads only the image bounds, then scales outWidth and outHeight to fit maxWidth x maxHeight
     * keeping the aspect ratio.
     */
    public static BitmapFactory.Options getBitmapFactoryOptions(Resources res, int resId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // The smaller ratio keeps both sides inside the box. For example, a 400x200 image in
        // 100x100 gives min(0.25, 0.5) = 0.25, so the result is 100x50. Images smaller than the
        // box are scaled up. No pixels are decoded, and only outWidth and outHeight carry the
        // fitted size back.
        float scale = Math.min((float) maxWidth / options.outWidth, (float) maxHeight / options.outHeight);
        options.outWidth = Math.round(options.outWidth * scale);
        options.outHeight = Math.round(options.outHeight * scale);
        return options;
    }
}
