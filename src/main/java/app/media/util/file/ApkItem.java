/*
 * Data holder for one APK list entry: a path, name, size, icon and selection flag, all public
 * fields that the getters also expose.
 */
package app.media.util.file;

import android.graphics.drawable.Drawable;

public class ApkItem {
    public String name;
    public String path;
    public Drawable icon;
    public boolean selected;
    public void setSelected(boolean b) {
        selected =b;
    }
    public long size;

    public ApkItem(String path, String name, long size) {
        this.path = path;
        this.name = name;
        this.size = size;
        selected = false;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Stays null until a caller assigns the field directly, since the constructor never sets it.
     */
    public Drawable getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
