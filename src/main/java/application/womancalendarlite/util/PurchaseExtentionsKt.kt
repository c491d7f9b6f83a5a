package application.womancalendarlite.util

import application.womancalendarlite.purchase.PurchaseDetails
import com.anjlab.android.iab.v3.PurchaseState
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails

/**
 * Required method for getting purchase details
 * @return purchase details - price, cost, title and description
 * */
fun List<SkuDetails>.getPurchaseDetails(
    yearProductId: String,
    monthProductId: String? = null
): PurchaseDetails {
    // With no monthProductId, the match is against null, so month fields stay null unless a
    // product has a null id.
    val monthSkuDetails: SkuDetails? = firstOrNull { skuDetails -> skuDetails.productId == monthProductId }
    // First match wins if the list holds duplicate ids; a missing id leaves the year fields null.
    val yearSkuDetails: SkuDetails? = firstOrNull { skuDetails -> skuDetails.productId == yearProductId }
    // title and description always come from the month subscription
    return PurchaseDetails(
        pricePerYear = yearSkuDetails?.priceValue,
        pricePerMonth = monthSkuDetails?.priceValue,
        pricePerYearText = yearSkuDetails?.priceText,
        pricePerMonthText = monthSkuDetails?.priceText,
        title = monthSkuDetails?.title,
        description = monthSkuDetails?.description,
    )
}

/**
 * Required function for checking the purchase state
 * @return true - we haven't any purchases, otherwise false
 * */
fun List<TransactionDetails>.doesPurchaseNotExist() = let { purchases ->
    var purchasesList: MutableList<TransactionDetails> = arrayListOf()
    // Only PurchasedSuccessfully counts; canceled or refunded transactions are ignored.
    purchases.forEach { purchaseDetails ->
        if (purchaseDetails.purchaseInfo
                .purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully
        ) {
            purchasesList.add(purchaseDetails)
        }
    }
    // An empty list yields true.
    return@let purchasesList.isEmpty()
}
