/*
 * Holds a song's display name and file path exactly as read from the media store; either may be
 * null when the store has no value for that column.
 */
package com.elnovex.loopingvideomaker.model;

/**
 * One song of the device's media store.
 */
public class ModelMusicInfo {

    private final String name;
    private final String path;

    public ModelMusicInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
