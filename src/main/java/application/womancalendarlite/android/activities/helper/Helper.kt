/*
 * Ensures a day history carries one marker entry at a fixed date value. The marker is added only
 * when it is absent, and the caller's list is left unchanged.
 */
package application.womancalendarlite.android.activities.helper

import application.womancalendarlite.android.dao.converters.toDay
import application.womancalendarlite.android.dao.repository.room.Day
import application.WomanCalendarLite.support.parameters.StateForDay

class Helper {
    companion object {
        private const val labelDate = 2000000

        @JvmStatic
        fun addLabelToHistory(history: List<Day>): List<Day> {
            // The history is copied into a new list before the marker is added, so the input is
            // never modified and a repeat call adds no duplicate.
            val newHistory = history.toMutableList()
            if (!isItemExists(newHistory)) addLabelItem(newHistory)
            return newHistory
        }

        private fun isItemExists(history: List<Day>) = history.any { item -> item.date == labelDate }

        private fun addLabelItem(history: MutableList<Day>) {
            // The marker is a fresh StateForDay with mucus set to 1, converted at labelDate.
            val item = StateForDay().apply { mucus = 1 }
            history.add(item.toDay(labelDate))
        }

    }

}
