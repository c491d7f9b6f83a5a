/*
 * Callback BillingManager invokes when its billing processor finishes initializing.
 */
package application.womancalendarlite.android.activities.billing

interface BillingInitializeListener {
    fun onInitialize()
}
