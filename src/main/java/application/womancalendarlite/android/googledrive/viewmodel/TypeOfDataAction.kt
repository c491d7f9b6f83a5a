/*
 * Tags a request result as coming from saving or from restoring data.
 */
package application.womancalendarlite.android.googledrive.viewmodel

enum class TypeOfDataAction {
    SAVE, RESTORE
}
