/*
 * Stand-in for the MediaPlayer-Extended library (see MediaSource.java): a view that plays a video
 * file through android.media.MediaPlayer. It prepares the file, reports the duration, starts,
 * pauses, seeks and sets the playback speed; a seek or start asked for before the player is
 * prepared is done once it is.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Each setVideoPath releases the previous player and builds a new one whose callbacks first check
 * that it is still the current one. A seek or start asked for before preparation is stored, then
 * replayed in the prepared callback in this order: the seek, then the listener, then the start.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private float playbackSpeed = 1f;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnSeekListener onSeekListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        release();
        final MediaPlayer current = new MediaPlayer();
        mediaPlayer = current;
        android.media.MediaPlayer player = current.player;
        player.setOnPreparedListener(mp -> {
            // A player replaced by a later setVideoPath can still call back, and its events are
            // dropped here.
            if (current != mediaPlayer) {
                return;
            }
            prepared = true;
            // Zero marks that no seek is pending, so a seek to 0 asked for before preparation is
            // not replayed.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(current);
            }
            if (startWhenPrepared && !isPlaying()) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            current.stopCueChecks();
            if (current == mediaPlayer && onCompletionListener != null) {
                onCompletionListener.onCompletion(current);
            }
        });
        player.setOnErrorListener((mp, what, extra) ->
                current == mediaPlayer && onErrorListener != null && onErrorListener.onError(current, what, extra));
        player.setOnInfoListener((mp, what, extra) ->
                current == mediaPlayer && onInfoListener != null && onInfoListener.onInfo(current, what, extra));
        player.setOnSeekCompleteListener(mp -> {
            if (current == mediaPlayer && onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete(current);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (current == mediaPlayer && onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(current, percent);
            }
        });
        try {
            player.setDataSource(path);
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (onErrorListener != null) {
                onErrorListener.onError(current, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void seekTo(int msec) {
        if (!prepared) {
            seekWhenPrepared = msec;
            return;
        }
        seekWhenPrepared = 0;
        if (onSeekListener != null) {
            onSeekListener.onSeek(mediaPlayer);
        }
        mediaPlayer.player.seekTo(msec);
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        mediaPlayer.player.start();
        applyPlaybackSpeed();
        mediaPlayer.startCueChecks();
    }

    public void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.player.pause();
            mediaPlayer.stopCueChecks();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.player.isPlaying();
    }

    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (isPlaying()) {
            applyPlaybackSpeed();
        }
    }

    private void applyPlaybackSpeed() {
        // Below API 23 the speed is stored but never applied.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                mediaPlayer.player.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
            } catch (IllegalArgumentException | IllegalStateException e) {
                // a speed that the device's player can't do: it keeps its speed
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stopCueChecks();
            mediaPlayer.player.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.player.setDisplay(null);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekListener(MediaPlayer.OnSeekListener listener) {
        onSeekListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }
}
