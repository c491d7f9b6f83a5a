/*
 * Converts stored day states into Room Day entities and back. convertFromPrefToEntityList reads
 * two chunked JSON strings from shared preferences and flattens them into entities.
 * convertFromMapsToEntityList merges a wrapper's two maps and drops entries that fail
 * checkParametersForTrim. resultListToResultMap turns a list of entities back into a date-keyed
 * map. The preferences, the Gson instance and the map type token are shared by every method.
 */
package application.womancalendarlite.android.dao.converters

import android.content.Context
import android.content.SharedPreferences
import application.womancalendarlite.android.dao.repository.room.Day
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper
import application.WomanCalendarLite.support.parameters.StateForDay
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class Converter(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("map", Context.MODE_PRIVATE)
    private var type: Type = object : TypeToken<HashMap<String, StateForDay>>() {}.type
    private val gson = Gson()

    fun convertFromPrefToEntityList(): List<Day> {

        // A missing key defaults to the separator alone, which splits into two empty fragments, so
        // nothing is parsed.
        val str1 = preferences.getString("saved_text", "<~>")
        val str2 = preferences.getString("saved_text2", "<~>")

        val mapsList = str1?.split("<~>".toRegex())?.toMutableList()
            ?: mutableListOf()

        mapsList.addAll(str2?.split("<~>".toRegex())
            ?: listOf())

        // Empty fragments between separators parse to null and are skipped
        val maps = mapsList.mapNotNull {
            gson.fromJson<HashMap<String, StateForDay>>(it, type)
        }

        val entries = maps.flatMap { it.entries }
        // Keys must be numeric, or toInt throws NumberFormatException; when both strings hold the
        // same date, the entry seen later replaces the earlier one.
        val result = entries.associateBy({ it.key.toInt() }, { it })

        return result.map { convertToEntity(it)
        }
    }

    fun convertFromMapsToEntityList(wrapper: GlobalsCollectionWrapper): List<Day> {
        val mergedMap = HashMap<String, StateForDay>()

        mergedMap.putAll(wrapper.globalMap)
        // Applied second, so tempMap values win over globalMap values that have the same date key.
        mergedMap.putAll(wrapper.tempMap)

        trimMap(mergedMap)

        val entries = mergedMap.map { it.key.toInt() to it.value }
        // Keys are already unique after the merge, so this only regroups each pair under its Int
        // date.
        val result = entries.associateBy({ it.first }, { it })

        return result.map { entry: Map.Entry<Int, Pair<Int, StateForDay>> ->
            entry.value.second.toDay(entry.key)
        }
    }

    private fun trimMap(result: HashMap<String, StateForDay>) {
        // Iterates over a copy because removing from the map being iterated would throw
        // ConcurrentModificationException.
        val map = HashMap(result)

        map.forEach {
            if (!it.value.checkParametersForTrim(false)) {
                result.remove(it.key)
            }
        }

    }

    private fun convertToEntity(entry: Map.Entry<Int, Map.Entry<String, StateForDay>>): Day {
        val day = entry.value
        return day.value.toDay(entry.key)
    }

    fun resultListToResultMap(list: List<Day>): HashMap<String, StateForDay> {
        return convertDayListToStateForDayMap(list)
    }

    private fun convertDayListToStateForDayMap(resultList: List<Day>): HashMap<String, StateForDay> {
        // Entities sharing a date collapse to the last one in the list.
        return HashMap(resultList.associateBy({ it.date.toString() }, { it }).map {
            it.key to it.value.toStateForDay()
        }.toMap())
    }
}
