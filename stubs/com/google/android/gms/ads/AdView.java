/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which has no usable served version here:
 * only the members this app calls; it never loads, shows or pays for an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner that stays empty: loading fails at once with "no ads". */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdUnitId(String adUnitId) { }

    public void setAdSize(AdSize adSize) { }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        // Fails at once inside loadAd; the SDK reports a load failure later.
        if (listener != null) listener.onAdFailedToLoad(new LoadAdError("no ads"));
    }
}
