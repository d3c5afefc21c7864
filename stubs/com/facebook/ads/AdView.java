/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no registry here serves
 * and whose ad server can't be reached: no ad ever loads.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A banner that stays empty, as tall as its size.
 */
public class AdView extends RelativeLayout implements Ad {

    private AdListener listener;

    /**
     * placementId is ignored here, while the SDK requests ads for it.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setMinimumHeight((int) (size.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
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
}
