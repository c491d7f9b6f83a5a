/*
 * Stand-in for the descriptor of play-services-auth's fallback module, the sign-in that the
 * library uses where Google Play services is absent, as under Robolectric. With it the real
 * GoogleSignInClient signs out locally (its stored account is cleared) instead of waiting for
 * Play services for ever, and its sign-in Intent asks the fallback's screen, whose answer for the
 * signed-in test account is application.womancalendarlite.stubs.SignInStandIn.result().
 */
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.auth.api.fallback;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.auth.api.fallback";
    public static final int MODULE_VERSION = 1;
}
