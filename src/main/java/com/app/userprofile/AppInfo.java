/*
 * Holds one installed app's name, package name and icon, all fixed at construction, together with
 * a selection flag the grid can toggle.
 */
package com.app.userprofile;

import android.graphics.drawable.Drawable;

/**
 * An installed app shown in the cooling guide's grid.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private Drawable icon;
    /**
     * The only mutable field, changed through setSelect.
     */
    private boolean select;

    public AppInfo(String name, String packageName, Drawable icon, boolean select) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
