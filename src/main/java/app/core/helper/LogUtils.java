/*
 * Thin wrappers over android.util.Log; error sends its message at ERROR priority through println.
 */
package app.core.helper;

import android.util.Log;

public final class LogUtils {
    public static void println(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void error(String TAG, String msg) {
        println(Log.ERROR, TAG, msg);
    }
}
