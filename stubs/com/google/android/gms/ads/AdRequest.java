/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
 * served for this project. It keeps the library's public names and provides only the members the
 * app calls; there is no ad service behind it, so no ad is ever delivered.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad, made with a Builder. It carries nothing, since no ad is ever served.
 */
public class AdRequest {

    AdRequest() {
    }

    /** Builds an AdRequest. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
