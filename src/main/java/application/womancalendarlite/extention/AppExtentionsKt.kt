package application.womancalendarlite.extention

import android.app.Application
import android.content.SharedPreferences
import application.womancalendarlite.di.appModule
import application.womancalendarlite.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin for the application with the app's and the view models' modules.
 */
fun setupDI(application: Application) {
    // Koin can be started only once per process; a second setupDI call throws, so it belongs in
    // Application.onCreate.
    startKoin {
        androidContext(application)
        modules(listOf(appModule, viewModelModule))
    }
}

/**
 * Stores the enum's ordinal, as PreferencesManager.getEnum reads it back.
 */
fun <T : Enum<T>> SharedPreferences.Editor.putEnum(key: String, value: T): SharedPreferences.Editor =
    putInt(key, value.ordinal)
