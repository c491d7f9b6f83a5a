/*
 * Room access to the history table: insert a list of rows, delete one row by its primary key,
 * empty the table, and read every row.
 */
package application.womancalendarlite.android.dao.repository.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DayDao {
    @Insert
    fun insertList(list: List<Day>)

    @Delete
    fun delete(day: Day)

    @Query("DELETE FROM history ")
    fun clearHistory()

    @Query("SELECT * FROM history")
    fun getAll(): List<Day>
}
