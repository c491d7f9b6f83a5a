/*
 * Shows the upsell screen and starts the purchase flow from it. A tap on continue asks the view
 * model for an action, the view model emits a subscription type through subscriptionAction, and
 * this activity observes it, checks the network and opens PurchaseActivity through
 * yearResultLauncher. The yearly price title is refilled each time purchaseDetails holds a value.
 * The close button writes to the tab number shared through TabListenerContainer.
 */
package application.womancalendarlite.android.activities.tabs.upsell

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import application.WomanCalendarLite.R
import application.womancalendarlite.android.activities.purchase.PurchaseActivity
import application.womancalendarlite.extention.observeNotNull
import application.womancalendarlite.moon.R as MoonR
import application.womancalendarlite.util.NetworkConnectivityStatus
import application.womancalendarlite.widget.CaptureNotificationView
import application.womancalendarlite.android.activities.tabs.TabListenerContainer
import org.koin.android.ext.android.inject

class UpsellActivity : AppCompatActivity() {

    private val viewModel by inject<UpsellViewModel>()
    private val networkStatus by inject<NetworkConnectivityStatus>()
    private val tabListenerContainer by
    inject<TabListenerContainer>()

    // The purchase result is not handled
    var yearResultLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                when (result.resultCode) {
                }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews and subscribeToViewModel, because both look
        // views up with findViewById and the !! would throw on a missing view.
        setContentView(R.layout.activity_upsell)
        initViews()
        subscribeToViewModel()
    }

    private fun initViews() {
        findViewById<Button>(MoonR.id.continueBtn)!!.setOnClickListener {
            viewModel.continueSubscriptionAction()
        }
        findViewById<FrameLayout>(MoonR.id.closeBtn)!!.setOnClickListener {
            // Closing sets the shared tab number to 0 instead of finishing this activity, so
            // whatever observes that tab number decides what is shown next.
            tabListenerContainer.tabNumber.value = 0
        }
    }

    private fun subscribeToViewModel() {
        viewModel.purchaseDetails.observeNotNull(this) {
            val year = resources.getString(R.string.year)
            // The format string takes the yearly price text first and the localized word for year
            // second.
            findViewById<TextView>(MoonR.id.year_info_title)!!.text = getString(
                    R.string.year_subscription_title,
                    it.pricePerYearText, year
            )
        }

        viewModel.subscriptionAction.observeNotNull(this) {
            // With no network the purchase screen is not opened; only a notification with the
            // error is shown, and the action is not retried.
            if (networkStatus.isNotAvailable()) {
                findViewById<CaptureNotificationView>(MoonR.id.networkViewNotification)!!.show(
                        getString(R.string.core_general_network_error)
                )
                return@observeNotNull
            }
            // Only YEAR opens a purchase; MONTH does nothing here.
            when (it) {
                SubscriptionType.YEAR -> openPurchaseActivityForYearResult()
                else -> {}
            }
        }
    }

    private fun openPurchaseActivityForYearResult() {
        val intent = Intent(this, PurchaseActivity::class.java)
        // PurchaseActivity reads the subscription type from this extra key.
        intent.putExtra(
                "subscriptionTypeKey",
                2002
        )
        yearResultLauncher.launch(intent)
    }
}
