/*
 * Looks up version names through the package manager of the context from
 * MagnifierApp.instance.getContextQualifier(). getAppVersionName applies the lookup to the app's
 * own package, and isBlank screens out null or whitespace-only names before any lookup.
 */
package app.core.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyvefen.zbxnfa.MagnifierApp;

public final class PackageUtils {

    public static String getVersionName(String packageName) {
        if (isBlank(packageName)) {return "";}
        try {
            PackageManager pm = MagnifierApp.instance.getContextQualifier().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // A blank name gives "", an unknown package gives "" after printing the stack trace,
            // and a null PackageInfo gives null.
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取App版本号
     */
    public static String getAppVersionName() {
        return getVersionName(MagnifierApp.instance.getContextQualifier().getPackageName());
    }

    public static boolean isBlank(final String s) {
        if (s == null) {
            return true;
        } else {
            // One non-whitespace character makes the string non-blank; an empty string counts as
            // blank.
            for (int i = 0, len = s.length(); i < len; ++i) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }
}
