/*
 * Lists the two subscription periods the upsell screen can request.
 */
package application.womancalendarlite.android.activities.tabs.upsell

enum class SubscriptionType {
    MONTH, YEAR
}
