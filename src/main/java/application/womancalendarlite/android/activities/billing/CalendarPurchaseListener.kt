/*
 * Callback receiving a title string when a purchase succeeds.
 */
package application.womancalendarlite.android.activities.billing

interface CalendarPurchaseListener {
    fun onPurchaseSuccess(title: String)
}
