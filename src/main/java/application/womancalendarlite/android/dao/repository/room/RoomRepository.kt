/*
 * Keeps one Room database, opened by name at construction, and offers whole-table replace, read
 * and clear of Day rows.
 */
package application.womancalendarlite.android.dao.repository.room

import android.content.Context
import androidx.room.Room

class RoomRepository(val context: Context) {
    companion object {
        const val DATA_BASE_NAME = "calendar_database"
    }

    var roomDataBase: AppDatabase = Room
        .databaseBuilder(context, AppDatabase::class.java,DATA_BASE_NAME)
        .build()

    fun saveData(days: List<Day>){
        val dao = roomDataBase.historyDao()
        // Clearing first leaves the table holding only the passed list.
        dao.clearHistory()
        dao.insertList(days)
    }

    fun loadData(): List<Day>{
        return roomDataBase.historyDao().getAll()
    }

    fun clearHistory(){
        roomDataBase.historyDao().clearHistory()
    }
}
