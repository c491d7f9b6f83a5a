/*
 * Three values: backup not called yet, agreed, or rejected.
 */
package application.womancalendarlite.android.activities.tabs

enum class BackupState {
    NOT_CALLED,
    AGREED,
    REJECTED

}
