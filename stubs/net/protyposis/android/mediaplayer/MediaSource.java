/*
 * Stand-in for the MediaPlayer-Extended library (net.protyposis.android.mediaplayer), which no
 * registry here serves: a source of media for the VideoView stand-in.
 */
package net.protyposis.android.mediaplayer;

public interface MediaSource {
}
