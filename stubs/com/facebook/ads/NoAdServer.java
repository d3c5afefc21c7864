/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no registry here serves
 * and whose ad server can't be reached: no ad ever loads.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports, on the main thread, that no ad could be loaded to whichever listener the ad has then.
 */
class NoAdServer {

    interface ListenerSource {
        AdListener listener();
    }

    static void reportNoFill(final Ad ad, final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) {
                    listener.onError(ad, new AdError("No fill: there is no ad server here"));
                }
            }
        });
    }
}
