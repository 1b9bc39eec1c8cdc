/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
 * served for this project. It keeps the library's public names and provides only the members the
 * app calls; there is no ad service behind it, so no ad is ever delivered.
 */
package com.google.android.gms.ads;

/**
 * Told of ad events. No ad is ever delivered, so onAdLoaded is never called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
