/*
 * Refreshes the stored subscription data from billing in two steps. The first caches the year
 * product's price details when the billing manager returns them. The second sets the subscription
 * flag from the purchase history, and it runs even when no details came back.
 */
package application.womancalendarlite.android.activities.purchase

import android.content.Context
import application.WomanCalendarLite.R
import application.womancalendarlite.android.activities.billing.BillingManager
import application.womancalendarlite.util.doesPurchaseNotExist
import application.womancalendarlite.util.getPurchaseDetails
import com.valrebex.live.service.repository.user.UserStateRepository

fun updateSubscriptionData(context: Context, billingManager: BillingManager, userStateRepository: UserStateRepository) {
    updateSubscriptionDetails(context, billingManager, userStateRepository)
    updateSubscriptionState(billingManager, userStateRepository)
}

private fun updateSubscriptionDetails(context: Context, billingManager: BillingManager, userStateRepository: UserStateRepository) {
    val productId = context.getString(R.string.yearProductId)
    val subsDetails = billingManager.getSubsDetails(arrayListOf(productId))
    // When no details are returned, the stored purchase details keep their earlier value.
    if (subsDetails != null) {
        val priceInString = subsDetails.getPurchaseDetails(productId)
        userStateRepository.updatePurchaseDetails(priceInString)
    }
}

private fun updateSubscriptionState(billingManager: BillingManager, userStateRepository: UserStateRepository) {
    val list = billingManager.getPurchasesHistory()
    // The stored flag is the negation of doesPurchaseNotExist for the returned history.
    userStateRepository.updateSubscriptionState(!list.doesPurchaseNotExist())
}
