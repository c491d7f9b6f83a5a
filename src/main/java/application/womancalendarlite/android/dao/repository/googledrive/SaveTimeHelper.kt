/*
 * Records when the latest backup was made and reports whether a new one is due.
 */
package application.womancalendarlite.android.dao.repository.googledrive

import application.womancalendarlite.util.PreferencesManager
import java.util.Date

class SaveTimeHelper (private val preferencesManager: PreferencesManager){
    companion object {
        const val WEEK_INTERVAL = 7*24*60*60*1000.toLong()
    }

    fun saveTimeLatestBackup(){
        preferencesManager.saveBackupTime(Date().time)
    }

    fun whetherEnoughTimeHasPassedSinceTheLastSaving(): Boolean{
        val lastTimeBackup = preferencesManager.getLastBackupTime()
        val currentTime = Date().time

        // A stored time of zero or less counts as never backed up; exactly one week elapsed still
        // returns false.
        return (lastTimeBackup <= 0) || ((currentTime - lastTimeBackup) > WEEK_INTERVAL)
    }

}
