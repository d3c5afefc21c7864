/*
 * Builds a player MediaSource from a video Uri off the main thread. It hands the result, or the
 * exception, back through the callback interface. Both callback methods always run on the main
 * thread, so callers can touch views inside them.
 */
package com.elnovex.loopingvideomaker.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;

/**
 * Turns a video's Uri into the player's MediaSource.
 */
public class Utils {

    public interface MediaSourceAsyncCallbackHandler {
        void onMediaSourceLoaded(MediaSource mediaSource);

        void onException(Exception e);
    }

    /**
     * Builds the source on a worker thread and reports it, or the failure, on the main thread.
     */
    public static void uriToMediaSourceAsync(final Context context, final Uri uri, final MediaSourceAsyncCallbackHandler callback) {
        // Bound to the main looper, so the posted callbacks run on the UI thread whichever thread
        // calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread is started on each call and none is kept or cancelled, so the callback
        // still arrives after the caller has gone away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource source = new UriSource(context, uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMediaSourceLoaded(source);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception thrown while constructing the source is passed on, and in that
                    // case onMediaSourceLoaded is not called.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        }).start();
    }
}
