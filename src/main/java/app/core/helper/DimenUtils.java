/*
 * Converts dp to pixels with the system density, adding 0.5 to round; 10dp at density 2.75 gives
 * 28.
 */
package app.core.helper;

import android.content.res.Resources;

/**
 * 转换屏幕尺寸
 */

public class DimenUtils {
    public static int dpToPx(float dp) {
        float f = Resources.getSystem().getDisplayMetrics().density;
        return (int)((double)(dp * f + 0.5F));
    }
}
