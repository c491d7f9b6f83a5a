/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which has no usable served version here:
 * only the members this app calls; it never loads, shows or pays for an ad. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
