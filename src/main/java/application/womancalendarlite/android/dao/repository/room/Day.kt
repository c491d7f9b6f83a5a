/*
 * Room entity for one row of the history table, keyed by an Int date. Moods, pills and symptoms go
 * through EntityConverter to fit their columns.
 */
package application.womancalendarlite.android.dao.repository.room

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import application.womancalendarlite.android.dao.converters.EntityConverter

/**
 * One day of the history as stored in Room; the fields follow StateForDay (see toDay/toStateForDay).
 */
@Entity(tableName = "history")
@TypeConverters(EntityConverter::class)
data class Day(
    val date: Int,
    val note: String,
    val noteSet: Boolean,
    val height: Double,
    val heightOldState: Boolean,
    val isSetHeight: Boolean,
    val weight: Double,
    val weightOldState: Boolean,
    val isSetWeight: Boolean,
    val temperature: Double,
    val temperatureOldState: Boolean,
    val isSetTemperature: Boolean,
    val sex: Int,
    val menstruation: Int,
    val ovulation: Int,
    val mucus: Int,
    val moods: List<Int>,
    val pills: List<Int>,
    val symptoms: Map<Int, Float>
) {
    /**
     * Declared outside the constructor, so equals and hashCode ignore it. The value 0 lets Room
     * assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
