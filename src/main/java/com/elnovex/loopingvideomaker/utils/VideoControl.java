package com.elnovex.loopingvideomaker.utils;

/**
 * Helpers for the progress that ffmpeg prints while it works.
 */
public class VideoControl {

    /**
     * ffmpeg's "HH:MM:SS.cc" time stamp in milliseconds: "00:01:02.50" gives 62500. A stamp that
     * is not a time, such as "N/A", gives 0.
     */
    public static long progressDurationInMs(String time) {
        // Surrounding spaces are dropped. Anything other than exactly three colon-separated parts
        // gives 0.
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            // Hours and minutes must be whole numbers. Seconds may have a fraction, which is kept
            // to the nearest millisecond.
            double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2]);
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
