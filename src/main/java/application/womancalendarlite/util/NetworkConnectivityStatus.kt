package application.womancalendarlite.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Class that monitors internet connections
 * */
class NetworkConnectivityStatus(private val context: Context) {

    /**
     * Public alias for add an ability of readability
     * */
    fun isAvailable(): Boolean = isNetworkAvailable

    /**
     * Public alias for add an ability of readability
     * */
    fun isNotAvailable(): Boolean = !isAvailable()

    /**
     * Sometimes ConnectivityManager may be replaced for a wrong type so we need to know this
     * @return ConnectivityManager or null value if got something different
     * */
    private fun getManager(): ConnectivityManager? =
        context.run {
            // From M on, the typed lookup returns a ConnectivityManager or null, so no cast check
            // is needed.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getSystemService(ConnectivityManager::class.java)
            else {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE)
                // Older lookups return Any, so a value of another type yields null rather than a
                // cast failure.
                if (cm is ConnectivityManager) cm else null
            }
        }

    /**
     * Check is the internet connection present or not
     * */
    private val isNetworkAvailable: Boolean
        get() {
            // From M on, capabilities of the active network are used; earlier versions fall back
            // to the deprecated NetworkInfo.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Any missing link in manager, active network or capabilities means no connection.
                val connectivityManager = getManager() ?: return false
                val activeNetwork = connectivityManager.activeNetwork ?: return false
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
                return networkCapabilities.isNetworkAvailable()
            } else {
                // Any exception from the legacy lookup counts as no connection.
                return try {
                    val connectivityManager = getManager()
                    val activeNetworkInfo = connectivityManager?.activeNetworkInfo
                    activeNetworkInfo != null && activeNetworkInfo.isConnected
                } catch (e: Exception) {
                    false
                }
            }
        }

    /**
     * Another required method for checking network connections
     * Receiver is a special object for checking network availability
     * @return true - we have access to the network, otherwise false
     * */
    private fun NetworkCapabilities.isNetworkAvailable() =
        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                hasTransport(NetworkCapabilities.TRANSPORT_VPN)
}
