/*
 * Recorder contract: startRecord returns a VideoObject, and stopRecord ends the recording.
 */
package com.elnovex.loopingvideomaker.lib;

import com.elnovex.loopingvideomaker.lib.module.VideoObject;

public interface IVideoRecorder {
    VideoObject startRecord();

    void stopRecord();
}
