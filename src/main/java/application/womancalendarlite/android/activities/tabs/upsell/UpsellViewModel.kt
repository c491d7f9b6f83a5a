/*
 * Holds the upsell screen's state for UpsellActivity. purchaseDetails is taken from the user state
 * repository's LiveData, and continueSubscriptionAction emits the chosen subscription type for the
 * activity to act on.
 */
package application.womancalendarlite.android.activities.tabs.upsell

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import application.womancalendarlite.purchase.PurchaseDetails
import com.valrebex.live.service.repository.user.UserStateRepository

class UpsellViewModel(
    application: Application,
    userStateRepository: UserStateRepository,
) :
    AndroidViewModel(application) {
    val subscriptionAction = MutableLiveData<SubscriptionType>()
    val purchaseDetails: LiveData<PurchaseDetails> = userStateRepository.getSubscriptionDetailsLiveData()

    fun continueSubscriptionAction() {
        // Always YEAR. Assigning value needs the main thread, which holds when this is called from
        // the activity's click listener.
        subscriptionAction.value = SubscriptionType.YEAR
    }
}
