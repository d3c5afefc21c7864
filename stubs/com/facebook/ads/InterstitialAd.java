/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no registry here serves
 * and whose ad server can't be reached: no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    /**
     * placementId is ignored; the SDK sends it with each request.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoAdServer.reportNoFill(this, () -> listener);
    }

    /**
     * Drops the listener, so that no report reaches it any more.
     */
    public void destroy() {
        listener = null;
    }

    /**
     * Shows nothing: no ad is ever loaded.
     */
    public boolean show() {
        return false;
    }
}
