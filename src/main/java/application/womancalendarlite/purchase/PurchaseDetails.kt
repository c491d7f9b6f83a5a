package application.womancalendarlite.purchase

/**
 * Data class that contains required info for displaying required cost
 * @param pricePerYear - price per year in numeric format e.g. 5.99
 * @param pricePerMonth - price per month in numeric format e.g. 1.99
 * @param pricePerYearText - price per year string format e.g. $5.99
 * @param pricePerMonthText - price per month string format e.g. $1.99
 * @param title - subscription title
 * @param description - subscription description
 * */
data class PurchaseDetails(
    val pricePerYear: Double?,
    val pricePerMonth: Double?,
    val pricePerYearText: String?,
    val pricePerMonthText: String?,
    val title: String?,
    val description: String?
)
