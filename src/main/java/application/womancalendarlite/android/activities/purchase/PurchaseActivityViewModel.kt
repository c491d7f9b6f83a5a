/*
 * Drives a single subscription purchase. initViewModel stores the billing manager and picks a
 * product id from the type code, and billingInitialized then subscribes to that product. A Play
 * Store success records an active subscription and emits RESULT_OK. An error records an inactive
 * subscription and emits RESULT_CANCELED, and onSubSuccess only logs.
 */
package application.womancalendarlite.android.activities.purchase

import android.app.Activity
import android.app.Application
import android.util.Log
import application.WomanCalendarLite.R
import application.womancalendarlite.android.activities.billing.BillingManager
import application.womancalendarlite.common.BaseViewModel
import application.womancalendarlite.util.livedata.SingleLiveEvent
import com.valrebex.live.service.repository.user.UserStateRepository

class PurchaseActivityViewModel(val application: Application,
                                private val userStateRepository: UserStateRepository)
    : BaseViewModel() {
    /**
     * Set only in initViewModel, so that call must come before billingInitialized or this access
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var billingManager: BillingManager

    /**
     * One-shot event carrying the result code that the activity finishes with.
     */
    val sendResult = SingleLiveEvent<Int>()

    private val monthProductId = ""
    private val yearProductId: String = application.getString(R.string.yearProductId)

    var productId: String = ""

    fun billingInitialized() {
        billingManager.subscribe(productId, object : BillingManager.SubscriptionResultListener {
            override fun onPlayStoreSuccess() {
                userStateRepository.updateSubscriptionState(true)
                sendResult.value = Activity.RESULT_OK
            }

            override fun onSubSuccess() {
                Log.v("PPP", "PPP onSubSuccess")
            }

            override fun onSubError(error: BillingManager.PurchaseError) {
                Log.v("PPP", "PPP onSubError $error")
                userStateRepository.updateSubscriptionState(false)
                sendResult.value = Activity.RESULT_CANCELED
            }
        })
    }

    fun initViewModel(billingManager: BillingManager,
                      subscribeTypeCode: Int) {

        this.billingManager = billingManager
        // Code 1001 selects monthProductId, and any other code, such as 2002, selects
        // yearProductId.
        productId = if (subscribeTypeCode == PURCHASE_ACTIVITY_MOTHS_REQUEST_CODE) monthProductId else yearProductId
    }
}
