package com.elnovex.loopingvideomaker.videotrim.interfaces;

import android.net.Uri;

/**
 * What the trimmer view reports to its screen.
 */
public interface OnTrimVideoListener {

    /**
     * K4LVideoTrimmerNew calls this when Save is pressed, just before getPosition.
     */
    void onTrimStarted();

    void getResult(Uri uri);

    /**
     * The chosen range in milliseconds, and whether the video was playing when Save was pressed.
     */
    void getPosition(float startMs, float endMs, boolean isPlaying);

    void cancelAction();

    void skipAction();

    /**
     * Called when the video's length cannot be read; the range then becomes 0..0.
     */
    void onError(String message);
}
