/*
 * Holds the current Google sign-in client, which can be set only through setupClient and is
 * cleared by resetClient, and defines two request-code constants.
 */
package application.womancalendarlite.android.googledrive

import com.google.android.gms.auth.api.signin.GoogleSignInClient

class GoogleClientHelper {
    var googleSignInClient: GoogleSignInClient? = null
        private set

    fun setupClient(googleSignInClient: GoogleSignInClient?) {
        this.googleSignInClient = googleSignInClient
    }

    fun resetClient() {
        googleSignInClient = null
    }

    companion object {
        const val GOOGLE_SIGN_IN_REQUEST_CODE = 1322
        const val AUTH_REQUEST_FLAG = 1342
    }
}
