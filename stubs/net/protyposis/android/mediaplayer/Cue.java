/*
 * Stand-in for the MediaPlayer-Extended library (see MediaSource.java): a point in time with data,
 * reported when playback reaches it.
 */
package net.protyposis.android.mediaplayer;

public class Cue {

    final int time;
    private final Object data;

    Cue(int time, Object data) {
        this.time = time;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Cue{time=" + time + ", data=" + data + "}";
    }
}
