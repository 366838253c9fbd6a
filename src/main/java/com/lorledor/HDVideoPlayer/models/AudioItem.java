/*
 * Serializable so that a folder's list of items can travel in an intent as the "FOLDER_ITEMS"
 * extra, from the folder list to the item list and on to the player.
 */
package com.lorledor.HDVideoPlayer.models;

import java.io.Serializable;

/**
 * One audio file: its name, full path, the folder that holds it, its duration in milliseconds and
 * its size in bytes.
 */
public class AudioItem implements Serializable {

    /**
     * Not final, unlike the other fields: a rename sets both in place, so the row and any later
     * intent name the new file.
     */
    private String name;
    private String path;
    private final String folderPath;
    private final String folderName;
    private final int duration;
    private final long size;

    public AudioItem(String name, String path, String folderPath, String folderName, int duration, long size) {
        this.name = name;
        this.path = path;
        this.folderPath = folderPath;
        this.folderName = folderName;
        this.duration = duration;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
