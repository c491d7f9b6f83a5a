/*
 * Fills wrapper.globalMap with per-day StateForDay entries, taken from the repository once the
 * preferences manager reports the database initialized, otherwise from two SharedPreferences
 * string keys. On the preferences path each key is read on its own thread by a MyReadRunnable,
 * which splits the stored string and parses each chunk as JSON on a thread pool, merging the
 * results into its exitMap. loadFromPrefs joins both threads before reading their exitMaps.
 */
package application.womancalendarlite.android.serialization

import android.content.SharedPreferences
import application.womancalendarlite.android.dao.converters.Converter
import application.womancalendarlite.android.dao.repository.Repository
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper
import application.WomanCalendarLite.support.parameters.StateForDay
import application.womancalendarlite.util.PreferencesManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

class Reader(
    private val wrapper: GlobalsCollectionWrapper,
    private val preferences: SharedPreferences,
    private val repository: Repository,
    private val converter: Converter,
    private val preferencesManager: PreferencesManager
) {
    val editor: SharedPreferences.Editor = preferences.edit()
    /**
     * Gson needs the full generic type so each chunk deserializes into a HashMap of StateForDay
     * rather than raw maps.
     */
    val type: Type = object : TypeToken<HashMap<String, StateForDay>>(){}.type

    fun readBoth() {
        val map: Map<String, StateForDay> = if (preferencesManager.isDataBaseInit()) loadFromRepository()
        else loadFromPrefs()

        // Clearing first means keys missing from the new source do not survive from an earlier
        // read.
        wrapper.globalMap.clear()
        wrapper.globalMap.putAll(map)
    }

    private fun loadFromPrefs(): Map<String, StateForDay> {
        val savedTextRunnable = MyReadRunnable("saved_text")
        val savedText2Runnable = MyReadRunnable("saved_text2")

        val savedTextThread = Thread(savedTextRunnable)
        savedTextThread.start()

        val savedText2Thread = Thread(savedText2Runnable)
        savedText2Thread.start()

        try {
            savedTextThread.join()
            savedText2Thread.join()
        } catch (e: InterruptedException) {
            // After an interrupt the merge still runs, so a thread that has not finished may leave
            // its exitMap null and contribute nothing.
            e.printStackTrace()
        }

        // LinkedHashMap keeps entries in the order they were merged.
        val map: MutableMap<String, StateForDay> = LinkedHashMap()

        // entries from "saved_text" override those from "saved_text2"
        val map2 = savedText2Runnable.exitMap
        if (map2 != null) map.putAll(map2)

        val map1 = savedTextRunnable.exitMap
        if (map1 != null) map.putAll(map1)

        return map
    }

    private fun loadFromRepository(): HashMap<String, StateForDay> {
        // Clears wrapper.tempMap as a side effect of the repository path.
        wrapper.tempMap.clear()
        val resultList = repository.loadData()
        return converter.resultListToResultMap(resultList)
    }

    inner class MyReadRunnable(var resourceName: String) : Runnable {
        /**
         * Stays null when the key is absent or read throws before assigning it; loadFromPrefs
         * skips a null map.
         */
        var exitMap: HashMap<String, StateForDay>? = null

        override fun run() {
            try {
                read(resourceName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        inner class MyInnerReadCallable(private val gSonString: String?) :
            Callable<HashMap<String, StateForDay>?> {
            private var innerMap: HashMap<String, StateForDay>? = null
            var gson = Gson()

            override fun call(): HashMap<String, StateForDay>? {
                try {
                    // A malformed chunk throws here; the exception is printed and innerMap stays
                    // null.
                    innerMap = gson.fromJson(gSonString, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return innerMap
            }
        }

        fun read(resourceName: String) {
            // The separator doubles as the default, so an absent key is told apart from a stored
            // value and read returns with exitMap still null.
            val tmpString = preferences.getString(resourceName, "<~>")
            if (tmpString == "<~>") return

            // the stored value holds several JSON chunks separated by "<~>", parsed in parallel
            val prefArr = tmpString!!.split("<~>".toRegex()).toTypedArray()
            // Set before parsing, so a present key yields a non-null map even if every chunk
            // fails.
            exitMap = HashMap()

            // The pool is shut down once every chunk is submitted, so its threads end with their tasks.
            val exec = Executors.newFixedThreadPool(prefArr.size)
            val futures = ArrayList<Future<HashMap<String, StateForDay>?>>()

            prefArr.forEach {
                val callable = MyInnerReadCallable(it)
                val submit = exec.submit(callable)
                futures.add(submit)
            }
            exec.shutdown()

            futures.forEach {
                try {
                    // get blocks until that chunk is parsed; futures are merged in submit order,
                    // so a later chunk wins on a duplicate key.
                    val tmpMap = it.get()
                    if (tmpMap != null) exitMap!!.putAll(tmpMap)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
