/*
 * Application subclass that sets up Koin in onCreate, then copies the injected Converter,
 * Repository and PreferencesManager into nullable @JvmField fields, which read as plain fields
 * from Java.
 */
package application.womancalendarlite.app

import android.app.Application
import application.womancalendarlite.android.dao.converters.Converter
import application.womancalendarlite.android.dao.repository.Repository
import application.womancalendarlite.extention.setupDI
import application.womancalendarlite.util.PreferencesManager
import org.koin.android.ext.android.inject

open class CalendarApp : Application() {
    @JvmField var converter: Converter? = null
    @JvmField var repository: Repository? = null
    @JvmField var preferencesManager: PreferencesManager? = null

    /**
     * Koin's inject is lazy, so these resolve on first access in onCreate.
     */
    private val _converter by inject<Converter>()
    private val _repository by inject<Repository>()
    private val _preferencesManager by inject<PreferencesManager>()

    override fun onCreate() {
        super.onCreate()
        // Must run before the delegates are read, or resolution fails.
        setupDI(this)
        converter = _converter
        repository = _repository
        preferencesManager = _preferencesManager
    }

    fun isDataBaseInit(): Boolean {
        // Throws if called before onCreate has filled preferencesManager.
        return preferencesManager!!.isDataBaseInit()
    }
}
