package com.elnovex.loopingvideomaker.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoControlTest {

    @Test
    public void ffmpegTimesBecomeMillisecondsAndOtherStampsZero() {
        // 1 h 2 min 3.45 s is 3600000 + 120000 + 3000 + 450 = 3723450 ms.
        assertEquals(3723450, VideoControl.progressDurationInMs("01:02:03.45"));
        // what the editor cuts from "time=N/A bitrate=N/A" while ffmpeg has no time yet
        assertEquals(0, VideoControl.progressDurationInMs("N/A bitrate"));
    }
}
