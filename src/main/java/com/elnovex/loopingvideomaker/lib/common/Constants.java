/*
 * Shared constants for video file naming (the VID_ prefix and .mp4 extension) and three resolution
 * tiers, each pairing a numeric value with an index from 0 to 2.
 */
package com.elnovex.loopingvideomaker.lib.common;

public class Constants {
    public static final String VIDEO_EXTENSION = ".mp4";
    public static final String FILE_START_NAME = "VID_";
    public static final int RESOLUTION_LOW = 180;
    public static final int RESOLUTION_MEDIUM = 500;
    public static final int RESOLUTION_HIGH = 1300;
    public static final int RESOLUTION_LOW_VALUE = 0;
    public static final int RESOLUTION_MEDIUM_VALUE = 1;
    public static final int RESOLUTION_HIGH_VALUE = 2;
}
