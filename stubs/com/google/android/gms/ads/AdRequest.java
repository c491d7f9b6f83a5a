/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which has no usable served version here:
 * only the members this app calls; it never loads, shows or pays for an ad. */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int GENDER_FEMALE = 2;

    public static class Builder {
        /**
         * Gender and location are ignored here, unlike the SDK's builder, which keeps them for the
         * request.
         */
        public Builder setGender(int gender) { return this; }
        public Builder setLocation(Location location) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
