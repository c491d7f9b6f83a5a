/*
 * Declares operations to load, save and clear a history of Day records, leaving storage to
 * implementations.
 */
package application.womancalendarlite.android.dao.repository

import android.app.Activity

import application.womancalendarlite.android.dao.repository.room.Day

interface Repository {

    fun loadData(): List<Day>

    fun saveData(days: List<Day>, activity: Activity)

    fun clearHistory()
}
