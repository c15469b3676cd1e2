/*
 * Converts dp and sp values to whole pixels for a Context and reads the screen width. Both dp
 * methods pass straight to ViewUtils, sp goes through TypedValue, and the width comes from the
 * system Resources rather than the context's.
 */
package app.app.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import app.core.helper.ViewUtils;

/**
 * 尺寸换算
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    /**
     * The cast drops the fraction, e.g. 14.3sp at a scaled density of 2.5 is 35.75 and comes back
     * as 35.
     */
    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
