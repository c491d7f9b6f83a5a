/*
 * SignInStandIn: stands in for Google sign-in's screen (play-services-auth's SignInHubActivity and
 * the fallback module's screen behind it, see ModuleDescriptor), which cannot run under
 * Robolectric. result() is what that screen hands back with RESULT_OK for the signed-in test
 * account ACCOUNT: the account in the extra that GoogleSignIn.getSignedInAccountFromIntent reads.
 */
package application.womancalendarlite.stubs;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignInStandIn {
    public static final String ACCOUNT = "tester@example.com";

    private SignInStandIn() {
    }

    public static Intent result() {
        try {
            // The library's own reader of a stored account builds it.
            JSONObject account = new JSONObject()
                    .put("id", "1")
                    .put("obfuscatedIdentifier", "1")
                    .put("email", ACCOUNT)
                    .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                    .put("grantedScopes", new JSONArray());
            return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
