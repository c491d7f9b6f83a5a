/*
 * Pairs a product id with its transaction details, which may be absent.
 */
package application.womancalendarlite.purchase

import com.anjlab.android.iab.v3.TransactionDetails

data class ProductDetails(
        val productId:String,
        val details:TransactionDetails?)
