/*
 * Caches one SharedPreferences wrapper per file name, so repeated getInstance calls for a name
 * share one object with typed string and boolean reads and writes. Blank names are replaced by
 * "spUtils". The mode given on the first call for a name is the one used, and later calls with
 * another mode get the cached instance. Writes apply in the background by default or commit
 * synchronously when asked.
 */
package app.core.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.cyvefen.zbxnfa.MagnifierApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lint warns about commit(); the useCommit branches call it.
 */
@SuppressLint("ApplySharedPref")
public final class SharedPrefs {

    /**
     * Keyed by the normalized name only, not by mode.
     */
    public static final Map<String, SharedPrefs> instances = new ConcurrentHashMap<>();
    public SharedPreferences prefs;

    public SharedPrefs(String name, int mode) {
        // The mode takes effect only here, when a name is first created.
        prefs = MagnifierApp.instance.getContextQualifier().getSharedPreferences(name, mode);
    }

    public static boolean isBlank(final String s) {
        if (s == null) {
            return true;
        } else {
            for (int i = 0, len = s.length(); i < len; ++i) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 获取spUtils的单例
     * @return the single {@link SharedPrefs} instance
     */
    public static SharedPrefs getDefaultInstance() {
        // The empty name is blank, so this resolves to the "spUtils" file.
        return getInstance("", Context.MODE_PRIVATE);
    }

    /**
     * 获取spUtils的单例
     * @param spName The name of sp.
     * @return the single {@link SharedPrefs} instance
     */
    public static SharedPrefs getInstance(String spName) {
        return getInstance(spName, Context.MODE_PRIVATE);
    }

    /**
     * 获取spUtils的单例
     * @param spName The name of sp.
     * @param mode Operating mode.
     * @return the single {@link SharedPrefs} instance
     */
    public static SharedPrefs getInstance(String spName, int mode) {
        if (isBlank(spName)) {
            spName = "spUtils";
        }
        // Double-checked creation: the unlocked get is the fast path, and the second get under the
        // class lock stops two threads that both missed from each building and storing an
        // instance.
        SharedPrefs spUtils = instances.get(spName);
        if (spUtils == null) {
            synchronized (SharedPrefs.class) {
                spUtils = instances.get(spName);
                if (spUtils == null) {
                    spUtils = new SharedPrefs(spName, mode);
                    instances.put(spName, spUtils);
                }
            }
        }
        return spUtils;
    }

    public void putBoolean(@NonNull final String key, final boolean value) {
        putBoolean(key, value, false);
    }

    public void putString(@NonNull final String key, final String value) {
        putString(key, value, false);
    }

    /**
     * Return defaultValue when the key is absent.
     */
    public String getString(@NonNull final String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(@NonNull final String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(@NonNull final String key, final boolean value, boolean useCommit) {
        // commit writes to disk before returning (its boolean result is dropped here); apply
        // updates memory at once and writes later.
        if (useCommit) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
    public void putString(@NonNull final String key, final String value,boolean useCommit) {
        if (useCommit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

}
