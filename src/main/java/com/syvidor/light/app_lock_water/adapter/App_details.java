/*
 * Holds one installed app's icon, display label and package name, which AppAdapter reads to fill
 * each row.
 */
package com.syvidor.light.app_lock_water.adapter;

import android.graphics.drawable.Drawable;

public class App_details {
    private Drawable icon;
    private String app_name;
    private String package_name;

    /**
     * The arguments come in the order icon, package, label; swapping the last two would show
     * package names as labels.
     */
    public App_details(Drawable app_icon, String package_nam, String app_nam) {
        icon = app_icon;
        app_name = app_nam;
        package_name = package_nam;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_name() {
        return app_name;
    }
}
