/*
 * Keeps the calendar days in local Room storage and uses Google Drive as an optional backup. Saves
 * go to Room first, then to Drive if the user agreed to backup and enough time has passed since
 * the last save. Loads read Room; if it is empty and backup was agreed, they fetch from Drive and
 * read Room again. Dependencies come from Koin, and coroutine failures reach a shared handler that
 * only prints them.
 */
package application.womancalendarlite.android.dao.repository

import android.app.Activity

import application.womancalendarlite.android.activities.tabs.BackupState
import application.womancalendarlite.android.dao.repository.googledrive.GoogleDriveRepository
import application.womancalendarlite.android.dao.repository.googledrive.SaveTimeHelper
import application.womancalendarlite.android.dao.repository.room.Day
import application.womancalendarlite.android.dao.repository.room.RoomRepository
import application.womancalendarlite.android.googledrive.GoogleClientHelper
import application.womancalendarlite.util.PreferencesManager

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.inject

class RepositoryImpl : Repository, KoinComponent {
    private val roomRepository: RoomRepository by inject()
    private val googleDriveRepository: GoogleDriveRepository by inject()
    private val preferencesManager: PreferencesManager by inject()
    private val saveTimeHelper: SaveTimeHelper by inject()
    /**
     * Attached to the coroutines started here, so Room or Drive errors are printed and not passed
     * to callers.
     */
    private val coroutineExceptionHandler = object:
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }

    /**
     * Returns at once, because the work runs in a new IO scope that is not tied to the activity's
     * lifecycle.
     */
    override fun saveData(days: List<Day>, activity: Activity) {
        CoroutineScope(Dispatchers.IO).launch(coroutineExceptionHandler) {
            roomRepository.saveData(days).apply {
                if(backupDataToGDriveRequired()) {
                    try {
                        googleDriveRepository.saveData()
                    } catch (e: Exception){
                        // Only a recoverable auth error opens the consent screen; any other Drive
                        // failure is ignored, and the Room save still stands.
                        if(e is UserRecoverableAuthIOException) {
                            // Let the user grant Drive access, then the result comes back to the activity
                            activity.startActivityForResult(e.intent, GoogleClientHelper.AUTH_REQUEST_FLAG)
                        }
                    }
                }
            }
        }
    }

    private fun backupDataToGDriveRequired() =
        userAgreedToBackup() && saveTimeHelper.whetherEnoughTimeHasPassedSinceTheLastSaving()

    private fun userAgreedToBackup() = preferencesManager.getBackupState() == BackupState.AGREED


    /**
     * Blocks the caller until the load, and any Drive fetch, finishes.
     */
    override  fun loadData():List<Day> = runBlocking {
        val deferred = withContext(Dispatchers.IO + coroutineExceptionHandler) {
            async(Dispatchers.Default + coroutineExceptionHandler) {
                val result = roomRepository.loadData()
                if (fetchDataFromGDriveRequired(result)) {
                    googleDriveRepository.fetchData()
                    // The fetch's return value is not used; the returned list comes from this
                    // second Room read.
                    roomRepository.loadData()
                } else
                    result
            }
        }
        deferred.await()
    }

    /**
     * Only an empty local history triggers a restore, so existing Room data is never replaced from
     * Drive here.
     */
    private fun fetchDataFromGDriveRequired(history:List<Day>) = history.isEmpty() && preferencesManager.getBackupState() == BackupState.AGREED


    /**
     * runBlocking waits for its launched child, so this returns only after Room has been cleared.
     */
    override fun clearHistory() = runBlocking<Unit> {
        launch(Dispatchers.Default  + coroutineExceptionHandler) {
            roomRepository.clearHistory()
        }
    }
}
