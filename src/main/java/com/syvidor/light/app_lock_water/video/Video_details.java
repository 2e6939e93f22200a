/*
 * Holds a video's folder name and path as a mutable pair; VideoAdapter matches entries by folder
 * name to count videos and fill each folder's grid.
 */
package com.syvidor.light.app_lock_water.video;

public class Video_details {
    private String folder_name;
    private String videopath;

    public Video_details(String folder_name, String videopath) {
        this.folder_name = folder_name;
        this.videopath = videopath;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }

    public String getVideopath() {
        return videopath;
    }
}
