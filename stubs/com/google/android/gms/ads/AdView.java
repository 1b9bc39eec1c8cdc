/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
 * served for this project. It keeps the library's public names and provides only the members the
 * app calls; there is no ad service behind it, so no ad is ever delivered.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner slot for layouts. It stays empty and keeps the visibility the layout gives it; loadAd
 * never delivers an ad, so the listener's onAdLoaded is never called.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad service stands behind this view, so nothing is loaded. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
