/*
 * Callbacks for an upsell screen: subscribe, open the policy or terms, and close.
 */
package application.womancalendarlite.android.activities.purchase

interface UpsellActionListener {
    fun onSubscribe()
    fun onPolicyClicked()
    fun onTermsOfServiceClicked()
    fun onClose()
}
