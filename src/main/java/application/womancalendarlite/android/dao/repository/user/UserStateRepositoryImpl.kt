/*
 * Keeps the user's subscription and rewarded flags and the purchase details in LiveData, and the
 * product details in a plain field. Updates set values directly, so by LiveData rules they must
 * run on the main thread.
 */
package application.womancalendarlite.android.dao.repository.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import application.womancalendarlite.purchase.ProductDetails
import application.womancalendarlite.purchase.PurchaseDetails
import com.valrebex.live.service.repository.user.UserStateRepository

class UserStateRepositoryImpl : UserStateRepository {

    private var productDetails: ProductDetails? = null

    private val isSubscriptionActiveLiveData = MutableLiveData<Boolean>()
    private val isUserRewardedLiveData = MutableLiveData<Boolean>()
    private val subscriptionDetails = MutableLiveData<PurchaseDetails>()

    init {
        // Starting both flags at false lets combineLatest, which emits only once both inputs are
        // non-null, produce a value at once, and makes the boolean getters return false until
        // updated.
        isSubscriptionActiveLiveData.value = false
        isUserRewardedLiveData.value = false
    }

    /**
     * Each call builds a new mediator; for example, subscription false and rewarded true maps to
     * true.
     */
    override fun getUserSubscriptionOrRewardedActiveStateLiveData(): LiveData<Boolean> =
        Transformations.map(
            combineLatest(
                isSubscriptionActiveLiveData,
                isUserRewardedLiveData
            )
        ) { (isSubscriptionActive, isUserRewarded) -> isSubscriptionActive || isUserRewarded }

    override fun getUserSubscriptionStateLiveData(): LiveData<Boolean> = this.isSubscriptionActiveLiveData

    /**
     * A null value is treated as inactive.
     */
    override fun isSubscriptionActive(): Boolean = this.isSubscriptionActiveLiveData.value == true

    override fun getSubscriptionDetailsLiveData(): MutableLiveData<PurchaseDetails> = this.subscriptionDetails

    override fun updatePurchaseDetails(purchaseDetails: PurchaseDetails) {
        this.subscriptionDetails.value = purchaseDetails
    }

    override fun updateProductDetails(productDetails: ProductDetails) {
        this.productDetails = productDetails
    }

    override fun updateSubscriptionState(isSubscriptionActive: Boolean) {
        this.isSubscriptionActiveLiveData.value = isSubscriptionActive
    }

    override fun updateRewardedState(isUserRewarded: Boolean) {
        this.isUserRewardedLiveData.value = isUserRewarded
    }

    /**
     * Reads the current values directly rather than the combined LiveData, so it works without an
     * observer.
     */
    override fun isRewardedOrSubscriptionStateActive(): Boolean =
        isSubscriptionActiveLiveData.value == true || isUserRewardedLiveData.value == true
}
