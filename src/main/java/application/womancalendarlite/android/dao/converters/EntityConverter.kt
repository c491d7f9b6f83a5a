/*
 * Room type converters that store Int lists and Int-to-Float maps as JSON text through Gson and
 * read them back; a null column reads as an empty collection instead of null.
 */
package application.womancalendarlite.android.dao.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class EntityConverter {

    private val gson = Gson()


    @TypeConverter
        fun stringToList (string: String?):List<Int> {
            if (string == null) {
                return emptyList()
            }
            val listType = object : TypeToken<List<Int?>?>() {}.type
            return gson.fromJson<List<Int>>(string, listType)
        }

    @TypeConverter
        fun listToString (list: List<Int>): String {
            return gson.toJson(list).toString()
        }

    @TypeConverter
    fun stringToMap (string: String?):Map<Int, Float> {
        if (string == null) {
            return emptyMap()
        }
        // JSON object keys are always strings; the Int key type in this token lets Gson parse them
        // back into Int keys.
        val mapType = object : TypeToken<Map<Int, Float>?>() {}.type
        return gson.fromJson<Map<Int, Float>>(string, mapType)
    }

    @TypeConverter
    fun mapToString (map: Map<Int, Float>): String {
        return gson.toJson(map).toString()
    }

}
