package com.syvidor.light.app_lock_water.hide_adapter;

/**
 * One hidden photo: the name of the folder it came from and its hidden file name inside
 * .App_lock/.Photo.
 */
public class Photo_details {

    private final String folder;
    private final String image;

    public Photo_details(String folder, String image) {
        this.folder = folder;
        this.image = image;
    }

    public String getFolder() {
        return folder;
    }

    public String getImage() {
        return image;
    }
}
