/*
 * Closed result type for a Drive save, either Success or Fail.
 */
package application.womancalendarlite.android.googledrive

sealed class SaveFileResult ()
