/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
 * served for this project. It keeps the library's public names and provides only the members the
 * app calls; there is no ad service behind it, so no ad is ever delivered.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. No ad service stands behind it, so it never loads and show does nothing.
 */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Nothing is loaded, so the listener's onAdLoaded is never called. */
    public void loadAd(AdRequest request) {
    }

    /** There is never a loaded ad to show. */
    public void show() {
    }
}
