/*
 * Names the private preferences file and the keys PreferencesManager reads and writes, visible
 * only within this module.
 */
@file:JvmName("PreferencesManagerKt")

package application.womancalendarlite.util

internal const val APP_PREFERENCES = "CALENDAR_SP"
internal const val SAVED_TO_DB_FLAG = "SAVED_TO_DB_FLAG"
internal const val BACKUP_STATE_FLAG = "BACKUP_STATE_FLAG"
internal const val BACKUP_TIME_FLAG = "BACKUP_TIME_FLAG"
