/*
 * Holds one row of the system-feature list: an icon, the display name that SystemAdapter matches
 * against stored entries, and a lock flag.
 */
package com.syvidor.light.app_lock_water.system_adapter;

import android.graphics.drawable.Drawable;

public class Sys_details {
    private Drawable icon;
    private String app_name;
    /**
     * Set by the constructor; SystemAdapter reads only the icon and name, and takes the lock state
     * from the ServiceClass lists instead.
     */
    private boolean add_lockscreen;

    public Sys_details(Drawable ic,String name,boolean lock_add){
        this.icon=ic;
        this.app_name=name;
        this.add_lockscreen=lock_add;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_name() {
        return this.app_name;
    }

    public void setAdd_lockscreen(boolean add_lockscreen) {
        this.add_lockscreen = add_lockscreen;
    }

    public boolean isAdd_lockscreen() {
        return add_lockscreen;
    }
}
