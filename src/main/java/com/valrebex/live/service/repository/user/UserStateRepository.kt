/*
 * Declares the contract for reading subscription and rewarded state, either as current booleans or
 * as LiveData to observe, and for writing subscription, reward, purchase and product updates.
 */
package com.valrebex.live.service.repository.user

import androidx.lifecycle.LiveData
import application.womancalendarlite.purchase.ProductDetails
import application.womancalendarlite.purchase.PurchaseDetails

interface UserStateRepository {

    fun isSubscriptionActive(): Boolean

    fun isRewardedOrSubscriptionStateActive(): Boolean

    /**
     * LiveData form of the combined subscription-or-rewarded state; the next method is the
     * subscription-only form.
     */
    fun getUserSubscriptionOrRewardedActiveStateLiveData(): LiveData<Boolean>

    fun getUserSubscriptionStateLiveData(): LiveData<Boolean>

    fun getSubscriptionDetailsLiveData(): LiveData<PurchaseDetails>
    fun updateSubscriptionState(isSubscriptionActive: Boolean)

    fun updatePurchaseDetails(purchaseDetails: PurchaseDetails)

    fun updateProductDetails(productDetails: ProductDetails)

    fun updateRewardedState(isUserRewarded: Boolean)

}
