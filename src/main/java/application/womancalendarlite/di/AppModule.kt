/*
 * Registers the app's shared objects as Koin singletons, each built lazily on first request and
 * then reused. Constructor arguments come from get<T>() lookups in the same graph, so definition
 * order inside the block does not matter: the Drive repository can use SaveTimeHelper, declared
 * below it. Entries calling androidContext() need the module started with an Android context.
 */
package application.womancalendarlite.di

import application.womancalendarlite.add.AddContainer
import application.womancalendarlite.android.activities.tabs.TabListenerContainer
import application.womancalendarlite.android.dao.converters.Converter
import application.womancalendarlite.android.dao.repository.Repository
import application.womancalendarlite.android.dao.repository.RepositoryImpl
import application.womancalendarlite.android.dao.repository.googledrive.GoogleDriveRepository
import application.womancalendarlite.android.dao.repository.googledrive.SaveTimeHelper
import application.womancalendarlite.android.dao.repository.room.RoomRepository
import application.womancalendarlite.android.dao.repository.user.UserStateRepositoryImpl
import application.womancalendarlite.android.googledrive.DriveHelper
import application.womancalendarlite.android.googledrive.GoogleClientHelper
import application.womancalendarlite.support.other.EstimateDialog
import application.womancalendarlite.util.NetworkConnectivityStatus
import application.womancalendarlite.util.EstimatePreferencesManager
import application.womancalendarlite.util.PreferencesManager
import com.valrebex.live.service.repository.user.UserStateRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import android.content.Context

val appModule = module {
    single { Converter(androidContext()) }
    // Registered only under the interface type, so asking for RepositoryImpl directly will not
    // resolve.
    single<Repository> { RepositoryImpl() }
    single { RoomRepository(androidContext()) }
    single { DriveHelper(androidContext(), get<RoomRepository>()) }
    single { GoogleClientHelper() }
    // Receives the same DriveHelper and SaveTimeHelper instances as every other consumer.
    single { GoogleDriveRepository(get<DriveHelper>(), get<SaveTimeHelper>()) }
    single { PreferencesManager(androidContext()) }
    single { EstimatePreferencesManager(androidContext()) }
    single { SaveTimeHelper(get<PreferencesManager>()) }
    single { EstimateDialog() }
    // get<Context>() resolves the same context that androidContext() returns elsewhere.
    single { NetworkConnectivityStatus(get<Context>()) }
    single { AddContainer() }
    // As with Repository, only the interface type UserStateRepository is a lookup key.
    single<UserStateRepository> { UserStateRepositoryImpl() }
    single { TabListenerContainer() }
}
