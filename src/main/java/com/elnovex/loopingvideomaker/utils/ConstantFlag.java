package com.elnovex.loopingvideomaker.utils;

import android.os.Environment;

/**
 * App-wide constants.
 */
public class ConstantFlag {
    /**
     * The app's folder on external storage. Its path holds R.string.app_folder_name, which is how
     * "My creation" finds the videos saved here in the media store.
     */
    public static final String APP_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/LoopingVideoMaker";
}
