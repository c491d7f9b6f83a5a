/*
 * Singleton state posted before each save or restore starts.
 */
package application.womancalendarlite.android.googledrive.viewmodel

object RequestStart : RequestState()
