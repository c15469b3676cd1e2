/*
 * Shows toasts on the context from MagnifierApp.instance.getContextQualifier(); show, shortToast
 * and showMessage all reduce to showShort. Each call stores its toast in last so clearAll can
 * cancel it.
 */
package app.core.helper;

import android.widget.Toast;

import com.cyvefen.zbxnfa.MagnifierApp;

/**
 * 吐司
 */
public final class ToastUtils {
    /**
     * Holds only the most recent toast, so clearAll cancels that one and not earlier ones still
     * queued.
     */
    private static Toast last;

    public static void showShort(String msg) {
        (last = Toast.makeText(MagnifierApp.instance.getContextQualifier(), msg, Toast.LENGTH_SHORT)).show();
    }
    public static void showLong(String msg) {
        (last = Toast.makeText(MagnifierApp.instance.getContextQualifier(), msg, Toast.LENGTH_LONG)).show();
    }
    public static void show(String msg) {
        showShort(msg);
    }
    public static void shortToast(String msg) {
        showShort(msg);
    }
    public static void showMessage(String msg) {
        showShort(msg);
    }
    public static void clearAll() {
        if (last != null) {
            last.cancel();
        }
    }
}
