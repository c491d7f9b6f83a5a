/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which has no usable served version here:
 * only the members this app calls; it never loads, shows or pays for an ad. */
package com.google.android.gms.ads;

import android.content.Context;

/** The older interstitial API: it never loads, so isLoaded() stays false and show() does nothing. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        if (listener != null) listener.onAdFailedToLoad(new LoadAdError("no ads"));
    }

    public boolean isLoaded() { return false; }

    public void show() { }
}
