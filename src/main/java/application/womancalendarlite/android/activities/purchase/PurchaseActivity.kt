/*
 * Screen that runs one subscription purchase. It passes the billing manager and the requested type
 * to the view model, starts the purchase once billing reports it is ready, and finishes with
 * whatever result code the view model emits.
 */
package application.womancalendarlite.android.activities.purchase

import android.os.Bundle
import application.WomanCalendarLite.R
import application.womancalendarlite.android.activities.billing.BillingActivity
import application.womancalendarlite.extention.observeNotNull
import org.koin.android.ext.android.inject

class PurchaseActivity : BillingActivity() {
    private val viewModel: PurchaseActivityViewModel by inject()

    private fun sendResult(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    override fun onInitialize() {
        viewModel.billingInitialized()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // A missing extra falls back to 1001, which equals PURCHASE_ACTIVITY_MOTHS_REQUEST_CODE
        // and so selects the month product.
        val subscribeTypeCode = intent.getIntExtra(SUBSCRIPTION_TYPE_KEY, 1001)
        viewModel.initViewModel(billingManager, subscribeTypeCode)
        viewModel.sendResult.observeNotNull(this) {
            sendResult(it)
        }
    }
}
