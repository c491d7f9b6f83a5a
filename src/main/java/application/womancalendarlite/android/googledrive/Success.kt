/*
 * Singleton result reported when the Drive file upload completed.
 */
package application.womancalendarlite.android.googledrive

object Success : SaveFileResult()
