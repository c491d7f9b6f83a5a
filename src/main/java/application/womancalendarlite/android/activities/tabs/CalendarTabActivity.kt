/*
 * Builds the app's main tabbed screen and runs three side flows: an optional Google Drive backup
 * sign-in, first-launch setup, and ads for users without a subscription. onCreate checks
 * permissions, inflates the layout and builds the tabs (Calendar, Chart, Info, Settings, plus
 * Upsell when there is no subscription). It then runs the first-start check, decides on backup,
 * and registers three LiveData observers with observeForever, which onDestroy removes. The backup
 * path runs backupDialog or initDriveHelper, then startActivityForResultWithTimer, and ends in
 * onActivityResult, which stores the backup state. The message fields set during first start are
 * read later by the field listeners of the setup dialog.
 */
package application.womancalendarlite.android.activities.tabs

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.TabActivity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import application.WomanCalendarLite.R
import application.womancalendarlite.add.AddContainer
import application.womancalendarlite.android.activities.app.CalendarActivity
import application.womancalendarlite.android.activities.tabs.upsell.UpsellActivity
import application.WomanCalendarLite.android.application.Globals
import application.womancalendarlite.android.dao.repository.googledrive.SaveTimeHelper
import application.womancalendarlite.android.googledrive.DriveHelper
import application.womancalendarlite.android.googledrive.GoogleClientHelper
import application.womancalendarlite.android.serialization.SaveRecoverState
import application.womancalendarlite.support.other.EstimateDialog
import application.womancalendarlite.util.NetworkConnectivityStatus
import application.womancalendarlite.util.PreferencesManager

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.valrebex.live.service.repository.user.UserStateRepository

import java.util.Arrays
import java.util.Date

import org.koin.android.ext.android.inject

/**
 * Extends the platform TabActivity, whose tabHost property is the host that every tab is added to.
 * The injected members use Koin's lazy inject delegates, so each one is resolved on its first
 * access.
 */
class CalendarTabActivity : TabActivity() {

    private val driveHelper: DriveHelper by inject()
    private val preferencesManager: PreferencesManager by inject()
    private val googleClientHelper: GoogleClientHelper by inject()
    private val estimateDialog: EstimateDialog by inject()
    private val networkConnectivityStatus: NetworkConnectivityStatus by inject()
    private val saveTimeHelper: SaveTimeHelper by inject()
    private val addViewContainerLayout: AddContainer by inject()
    private val userStateRepository: UserStateRepository by inject()
    private val tabListenerContainer: TabListenerContainer by inject()
    /**
     * Holds at most one sign-in timeout at a time. startActivityForResultWithTimer replaces it,
     * cancelTimer cancels it and sets it to null, and a sign-in result cancels it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Stays null until interstitialObserver receives an ad. The tab-change listener shows the ad
     * only when it is not null.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * The three messages are set only in checkForFirstStart, and only on a first start. On later
     * starts they stay null. message1 is used for a cycle length out of range, and message3 for
     * the menstruation field.
     */
    var message1: String? = null
    var message2: String? = null
    var message3: String? = null
    /**
     * Assigned in createTabs. onCreate builds the tabs before it registers tabNumberObserver,
     * which writes to this host.
     */
    lateinit var calendarTabHost: TabHost

    private val interstitialObserver: Observer<InterstitialAd?> =
        Observer<InterstitialAd?> { ad -> interstitialAd = ad }
    /**
     * A true value rebuilds the tabs, which drops Upsell because createTabs checks the
     * subscription again, and hides the ad banner. A false value does nothing, so the tabs are not
     * rebuilt when a subscription ends. LiveData delivers its current value on registration, so a
     * value that is already true rebuilds the tabs again right after onCreate builds them.
     */
    private val subscriptionObserver: Observer<Boolean> =
        Observer<Boolean> {
            if (it) {
                createTabsDependsOnSubscriptionState()
                removeAdView()
            }
        }
    /**
     * Selects tabs by index in the order createTabs adds them. For example, an emitted 1 selects
     * Chart and 3 selects Settings.
     */
    private val tabNumberObserver: Observer<Int> =
        Observer<Int> {
            calendarTabHost.currentTab = it
        }

    /**
     * setContentView must run before createTabs, because the tab host comes from the root_tab
     * layout. Any exception in the layout, tab, first-start or rating-dialog steps is printed and
     * swallowed. The backup check and the two later observers still run after such a failure.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepare()
        try {
            System.gc()
            setContentView(R.layout.root_tab)
            createTabsDependsOnSubscriptionState()
            checkForFirstStart()
            estimateDialog.showEstimateDialogIfRequired(this)
            addViewContainerLayout.interstitialAdLiveData.observeForever(interstitialObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        initBackupState()
        userStateRepository.getUserSubscriptionStateLiveData()
            .observeForever(subscriptionObserver)

        tabListenerContainer.tabNumber
            .observeForever(tabNumberObserver)
    }

    /**
     * clearAllTabs empties the host first, so a rebuild started by the subscription observer does
     * not add a second set of tabs.
     */
    private fun createTabsDependsOnSubscriptionState() {
        tabHost.clearAllTabs()
        createTabs()
    }

    /**
     * If the container layout or its AdView is missing, the safe calls skip the step and nothing
     * is hidden.
     */
    private fun removeAdView() {
        val addViewLayout: LinearLayout? = addViewContainerLayout.addContainerLayout
        val adView: AdView? = addViewLayout?.findViewById<AdView>(R.id.adView)
        adView?.visibility = View.GONE
    }

    private fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * NOT_CALLED asks the user. AGREED checks the sign-in conditions again on every launch. Any
     * other state, such as REJECTED, does nothing.
     */
    private fun initBackupState() {
        when (preferencesManager.getBackupState()) {
            BackupState.NOT_CALLED -> {
                backupDialog()
            }
            BackupState.AGREED -> {
                initDriveHelper()
            }
            else -> {}
        }
    }

    /**
     * OK does not store a state itself. AGREED is stored only after a successful sign-in in
     * getSignedInAccountFromIntent. If the sign-in conditions fail, the state stays NOT_CALLED and
     * the question comes back on the next launch. Cancel stores REJECTED, which initBackupState
     * then ignores.
     */
    private fun backupDialog() {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this,
                android.R.style.Theme_DeviceDefault_Light_Dialog
            )
        )
        builder.setTitle(getString(R.string.activate_backup_question))
        builder.setPositiveButton(
            android.R.string.ok
        ) { _, _ -> initDriveHelper() }

        builder.setNegativeButton(
            R.string.cancel
        ) { _, _ -> preferencesManager.setupBackupState(BackupState.REJECTED) }

        builder.create().show()
    }

    /**
     * Both branches log the same three conditions under tag PPP, which calls each check again.
     * Only the passing branch starts the sign-in.
     */
    private fun initDriveHelper() {
        if (checkConditionsForGoogleSigning()) {
            Log.d(
                "PPP",
                "\nisInitializationRequired : " + driveHelper.isInitializationRequired() +
                        "\nwhetherEnoughTimeHasPassedSinceTheLastSaving : " + saveTimeHelper.whetherEnoughTimeHasPassedSinceTheLastSaving() +
                        "\nnetworkConnectivityStatus.isAvailable: " + networkConnectivityStatus.isAvailable()
            )
            startActivityForResultWithTimer()
        } else {
            Log.d(
                "PPP",
                "\nisInitializationRequired : " + driveHelper.isInitializationRequired() +
                        "\nwhetherEnoughTimeHasPassedSinceTheLastSaving : " + saveTimeHelper.whetherEnoughTimeHasPassedSinceTheLastSaving() +
                        "\nnetworkConnectivityStatus.isAvailable: " + networkConnectivityStatus.isAvailable()
            )
        }
    }

    /**
     * The sign-in screen is launched first, then any older timer is cancelled and replaced. onTick
     * is empty, so only onFinish matters. With TIMER_TIME at 11000 ms, a sign-in that has not
     * returned a result after 11 seconds is closed with finishActivity.
     */
    private fun startActivityForResultWithTimer() {
        startActivityForResult(getIntentForGoogleSigning(), GOOGLE_SIGN_IN_REQUEST_CODE)
        cancelTimer()
        // Abort the sign-in screen if it takes too long and restart this activity
        countDownTimer = object : CountDownTimer(TIMER_TIME, TIMER_INTERVAL) {
            override fun onTick(l: Long) {}
            override fun onFinish() {
                finishActivity(GOOGLE_SIGN_IN_REQUEST_CODE)
                // The activity is only relaunched while it is still alive, so a timer that fires
                // during or after finishing does not start a new copy; the new copy replaces this one.
                if (!isFinishing) {
                    startActivity(Intent(this@CalendarTabActivity, CalendarTabActivity::class.java))
                    finish()
                }
            }
        }.start()
    }

    /**
     * The && chain short-circuits. For example, when no initialization is required, the save-time
     * and network checks are never called.
     */
    private fun checkConditionsForGoogleSigning(): Boolean {
        return driveHelper.isInitializationRequired()
                && saveTimeHelper.whetherEnoughTimeHasPassedSinceTheLastSaving()
                && networkConnectivityStatus.isAvailable()
    }

    /**
     * Requests the account email and the DRIVE_FILE scope. The built client is stored in
     * googleClientHelper before its sign-in intent is returned.
     */
    private fun getIntentForGoogleSigning(): Intent {
        val googleSignInOptions: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(Scopes.DRIVE_FILE))
                .build()

        val googleSignClient: GoogleSignInClient =
            GoogleSignIn.getClient(this, googleSignInOptions)
        googleClientHelper.setupClient(googleSignClient)
        return googleSignClient.signInIntent
    }

    /**
     * FIRST_START defaults to true, so a missing key counts as a first start. The flag is read
     * again after recoverData, and the setup dialog appears only if it is still true. commit
     * writes false synchronously in both cases, so this block runs at most until the flag is
     * stored.
     */
    private fun checkForFirstStart() {
        val globals = Globals.getInstance()
        val prefs = globals.sharedPreferences

        var isFirstStart = prefs.getBoolean("FIRST_START", true)

        if (!isFirstStart) return

        // The literal 28 and 4 match the defaults in firstStart. For example, message1 is the msg1
        // text, then " 28", then the days text and a trailing space.
        val days: String = resources.getString(R.string.days) + " "
        message1 = resources.getString(R.string.msg1) + " 28" + days
        message2 = resources.getString(R.string.msg2)
        message3 = resources.getString(R.string.msg3) + " 4" + days
        println("isFirstStart  = $isFirstStart")

        recoverData()
        isFirstStart = prefs.getBoolean("FIRST_START", true)
        if (isFirstStart) firstStart()
        val editor = prefs.edit()
        editor.putBoolean("FIRST_START", false)
        editor.commit()
    }

    /**
     * A failure while loading preferences from files is printed and ignored. The global state is
     * then saved and read back either way. The 500 ms sleep blocks the calling thread, which here
     * is the main thread inside onCreate.
     */
    private fun recoverData() {
        try {
            SaveRecoverState().loadPreferencesFromFiles()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Globals.getInstance().saveGlobalState(this)
        Globals.getInstance().readGlobalState()

        try {
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the initial settings dialog with the cycle field set to 28 and the menstruation field
     * set to 4. The pressed OK button validates both values again and saves them through the
     * global settings object.
     */
    private fun firstStart() {
        val builder: AlertDialog.Builder = createDialogAndSetParametersDependsFromSDK()

        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.first_settings, null, true)
        // The !! asserts that first_settings contains both ids. A missing id throws here, and the
        // try in onCreate catches it.
        val cycleL = view.findViewById<EditText>(R.id.cycleL)!!
        val menstrL = view.findViewById<EditText>(R.id.menstrL)!!
        val cycle = 28
        val menstr = 4
        cycleL.setText("" + cycle)
        menstrL.setText("" + menstr)
        // The cycle field accepts 18 to 45, resets to 28, and passes true, which selects message1
        // as its warning.
        cycleL.setOnFocusChangeListener(
            MyFocusChangeListener(
                18,
                45,
                cycle,
                cycleL,
                true
            )
        )
        // The watcher warns on every edit outside 1 to 10, while the focus listener resets the
        // value when focus changes.
        menstrL.addTextChangedListener(MyTextWatcher(1, 10))
        menstrL.setOnFocusChangeListener(
            MyFocusChangeListener(1, 10, menstr, menstrL, false)
        )
        builder.setView(view)

        builder.setPositiveButton(
            android.R.string.ok
        ) { _, _ ->
            menstrL.clearFocus()
            var c = cycle
            var m = menstr
            try {
                c = cycleL.getText().toString().toInt()
                m = menstrL.getText().toString().toInt()
                // A cycle of 50, for example, is replaced by 28 and message1 is shown. A
                // menstruation value outside 1 to 10 falls back to 4 without a message.
                if (c < 18 || c > 45) {
                    c = cycle
                    Toast.makeText(applicationContext, message1, Toast.LENGTH_SHORT).show()
                }
                if (m < 1 || m > 10) {
                    m = menstr
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The !! requires the global settings to exist. The cycle length and the menstruation
            // length are each set and then saved through their own save call.
            val settingsAndParameters = Globals.getInstance().getSettingsAndParameters()
            settingsAndParameters!!.cycleLength.setLength(c)
            settingsAndParameters.saveLengthCycle()
            settingsAndParameters.menstruationLength.setLength(m)
            settingsAndParameters.saveNumberValue(2)
        }
        builder.create().show()
    }

    /**
     * Always uses the MyAppTheme2 style. No SDK version is checked here.
     */
    private fun createDialogAndSetParametersDependsFromSDK(): AlertDialog.Builder {
        return AlertDialog.Builder(this, R.style.MyAppTheme2)
    }

    /**
     * Tab order is Calendar 0, Chart 1, Info 2, Settings 3, and Upsell 4, which is added only
     * without a subscription. currentTab is set before the listener is attached, so the first
     * selection shows no ad. For non-subscribers, switching to any tab other than the one tagged
     * Upsell shows the interstitial, and an exception from show is printed.
     */
    private fun createTabs() {
        calendarTabHost = tabHost
        calendarTabHost.addTab(createCalendarTab(calendarTabHost))
        calendarTabHost.addTab(createChartTab(calendarTabHost))
        calendarTabHost.addTab(createInfoTab(calendarTabHost))
        calendarTabHost.addTab(createSettingTab(calendarTabHost))
        if (!userStateRepository.isSubscriptionActive())
            calendarTabHost.addTab(createUpsellTab(calendarTabHost))
        calendarTabHost.currentTab = 0

        calendarTabHost.setOnTabChangedListener { s ->
            if (!userStateRepository.isSubscriptionActive() && s != "Upsell") {
                try {
                    interstitialAd?.show(this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun createUpsellTab(tabHost: TabHost): TabHost.TabSpec {
        // Index 2 selects the premium_tab layout in createTabView. The empty text is not used
        // there.
        val tabview: View? = createTabView(tabHost.context, "", 2)
        val intent = Intent().setClass(this, UpsellActivity::class.java)
        return tabHost.newTabSpec("Upsell").setIndicator(tabview).setContent(intent)
    }

    private fun createInfoTab(tabHost: TabHost): TabHost.TabSpec {
        // Index 0 selects the info_tab layout.
        val tabview: View? = createTabView(tabHost.context, "", 0)
        val intent = Intent().setClass(this, Info::class.java)
        return tabHost.newTabSpec("Info").setIndicator(tabview).setContent(intent)
    }

    private fun createCalendarTab(tabHost: TabHost): TabHost.TabSpec {
        // Index 1 has no branch in createTabView, so it keeps the default calendar_tab layout.
        val tabview: View? = createTabView(tabHost.context, "", 1)
        val curTime = Date()
        // Reuses this activity's own launch intent, redirected to CalendarActivity, so its extras
        // travel along with the added date.
        val intent = getIntent()
        intent.setClass(this, CalendarActivity::class.java)
        // Built with the deprecated Date getters. The year gets 1900 added, the month is
        // zero-based with January as 0, and there is no zero padding.
        intent.putExtra(
            "date",
            "" + (curTime.year + 1900) + "-" + curTime.month + "-" + curTime.date
        )
        return tabHost.newTabSpec("Calendar").setIndicator(tabview).setContent(intent)
    }

    private fun createSettingTab(tabHost: TabHost): TabHost.TabSpec {
        // Index 3 selects the settings_tab layout.
        val tabview: View? = createTabView(tabHost.context, "", 3)
        val intent = Intent().setClass(this, Settings::class.java)
        return tabHost.newTabSpec("Settings").setIndicator(tabview).setContent(intent)
    }

    private fun createChartTab(tabHost: TabHost): TabHost.TabSpec {
        // Index 4 selects the chart_tab layout.
        val tabview: View? = createTabView(tabHost.context, "", 4)
        val intent = Intent().setClass(this, Chart::class.java)
        return tabHost.newTabSpec("Chart").setIndicator(tabview).setContent(intent)
    }

    protected override fun onDestroy() {
        super.onDestroy()
        try {
            // The observers were added with observeForever, which ties them to no lifecycle, so
            // they have to be removed by hand here.
            addViewContainerLayout.interstitialAdLiveData
                .removeObserver(interstitialObserver)
            userStateRepository.getUserSubscriptionStateLiveData().removeObserver(subscriptionObserver)
            tabListenerContainer.tabNumber.removeObserver(tabNumberObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If any of the four permissions is not granted, all four are requested together through
     * requestPermissionsM.
     */
    private fun prepare() {
        val p0: Int =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val p1: Int =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val p2: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
        val p3: Int =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
        if (p0 != PackageManager.PERMISSION_GRANTED
            || p0 != PackageManager.PERMISSION_GRANTED
            || p1 != PackageManager.PERMISSION_GRANTED
            || p2 != PackageManager.PERMISSION_GRANTED
            || p3 != PackageManager.PERMISSION_GRANTED
        ) requestPermissionsM()
    }

    /**
     * Request code passed along with the permission request.
     */
    var permissionsRequest: Int = 81182

    /**
     * Copies the list into an array element by element. The runtime request is made only on API 23
     * and later, where requestPermissions exists; on older versions nothing is requested here.
     */
    private fun requestPermissionsM() {
        val permissionsStr: MutableList<String> = ArrayList(
            Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE
            )
        )
        val permissions: Array<String?> = arrayOfNulls<String>(permissionsStr.size)
        var i = 0
        val size = permissionsStr.size
        while (i < size) {
            permissions[i] = permissionsStr[i]
            i++
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPermissions(
            permissions,
            permissionsRequest
        )
    }

    /**
     * Checks the field both when it gains focus and when it loses focus, since the flag b is
     * ignored. Text that is not a number, or a number outside minimum to maximum, is replaced by
     * defaultValue with a toast. For example, 50 in the cycle field becomes 28.
     */
    inner class MyFocusChangeListener(
        var minimum: Int,
        var maximum: Int,
        var defaultValue: Int,
        var editText: EditText,
        isCycleField: Boolean
    ) :
        View.OnFocusChangeListener {
        var message: String? = null

        init {
            // The cycle-field flag picks message1 for the cycle field and message3 for the
            // menstruation field, so both listeners must be built after checkForFirstStart has set
            // these messages, or they stay null.
            message = if (isCycleField) message1 else message3
        }

        override fun onFocusChange(view: View, b: Boolean) {
            val s = editText.text.toString()
            try {
                val q = s.toInt()
                if (q < minimum || q > maximum) {
                    editText.setText("" + defaultValue)
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                editText.setText("" + defaultValue)
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Blank text is ignored, so clearing the field gives no warning. Any other number outside the
     * range, or any non-number, shows message3 but leaves the text unchanged. The message is
     * message3 whatever range the watcher was built with.
     */
    inner class MyTextWatcher(var minimum: Int, var maximum: Int) : TextWatcher {
        override fun onTextChanged(s: CharSequence, a: Int, b: Int, c: Int) {
            if (s.toString().trim { it <= ' ' }.isEmpty()) return
            try {
                val i = s.toString().toInt()
                if (i < minimum || i > maximum) Toast.makeText(
                    applicationContext,
                    message3,
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                Toast.makeText(applicationContext, message3, Toast.LENGTH_SHORT).show()
            }
        }

        override fun beforeTextChanged(s: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Any result for the sign-in request code, including a cancelled one, stops the timeout. Only
     * RESULT_OK goes on to read the account.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            cancelTimer()
        }
        if (isGoogleSignInAccountResultOK(requestCode, resultCode)) getSignedInAccountFromIntent(
            intent
        )
    }

    /**
     * Success starts the Drive service and stores AGREED, so later launches go straight to
     * initDriveHelper. Failure stores NOT_CALLED, so the backup question is asked again on the
     * next launch.
     */
    private fun getSignedInAccountFromIntent(intent: Intent?) {
        GoogleSignIn.getSignedInAccountFromIntent(intent)
            .addOnSuccessListener { googleSignInAccount: GoogleSignInAccount ->
                driveHelper.initDriveService(googleSignInAccount)
                preferencesManager.setupBackupState(BackupState.AGREED)
            }
            .addOnFailureListener {
                preferencesManager.setupBackupState(BackupState.NOT_CALLED)
            }
    }

    private fun isGoogleSignInAccountResultOK(requestCode: Int, resultCode: Int): Boolean {
        return requestCode == GOOGLE_SIGN_IN_REQUEST_CODE && resultCode == Activity.RESULT_OK
    }

    companion object {
        /**
         * The sign-in timeout lasts 11000 ms, with a tick every 1000 ms that does nothing.
         */
        const val TIMER_TIME = 11000L
        const val TIMER_INTERVAL = 1000L
        private const val GOOGLE_SIGN_IN_REQUEST_CODE = 1322

        /**
         * Inflates calendar_tab first and replaces it for indices 0, 2, 3 and 4, so 1 and any
         * other index keep the calendar layout. The text argument is unused, and each view is
         * inflated without a parent.
         */
        private fun createTabView(context: Context?, text: String?, num: Int): View {
            var view: View = LayoutInflater.from(context).inflate(R.layout.calendar_tab, null)
            when (num) {
                0 -> view = LayoutInflater.from(context).inflate(R.layout.info_tab, null)
                2 -> view = LayoutInflater.from(context).inflate(R.layout.premium_tab, null)
                3 -> view = LayoutInflater.from(context).inflate(R.layout.settings_tab, null)
                4 -> view = LayoutInflater.from(context).inflate(R.layout.chart_tab, null)
            }
            return view
        }
    }

}
