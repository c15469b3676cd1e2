/*
 * Helpers for custom-view measuring, density conversion and in-place array reversal.
 */
package app.core.helper;

import android.content.Context;
import android.view.View;

public class ViewUtils {

    /**
     * 根据MeasureSpec计算尺寸，未指定时使用默认尺寸
     */
    public static int getMeasureSize(int measureSpec, int defSize) {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int specMode = View.MeasureSpec.getMode(measureSpec);
        // EXACTLY takes the spec size, AT_MOST caps the default by it (default 200, limit 150
        // gives 150), and UNSPECIFIED keeps the default.
        switch (specMode) {
            case View.MeasureSpec.EXACTLY:
                return specSize;
            case View.MeasureSpec.AT_MOST:
                return Math.min(defSize, specSize);
            case View.MeasureSpec.UNSPECIFIED:
                return defSize;
            default:
                return defSize;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds away from zero for both signs: at density 2, 1.3dp gives 3.1 and 3, while -1.3dp
        // gives -3.1 and -3.
        return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f * (dp >= 0 ? 1 : -1));
    }

    public static <T> T[] reverse(T[] array) {
        if (array == null) {
            return null;
        }
        int i = 0;
        int j = array.length - 1;
        T tmp;
        // Swaps pairs from both ends toward the middle and returns the same mutated array; an odd
        // length leaves the middle element in place.
        while(j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
        return array;
    }
}
