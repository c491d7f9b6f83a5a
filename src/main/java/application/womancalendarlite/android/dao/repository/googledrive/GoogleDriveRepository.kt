/*
 * Backs the database up to a drive and restores it through DriveHelper; a successful save records
 * the backup time via SaveTimeHelper, a failed save rethrows its exception, and load errors are
 * only printed.
 */
package application.womancalendarlite.android.dao.repository.googledrive

import application.womancalendarlite.android.googledrive.DriveHelper
import application.womancalendarlite.android.googledrive.Fail
import application.womancalendarlite.android.googledrive.Success

class GoogleDriveRepository(
    private val driveHelper: DriveHelper,
    private val saveTimeHelper: SaveTimeHelper
){

    @Throws
    suspend fun saveData(){
        when(val asyncStatus = driveHelper.saveDataBaseAsync()){
            // A null status neither records the time nor throws.
            null -> {}
            Success -> {
                saveTimeHelper.saveTimeLatestBackup()
            }
            is Fail -> {
                asyncStatus.exception?.let {
                    throw it
                }
            }
        }
    }

     suspend fun fetchData(){
        try {
            driveHelper.findAndLoadFileAsync()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
