/*
 * Backs up the Room day history to the signed-in account's Drive app-data folder as one JSON file,
 * and restores it from there. initDriveService must run first to build the Drive client from the
 * sign-in account; until then, or after resetDriveService, every Drive call is skipped through the
 * null driveService. Saving searches for files named calendar_database, deletes each match, then
 * uploads a fresh Gson serialization of the repository's loadData(). Loading takes the first
 * match, downloads it, parses it back into Day objects and passes them to the repository's
 * saveData(). The suspend variants move this blocking network work onto Dispatchers.IO.
 */
package application.womancalendarlite.android.googledrive

import android.content.Context
import application.womancalendarlite.android.dao.repository.room.Day
import application.womancalendarlite.android.dao.repository.room.RoomRepository
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.util.Collections
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DriveHelper(
    private val context: Context,
    private val roomRepository: RoomRepository,
) {
    /**
     * Null until initDriveService runs, and again after resetDriveService; each Drive call below
     * checks it and does nothing while it is null.
     */
    private var driveService: Drive? = null
    private val gson = Gson()

    /**
     * Only prints the stack trace of an uncaught coroutine exception; it is added to the context
     * used by saveDataBaseAsync.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.printStackTrace()
            }
        }

    fun initDriveService(googleSignInAccount: GoogleSignInAccount) {
        val credentials = getCredentials(googleSignInAccount)
        driveService = getDrive(credentials)
    }

    fun isInitializationRequired(): Boolean {
        return driveService == null
    }

    /**
     * Returns false only when no search could run because there is no drive service; it returns
     * true both when a backup was restored and when none was found. Exceptions from the search or
     * download reach the caller.
     */
    suspend fun findAndLoadFileAsync(): Boolean {
        return withContext(Dispatchers.IO) {
            val searchBackupListResult = searchBackupFiles() ?: return@withContext false

            // If several files match, only the first is restored and the rest are ignored.
            val fileFromDrive: File? = searchBackupListResult.files?.firstOrNull()
            fileFromDrive?.let {
                loadDataFromGDSaveToRoomRepository(fileFromDrive)
            }

            true
        }
    }

    private fun loadDataFromGDSaveToRoomRepository(file: File) {
        val output = ByteArrayOutputStream()
        driveService?.let {
            it.files().get(file.id)
                .executeMediaAndDownloadTo(output)
            val json = String(output.toByteArray(), Charsets.UTF_8)
            val history: List<Day> = jsonToHistory(json)
            roomRepository.saveData(history)
        }
    }

    /**
     * Runs the search, delete and upload on the calling thread; any exception is printed and
     * swallowed, and the SaveFileResult from createFile is discarded.
     */
    fun saveData() {
        try {
            deleteOldFileIfExists()
            driveService?.let {
                createFile(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns null when the drive service is not initialized, otherwise the Success or Fail from
     * createFile.
     */
    suspend fun saveDataBaseAsync(): SaveFileResult? {
        return withContext(Dispatchers.IO + coroutineExceptionHandler) {
            deleteOldFileIfExists()
            driveService?.let {
                createFile(it)
            }
        }
    }

    fun resetDriveService() {
        driveService = null
    }

    /**
     * Any failure while serializing or uploading is caught and returned as a Fail carrying the
     * exception, so callers get a result instead of a throw.
     */
    private fun createFile(driveService: Drive): SaveFileResult {
        try {
            val save = historyToJson()

            val fileMetadata = File()
            fileMetadata.name = "calendar_database"
            // Placing the file under appDataFolder keeps it in the app-private space that
            // searchBackupFiles queries and that the DRIVE_APPDATA scope grants.
            fileMetadata.parents = Collections.singletonList(APP_DATA_FOLDER)
            fileMetadata.mimeType = JSON_MIME_TYPE

            val content = ByteArrayContent("", save.toByteArray(Charsets.UTF_8))
            driveService.files().create(fileMetadata, content)
                .setFields("id")
                .execute()
            return Success
        } catch (e: Exception) {
            e.printStackTrace()
            return Fail(e)
        }
    }

    private fun historyToJson(): String {
        val days = roomRepository.loadData()
        return gson.toJson(days)
    }

    private fun jsonToHistory(jsonData: String): List<Day> {
        // The TypeToken keeps the generic element type, so Gson builds Day objects rather than
        // untyped maps.
        val listOfDays = object : TypeToken<ArrayList<Day>>() {}.type
        val days: List<Day> = gson.fromJson(jsonData, listOfDays)
        return days
    }

    private fun deleteOldFileIfExists() {
        try {
            val searchFileList = searchBackupFiles()
            searchFileList?.let {
                deleteListOfFiles(searchFileList.files)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each delete has its own try, so one failing file does not stop deletion of the rest.
     */
    private fun deleteListOfFiles(files: List<File>) {
        files.forEach {
            try {
                driveService?.files()?.delete(it.id)?.execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Looks only in the appDataFolder space for files named exactly calendar_database and requests
     * just their id and name, which is all the callers read; returns null without a drive service.
     */
    private fun searchBackupFiles(): FileList? {
        return driveService?.files()
            ?.list()
            ?.setSpaces(APP_DATA_FOLDER)
            ?.setQ("name = 'calendar_database'")
            ?.setFields("nextPageToken, files(id, name)")
            ?.execute()
    }

    private fun getDrive(credentials: GoogleAccountCredential): Drive {
        return Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credentials
        )
            .setApplicationName(getApplicationName())
            // The system property drive.rootUrl points the client at another Drive, e.g. the
            // replacement on this machine (stubs/DriveReplacementServer).
            .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
            .build()
    }

    private fun getCredentials(googleSignInAccount: GoogleSignInAccount): GoogleAccountCredential {
        val credential = GoogleAccountCredential.usingOAuth2(
            context,
            setOf(DriveScopes.DRIVE_APPDATA)
        )
        // Binds the credential to the signed-in account, so tokens are requested for that account.
        credential.selectedAccount = googleSignInAccount.account
        return credential
    }

    /**
     * A labelRes of 0 means the app has no label resource, so the non-localized label is used
     * instead.
     */
    private fun getApplicationName(): String {
        val info = context.applicationInfo
        val strID = info.labelRes
        return if (strID == 0) {
            info.nonLocalizedLabel.toString()
        } else {
            context.getString(strID)
        }
    }

    companion object {
        const val APP_DATA_FOLDER = "appDataFolder"
        const val JSON_MIME_TYPE = "application/json"
        const val TAG = "DRIVE HELPER"
    }

}
