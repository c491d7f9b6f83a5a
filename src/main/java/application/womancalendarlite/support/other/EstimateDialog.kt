package application.womancalendarlite.support.other

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import application.WomanCalendarLite.R
import application.womancalendarlite.util.EstimatePreferencesManager
import java.util.Date
import kotlin.LazyThreadSafetyMode
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Class for working with the application rating
 * */
class EstimateDialog : KoinComponent {

    private val preferencesManager by lazy(LazyThreadSafetyMode.NONE) { get<EstimatePreferencesManager>() }

    /**
     * Required method.
     * @return true - if user don't mark the like ability,
     *          otherwise false
     * */
    private fun estimateProcessNotFinished(): Boolean {
        return preferencesManager.hasBeenEstimated().not()
    }

    /**
     * Required method for solving that the dialog should be shown or not
     * @param activityContext - current activity context
     * */
    fun showEstimateDialogIfRequired(activityContext: Context) {
        // Once the estimate flag is saved, neither the counter nor the dialog is touched again.
        if (estimateProcessNotFinished()) {
            // Starts the three-week wait on the first call, so a fresh install never sees the
            // dialog at once.
            if (!preferencesManager.isTimeCounterStarted()) {
                preferencesManager.resetEstimateTimeCounter()
            }
            if (isTimePassed()) showDialog(activityContext)
        }
    }

    /**
     * Required method for solving of the time passing by
     * @return true - time has passed, otherwise false
     * */
    private fun isTimePassed(): Boolean {
        val startTimeFlag = preferencesManager.getEstimateCounterTime()
        // A negative start time means the counter was never saved, so the dialog is not due yet.
        if (startTimeFlag < 0) return false
        // Elapsed milliseconds since the counter start; with a 21-day period, a counter saved 20
        // days ago gives false.
        return TIME_PERIOD <= Date().time - startTimeFlag
    }

    /**
     * Required method for showing dialog
     * @param activityContext - current activity context
     * */
    private fun showDialog(activityContext: Context) {
        AlertDialog.Builder(activityContext, R.style.AlertDialogEstimate).run {
            setView(R.layout.estimate_screen)
            setPositiveButton(activityContext.getString(R.string.five_stars)) { _, _ ->
                estimate(activityContext)
                // Stored even if opening the store fails later, so the dialog is not offered again
                // after the positive answer.
                preferencesManager.saveDoNotShowEstimateDialogFlag()
            }
            setNeutralButton(activityContext.getString(R.string.have_already_set)) { _, _ -> preferencesManager.saveDoNotShowEstimateDialogFlag() }
            // Declining or cancelling restarts the wait, delaying the next prompt by another full
            // period.
            setNegativeButton(activityContext.getString(R.string.not_now)) { _, _ -> preferencesManager.resetEstimateTimeCounter() }
            setOnCancelListener { preferencesManager.resetEstimateTimeCounter() }
            create().show()
        }
    }

    /**
     * Required method for opening like on the Play Market
     * @param activityContext - current activity context
     * */
    private fun estimate(activityContext: Context) = activityContext.startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=application.WomanCalendarLite")
        )
    )

    companion object {
        // 3 weeks
        const val TIME_PERIOD: Long = 1000L * 60L * 60L * 24L * 21L
    }
}
