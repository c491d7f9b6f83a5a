/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which has no usable served version here:
 * only the members this app calls; it never loads, shows or pays for an ad. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/** Loading always fails with "no ads", so no interstitial is ever handed to the app. */
public abstract class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The callback runs inside load itself; the SDK calls back later.
        callback.onAdFailedToLoad(new LoadAdError("no ads"));
    }

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    public abstract void show(Activity activity);
}
