/*
 * A failed save result, optionally carrying the exception that caused it.
 */
package application.womancalendarlite.android.googledrive

class Fail (val exception: Exception? = null) : SaveFileResult()
