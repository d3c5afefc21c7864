/*
 * Static helpers that start loading an interstitial ad from AdMob or from Facebook Audience
 * Network, each using an ad unit id taken from string resources.
 */
package com.elnovex.loopingvideomaker.activity_list;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elnovex.loopingvideomaker.R;

public class AdsClass {

    public static InterstitialAd admobeinterstitial;
    public static com.facebook.ads.InterstitialAd fbinterstitial;

    public static void loadAdmobInterstitial(Context activity) {
        InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.admob_interstitialad));
        interstitial.loadAd(new AdRequest.Builder().build());

    }

    public static void loadFacebookInterstitial(Context activity) {

        // Each call replaces the static fbinterstitial with a fresh ad and starts loading it.
        fbinterstitial = new com.facebook.ads.InterstitialAd(activity, activity.getString(R.string.NATIVE_PLACEMENT_intrestial__ID));
        fbinterstitial.loadAd();

    }
}
