package application.womancalendarlite.util

import android.content.Context
import android.content.SharedPreferences
import application.womancalendarlite.android.activities.tabs.BackupState
import application.womancalendarlite.extention.putEnum

/**
 * Class that separates SharedPreferences logic
 * */
class PreferencesManager(context: Context) {
    /**
     * Private file named by APP_PREFERENCES, separate from the Globals preferences used by
     * EstimatePreferencesManager.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Helper for getting saved values in a comfort way
     * @param key - key
     * @param default - values of necessary enum
     * @param <T> generic value
     * @return values from memory
     * */
    private inline fun <reified T : Enum<T>> getEnum(key: String, default: T) =
        sharedPreferences.getInt(key, -1)?.let { if (it < 0) default else enumValues<T>()[it] }
            ?: default

    /**
     * Helper for saving values in a comfort way
     *
     * stores enum values into shared preferences
     *
     * @param key - key
     * @param value - value
     * @param <T> generic value
     * */
    private fun <T : Enum<T>> saveEnum(key: String, value: T) {
        // Written via putEnum, which getEnum expects to hold the ordinal as an Int.
        sharedPreferences.edit().putEnum(key, value).apply()
    }

    /**
     * Helper for getting value in comfort way
     * @param key - key
     * @return saved value or DEFAULT_LONG_VALUE if it isn't present
     * */
    private fun getLong(key: String) = sharedPreferences.getLong(key, DEFAULT_LONG_VALUE)

    /**
     * Helper for saving values in a comfort way
     * @param key - key
     * @param flag - value
     * */
    private fun saveLong(key: String, flag: Long) = sharedPreferences.edit().putLong(key, flag).apply()

    /**
     * Helper for getting saved values in comfort way
     * @param key - key
     * @return current saved value from memory
     * */
    private fun getBoolean(key: String) = sharedPreferences.getBoolean(key, false)

    /**
     * Helper for saving values in a comfort way
     *
     * stores boolean values into shared preferences
     *
     * @param key - key
     * @param value - value
     * */
    private fun saveBoolean(key: String, value: Boolean) =
        sharedPreferences.edit().putBoolean(key, value).apply()

    /**
     * Required converter for SharedPreferences as a flag or not
     * @return true - if the database has already been initialized, otherwise false
     * */
    fun isDataBaseInit(): Boolean = getBoolean(SAVED_TO_DB_FLAG)

    /**
     * Required converter for SharedPreferences as a flag or not
     * @see isDataBaseInit()
     * */
    fun setInitDataBaseFlag() = saveBoolean(SAVED_TO_DB_FLAG, true)

    /**
     * getEnum reads the stored Int back as an index into BackupState's constants, so reordering or
     * inserting constants changes what earlier saved values read back as.
     */
    fun setupBackupState(state: BackupState) = saveEnum(BACKUP_STATE_FLAG, state)

    /**
     * NOT_CALLED is returned when no state was ever saved.
     */
    fun getBackupState() = getEnum(BACKUP_STATE_FLAG, BackupState.NOT_CALLED)

    /**
     * The value is stored unchanged, in whatever unit the caller passes, and getLastBackupTime
     * returns the same Long.
     */
    fun saveBackupTime(currentTimeInMs: Long) = saveLong(BACKUP_TIME_FLAG, currentTimeInMs)

    /**
     * Returns -1 when no backup time was ever saved.
     */
    fun getLastBackupTime() = getLong(BACKUP_TIME_FLAG)

    /**
     * Holds only the default used by getLong. The file and key names are kept at file level in
     * PreferencesManagerKt.
     */
    private companion object {
        // Private copy; matches the -1 in EstimatePreferencesManager but is not shared with it.
        const val DEFAULT_LONG_VALUE = -1L
    }
}
