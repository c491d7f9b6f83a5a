package application.womancalendarlite.android.googledrive

import com.google.android.gms.auth.api.signin.GoogleSignInClient

/**
 * Holds the current sign-in client; resetClient clears it to null.
 */
class GoogleClientHelper {
    var googleSingInClient: GoogleSignInClient? = null
        private set

    fun setupClient(googleSingInClient: GoogleSignInClient?) {
        this.googleSingInClient = googleSingInClient
    }

    fun resetClient() {
        googleSingInClient = null
    }

    companion object {
        /**
         * Request codes for activity results; the two must differ so the results can be told
         * apart.
         */
        const val GOOGLE_SIGN_IN_REQUEST_CODE = 1322
        const val AUTH_REQUEST_FLAG = 1342
    }
}
