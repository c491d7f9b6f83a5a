/*
 * Request codes for the month and year purchases, and the intent extra key.
 */
package application.womancalendarlite.android.activities.purchase

const val PURCHASE_ACTIVITY_MOTHS_REQUEST_CODE: Int = 1001

const val SUBSCRIPTION_TYPE_KEY = "subscriptionTypeKey"

const val PURCHASE_ACTIVITY_YEAR_REQUEST_CODE: Int = 2002
