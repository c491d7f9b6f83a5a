/*
 * Holds the Google Drive backup screen's state and runs its save, restore, sign-in and sign-out
 * work, reporting each through LiveData fields the UI observes. At construction, the stored backup
 * state sets both the login view and the auto-save flag, and setAutoSaveMode keeps that preference
 * in step with autoSave. saveData and restoreData each post RequestStart first, then an outcome
 * from a coroutine on viewModelScope: success, a failure message, or a recoverable auth exception
 * tagged SAVE or RESTORE. Sign-in and sign-out results arrive through Play Services task
 * listeners, which update the Drive and client helpers before changing the visible state.
 */
package application.womancalendarlite.android.googledrive.viewmodel

import android.app.Application
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import application.WomanCalendarLite.R.string.request_failed
import application.womancalendarlite.android.activities.tabs.BackupState.AGREED
import application.womancalendarlite.android.activities.tabs.BackupState.REJECTED
import application.womancalendarlite.android.dao.repository.googledrive.SaveTimeHelper
import application.womancalendarlite.android.googledrive.DriveHelper
import application.womancalendarlite.android.googledrive.Fail
import application.womancalendarlite.android.googledrive.GoogleClientHelper
import application.womancalendarlite.android.googledrive.SaveFileResult
import application.womancalendarlite.android.googledrive.Success
import application.womancalendarlite.android.googledrive.viewmodel.TypeOfDataAction.RESTORE
import application.womancalendarlite.android.googledrive.viewmodel.TypeOfDataAction.SAVE
import application.WomanCalendarLite.support.other.Log
import application.womancalendarlite.util.PreferencesManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class GoogleDriveViewModel(
    app: Application,
    private val driveHelper: DriveHelper,
    private val googleClientHelper: GoogleClientHelper,
    private val preferencesManager: PreferencesManager,
    private val saveTimeHelper: SaveTimeHelper
) : AndroidViewModel(app) {

    /**
     * True while automatic backup is on; it is set by setAutoSaveMode and by the sign-in result.
     */
    val autoSave = MutableLiveData<Boolean>()
    /**
     * True shows the signed-in view; it starts from the stored backup state and turns false only
     * after a successful sign-out.
     */
    val loginViewState = MutableLiveData<Boolean>()
    val requestResult = MutableLiveData<RequestState>()
    val backAction = MutableLiveData<Unit>()

    init {
        // Any stored state other than AGREED counts as off, so the call below writes it back as
        // REJECTED.
        val backupStateSaved = preferencesManager.getBackupState() == AGREED
        loginViewState.value = backupStateSaved
        setAutoSaveMode(backupStateSaved)
    }

    fun setAutoSaveMode(isActive: Boolean) {
        autoSave.value = isActive
        val savePermission = if (isActive) {
            AGREED
        } else {
            REJECTED
        }
        // Persisting the choice here means the next construction of this view model starts with
        // the same auto-save choice.
        preferencesManager.setupBackupState(savePermission)
    }

    /**
     * Catches what a launched coroutine throws uncaught; the failure it posts has no type, because
     * it cannot tell save from restore.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        val messageReason = exception.message ?: app.getString(request_failed)
        requestResult.value = RequestResultFailed(messageReason = messageReason)
    }

    fun saveData() {
        requestResult.value = RequestStart
        viewModelScope.launch(exceptionHandler) {
            // A null result, or any other SaveFileResult subtype, falls to else and is reported as
            // a generic SAVE failure.
            requestResult.value = when (val saveFileResult: SaveFileResult? = driveHelper.saveDataBaseAsync()) {
                is Success -> {
                    // The backup time is recorded only on Success, before the result is posted.
                    saveTimeHelper.saveTimeLatestBackup()
                    RequestResultSuccess
                }
                is Fail -> {
                    val exception = saveFileResult.exception
                    // A recoverable auth error is passed whole; other errors keep their own
                    // message or fall back to the request_failed string.
                    if (exception is UserRecoverableAuthIOException) {
                        RequestResultException(exception, SAVE)
                    } else {
                        RequestResultFailed(
                            messageReason = exception?.message ?: getString(request_failed),
                            type = SAVE
                        )
                    }
                }
                else -> RequestResultFailed(
                    messageReason = getString(request_failed),
                    type = SAVE
                )
            }
        }
    }

    /**
     * Resolves strings through the Application context, which lives as long as the view model.
     */
    fun getString(stringId: Int): String = getApplication<Application>().getString(stringId)

    fun restoreData() {
        requestResult.value = RequestStart
        viewModelScope.launch(exceptionHandler) {
            try {
                // False means the load finished without throwing but did not succeed; it is
                // reported with the generic message.
                if (driveHelper.findAndLoadFileAsync()) {
                    requestResult.value = RequestResultSuccess
                } else {
                    requestResult.value = RequestResultFailed(
                        messageReason = getString(request_failed),
                        type = RESTORE
                    )
                }
            } catch (e: Exception) {
                // A recoverable auth error is passed whole; any other exception is a failure with
                // its own message.
                when (e) {
                    is UserRecoverableAuthIOException -> { requestResult.value = RequestResultException(e, RESTORE) }
                    else -> requestResult.value = RequestResultFailed(
                        messageReason = e.message ?: getString(request_failed),
                        type = RESTORE
                    )
                }
            }
        }
    }

    fun backAction() {
        backAction.value = Unit
    }

    fun handleSignInIntent(data: Intent) {
        // The Drive service is set up before autoSave turns true; autoSave is set directly, so
        // sign-in leaves the stored backup state unchanged.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener { account -> driveHelper.initDriveService(account); autoSave.value = true }
            .addOnFailureListener { autoSave.value = false }
    }

    fun logOut() {
        // If no client is set, nothing happens and no state changes.
        googleClientHelper.googleSignInClient?.let { client ->
            client.signOut()
                .addOnSuccessListener {
                    // The client and Drive service are cleared before the login view is hidden; if
                    // sign-out fails, all three stay as they were.
                    googleClientHelper.resetClient()
                    driveHelper.resetDriveService()
                    loginViewState.value = false
                }
                .addOnFailureListener { Log.v("PPP signOut onFailure --->>>") }
        }
    }

    /**
     * Stores the client that logOut later signs out.
     */
    fun setupGoogleSignInClient(googleSignInClient: GoogleSignInClient) = googleClientHelper.setupClient(googleSignInClient)
}
