/*
 * Singleton state posted when a save or restore succeeds.
 */
package application.womancalendarlite.android.googledrive.viewmodel

object RequestResultSuccess : RequestState()
