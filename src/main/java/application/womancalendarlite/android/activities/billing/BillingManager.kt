/*
 * Wraps an anjlab BillingProcessor to read subscription listings, start subscription purchases and
 * list owned subscriptions, relaying the processor's callbacks to listeners. init must run first,
 * since it creates the processor and stores the activity that purchase flows use. A purchase goes
 * from subscribe through the store UI to onProductPurchased or onBillingError, which notify the
 * stored SubscriptionResultListener. On success, the product details are also saved to the
 * injected user repository. Listeners are kept in fields and cleared on error and on release.
 */
package application.womancalendarlite.android.activities.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import application.womancalendarlite.purchase.ProductDetails
import application.womancalendarlite.util.NetworkConnectivityStatus

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.Constants
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.valrebex.live.service.repository.user.UserStateRepository

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

import org.koin.core.KoinComponent
import org.koin.core.inject

class BillingManager (private val context: Context,
                      private val initializeListener: BillingInitializeListener): KoinComponent,
    BillingProcessor.IBillingHandler, CoroutineScope {

    /**
     * In this class, subscribe yields NoNetwork, and onBillingError yields UserCanceled or
     * General.
     */
    sealed class PurchaseError {
        object NoNetwork: PurchaseError()
        object General: PurchaseError()
        object Verification: PurchaseError()
        object CrossPlatform: PurchaseError()
        object UserCanceled: PurchaseError()
    }

    /**
     * onBillingError reports General to any pending restore listener.
     */
    sealed class RestoreError {
        object NoNetwork: RestoreError()
        object General: RestoreError()
        object OtherUser: RestoreError()
        object UserIdentifier: RestoreError()
        object NoValidSub: RestoreError()
    }

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings. release
     * cancels the children but leaves this job active.
     */
    private val job: CompletableJob = SupervisorJob()
    private val userRepository: UserStateRepository by inject()
    private val networkStatus: NetworkConnectivityStatus by inject()

    /**
     * Coroutines launched in this scope run on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private lateinit var bp: BillingProcessor
    private lateinit var activity: Activity
    /**
     * Null until the processor first returns a listing. After that the cached value is returned.
     */
    private var subsDetails: List<SkuDetails>? = null
    private var subscriptionResultListener: SubscriptionResultListener? = null
    private var restoreResultListener: RestoreResultListener? = null
    private var restoreRepoError: RestoreError? = null

    fun init(activity: Activity) {
        this.activity = activity
        bp = BillingProcessor(context, null, this)
        bp.initialize()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return bp.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Later calls ignore subsIds and return the first fetched list, even for different ids. A null
     * result is not cached, so the next call fetches again.
     */
    fun getSubsDetails(subsIds: ArrayList<String>): List<SkuDetails>? {
        if (subsDetails == null) {
            subsDetails = bp.getSubscriptionListingDetails(subsIds)
        }

        Log.d("PPP", "PPP skuDetails size = [${subsDetails?.size}]")

        return subsDetails
    }

    fun subscribe(subId: String, subscriptionResultListener: SubscriptionResultListener) {
        // Fails at once without storing the listener, so no later callback reaches it.
        if (networkStatus.isNotAvailable()) {
            Log.d("PPP", "subscribe<RETURNED>: no network")
            subscriptionResultListener.onSubError(PurchaseError.NoNetwork)
            return
        }

        // Kept so the asynchronous processor callbacks can reach it. It replaces any earlier
        // listener.
        this.subscriptionResultListener = subscriptionResultListener
        bp.subscribe(activity, subId)
    }

    fun getPurchasesHistory(): List<TransactionDetails> {
        val res = mutableListOf<TransactionDetails>()
        // If loading from Google fails, the result is an empty list.
        if (bp.loadOwnedPurchasesFromGoogle()) {
            for (productId in bp.listOwnedSubscriptions()) {
                val subDetails = bp.getSubscriptionTransactionDetails(productId)
                Log.d("PPP", "PPP subDetails = [$subDetails]")
                // Subscriptions with no transaction details are skipped.
                subDetails?.let {
                    res.add(it)
                }
            }
        }

        return res
    }

    /**
     * Clears the listener and error fields, so callbacks arriving after release notify no one.
     */
    fun release() {
        bp.release()
        job.cancelChildren()
        subscriptionResultListener = null
        restoreResultListener = null
        restoreRepoError = null
    }

    override fun onBillingInitialized() {
        initializeListener.onInitialize()
    }

    override fun onPurchaseHistoryRestored() {
        Log.d("PPP", "onPurchaseHistoryRestored")
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Log.d("PPP", "PPP onProductPurchased, productId = [$productId], details = [$details]")
        // The listener is kept here, unlike on the error path, so later callbacks can still reach
        // it.
        subscriptionResultListener?.onPlayStoreSuccess()

        userRepository.updateProductDetails(
            ProductDetails(productId, details)
        )
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.d("PPP", "PPP onBillingError: errorCode = [$errorCode], error = [$error]")

        // Only a user cancel is told apart. Every other error code, including network failures,
        // maps to General.
        val purchaseError = if (errorCode == Constants.BILLING_RESPONSE_RESULT_USER_CANCELED)
                                PurchaseError.UserCanceled
                            else
                                PurchaseError.General

        subscriptionResultListener?.onSubError(purchaseError)
        // Any pending restore also fails with General, whatever the code.
        restoreResultListener?.onRestoreError(RestoreError.General)
        // Cleared so each listener receives at most one error.
        subscriptionResultListener = null
        restoreResultListener = null
    }

    /**
     * Receives the outcome of subscribe: onPlayStoreSuccess once the store reports a purchase,
     * onSubError on failure.
     */
    interface SubscriptionResultListener {
        fun onSubSuccess()
        fun onPlayStoreSuccess()
        fun onSubError(error: PurchaseError)
    }

    interface RestoreResultListener {
        fun onRestoreSuccess()
        fun onRestoreError(error: RestoreError)
    }
}
