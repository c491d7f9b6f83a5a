package application.womancalendarlite.android.serialization

import android.content.Context
import application.WomanCalendarLite.android.application.Globals
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream

/**
 * Recovers the settings and the history kept in files beside the app (app's external files
 * directory, one file per preferences name holding a serialized Map of its values), for an
 * install that starts again after its data were cleared.
 */
class SaveRecoverState {

    /**
     * Copies each preferences file into the SharedPreferences of the same name. Names without a
     * file are skipped, and keys absent from the file keep their current values.
     */
    fun loadPreferencesFromFiles() {
        val context: Context = Globals.getInstance()
        for (name in listOf(Globals.SETTING_PR, Globals.MAP_PR)) {
            val file = File(context.getExternalFilesDir(null), name)
            if (!file.exists()) continue
            val values = ObjectInputStream(FileInputStream(file)).use { it.readObject() as Map<*, *> }
            val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            for ((key, value) in values) {
                // Only Boolean, Int, Long, Float and String values are restored; values of any
                // other type are dropped.
                when (value) {
                    is Boolean -> editor.putBoolean(key as String, value)
                    is Int -> editor.putInt(key as String, value)
                    is Long -> editor.putLong(key as String, value)
                    is Float -> editor.putFloat(key as String, value)
                    is String -> editor.putString(key as String, value)
                }
            }
            editor.commit()
        }
    }
}
