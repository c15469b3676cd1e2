package app.core.helper;

import android.widget.Toast;

import com.cyvefen.zbxnfa.MagnifierApp;

/**
 * 吐司
 */
public final class ToastUtils {
    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showShort(String msg) {
        Toast.makeText(MagnifierApp.instance.getContextQualifier(), msg, Toast.LENGTH_SHORT).show();
    }
    public static void showLong(String msg) {
        Toast.makeText(MagnifierApp.instance.getContextQualifier(), msg, Toast.LENGTH_LONG).show();
    }
}
