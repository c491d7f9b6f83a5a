/*
 * Holds compile-time store page addresses as string constants: one under estimateLink and four
 * numbered buy links, each pointing to a separate application listing.
 */
package application.womancalendarlite.android.application

object GlobalConstants {
    const val estimateLink: String = "https://play.google.com/store/apps/details?id=application.WomanCalendarLite"
    const val buyLink1: String = "https://play.google.com/store/apps/details?id=application.WomanCalendar.cristall"
    const val buyLink2: String = "https://play.google.com/store/apps/details?id=application.WomanCalendar.ocean"
    const val buyLink3: String = "https://play.google.com/store/apps/details?id=application.WomanCalendar"
    const val buyLink4: String = "https://play.google.com/store/apps/details?id=application.WomanCalendar.lime"
}
