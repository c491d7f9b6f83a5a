/*
 * Room database with the single Day entity at schema version 1.
 */
package application.womancalendarlite.android.dao.repository.room

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Day::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun historyDao(): DayDao
}
