package com.elnovex.loopingvideomaker.utils;

/**
 * One saved video of "My creation": its name, media-store Uri, file path, duration (ms, may be
 * null) and size in MB.
 */
public class WriteMyVideo {

    private final String name;
    private final String uri;
    private final String originalPath;
    /**
     * Kept as strings as given. duration may be null or not a number, so callers parse it and
     * catch the failure.
     */
    private final String duration;
    private final String size;

    public WriteMyVideo(String name, String uri, String originalPath, String duration, String size) {
        this.name = name;
        this.uri = uri;
        this.originalPath = originalPath;
        this.duration = duration;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String get_Original_Path() {
        return originalPath;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }
}
