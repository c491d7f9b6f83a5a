/*
 * Sealed root of the states the Drive view model posts through requestResult.
 */
package application.womancalendarlite.android.googledrive.viewmodel

sealed class RequestState
