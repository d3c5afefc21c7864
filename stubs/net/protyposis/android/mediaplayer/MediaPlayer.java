/*
 * Stand-in for the MediaPlayer-Extended library (see MediaSource.java): the player that a VideoView
 * hands to its listeners. It hands on to android.media.MediaPlayer and reports each cue when
 * playback passes its time.
 */
package net.protyposis.android.mediaplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cues are found by polling the position every 50 ms between startCueChecks and stopCueChecks;
 * each tick reports the cues whose time is above checkedUpTo and at most the position, and a
 * backward jump lowers checkedUpTo so that cues from the new position fire again.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCueListener {
        void onCue(MediaPlayer mp, Cue cue);
    }

    private static final int CUE_CHECK_MS = 50;
    final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final List<Cue> cues = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCueListener onCueListener;
    private int checkedUpTo;

    private final Runnable cueCheck = new Runnable() {
        @Override
        public void run() {
            int position = player.getCurrentPosition();
            if (position < checkedUpTo) {
                checkedUpTo = position - 1;
            }
            for (Cue cue : new ArrayList<>(cues)) {
                if (cue.time > checkedUpTo && cue.time <= position && onCueListener != null) {
                    onCueListener.onCue(MediaPlayer.this, cue);
                }
            }
            checkedUpTo = position;
            handler.postDelayed(this, CUE_CHECK_MS);
        }
    };

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void addCue(int time, Object data) {
        cues.add(new Cue(time, data));
    }

    public void setOnCueListener(OnCueListener listener) {
        onCueListener = listener;
    }

    void startCueChecks() {
        handler.removeCallbacks(cueCheck);
        checkedUpTo = player.getCurrentPosition() - 1;
        handler.postDelayed(cueCheck, CUE_CHECK_MS);
    }

    void stopCueChecks() {
        handler.removeCallbacks(cueCheck);
    }
}
