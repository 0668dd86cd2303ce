/*
 * Reads pixel sizes of the default display through the application context's WindowManager, so any
 * Context works; the other methods combine the width and height readings.
 */
package toolkit;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public abstract class ScreenUtils {

    public static int getScreenHeight(Context context) {
        WindowManager wm =(WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static float getScreenRatio(Context context) {
        int height = getScreenHeight(context);
        int width = getScreenWidth(context);
        // Height over width, for example 1920 / 1080 ≈ 1.78 in portrait; the float cast keeps
        // integer division from truncating it to 1.
        return height / (float) width;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm =(WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm .getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getMinScreenSize(Context context){
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        // Smaller side whatever the orientation, for example 1080 for both 1080×1920 and
        // 1920×1080.
        return width < height ? width : height;
    }

    public static Point getScreenSize(Context context) {
        return new Point(getScreenWidth(context), getScreenHeight(context));
    }
}
