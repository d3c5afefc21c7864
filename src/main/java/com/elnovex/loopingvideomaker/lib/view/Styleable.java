/*
 * Holds attribute arrays for two custom views and the index of each attribute within its array, in
 * the pairing that Android's styled-attribute lookup expects.
 */
package com.elnovex.loopingvideomaker.lib.view;

import com.elnovex.loopingvideomaker.R;

class Styleable {
    public static final int CameraPreview_cpv_focusDrawable = 0;
    public static final int[] CameraPreview = new int[]{R.attr.cpv_focusDrawable};
    public static final int RecordProgressBar_rpb_backgroundColor = 0;
    public static final int RecordProgressBar_rpb_runningColor = 1;
    public static final int RecordProgressBar_rpb_cancelColor = 2;
    public static final int RecordProgressBar_rpb_timeLength = 3;
    /**
     * The order must match the index constants above; for example, rpb_timeLength sits at index 3.
     */
    public static final int[] RecordProgressBar = new int[]{R.attr.rpb_backgroundColor, R.attr.rpb_runningColor, R.attr.rpb_cancelColor, R.attr.rpb_timeLength};
}
