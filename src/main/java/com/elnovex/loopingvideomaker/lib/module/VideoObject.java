package com.elnovex.loopingvideomaker.lib.module;

/**
 * A recording that IVideoRecorder starts; nothing in the app records yet.
 */
public class VideoObject {
}
