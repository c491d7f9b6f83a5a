/*
 * Holds one shared constant, a gallery scrolling counter of six.
 */
package application.womancalendarlite.android.activities.helper

object UtilConst {

    const val counterForGalleryScrolling = 6
}
