package application.womancalendarlite.util

import android.content.Context
import android.content.SharedPreferences
import application.WomanCalendarLite.android.application.Globals
import java.util.Date

/**
 * Class that separates SharedPreferences logic
 * */
class EstimatePreferencesManager(context: Context) {

    /**
     * Reads the shared instance from Globals; the context argument is never used.
     */
    private val sharedPreferences: SharedPreferences =
        Globals.getInstance().sharedPreferences

    /**
     * Helper for getting saved values in a comfort way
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
     * Sets the estimation start time to the current time
     * */
    fun resetEstimateTimeCounter() {
        // Wall-clock milliseconds, so moving the device clock back lengthens the wait and moving
        // it forward shortens it.
        val currentMs = Date().time
        // Overwrites any earlier start, so each call restarts the full waiting period.
        saveLong(FIRST_START_TIME_FLAG, currentMs)
    }

    /**
     * @return true - flag was initialized, otherwise false
     * */
    fun isTimeCounterStarted(): Boolean = getLong(FIRST_START_TIME_FLAG) != DEFAULT_LONG_VALUE

    /**
     * Sets a flag of estimation
     * */
    fun saveDoNotShowEstimateDialogFlag() = saveLong(
        OLD_ESTIMATE_FLAG,
        ESTIMATED_VALUE
    )

    /**
     * Required method for checking a flag for estimate
     * @return - true means that the dialog must not be shown anymore, otherwise false
     * */
    fun hasBeenEstimated() =
        getLong(
            OLD_ESTIMATE_FLAG
        ) == ESTIMATED_VALUE

    /**
     * @return DEFAULT_LONG_VALUE if time period wasn't initialized for shown dialogs
     * */
    fun getEstimateCounterTime(): Long =
        sharedPreferences.getLong(FIRST_START_TIME_FLAG, DEFAULT_LONG_VALUE)

    /**
     * Values already saved on devices use these numbers; changing ESTIMATED_VALUE would make
     * earlier answers read as not estimated and bring the dialog back.
     */
    companion object {
        // -1 marks an absent time; both getLong and getEstimateCounterTime return it when the key
        // is missing.
        const val DEFAULT_LONG_VALUE = -1L
        // Sentinel -100 stored under the estimate key; any other stored value, including the
        // default, reads as not estimated.
        const val ESTIMATED_VALUE = -100L
    }
}
