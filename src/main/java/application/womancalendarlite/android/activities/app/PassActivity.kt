/*
 * Shows a password gate in front of the calendar tabs and prepares ads. onCreate applies the
 * stored locale and sends narrow screens to ExitActivity. When the password preference is off, it
 * opens CalendarTabActivity at once; otherwise it waits for the OK button, which compares the
 * typed text with PasswordClass.password. A secret-question dialog is a second way past the gate.
 * Separately, the BillingActivity hook onInitialize refreshes subscription data. It then puts the
 * banner layout and, for non-subscribers, a loaded interstitial into the Koin-provided
 * AddContainer.
 */
package application.womancalendarlite.android.activities.app

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import application.WomanCalendarLite.R
import application.womancalendarlite.add.AddContainer
import application.womancalendarlite.android.activities.billing.BillingActivity
import application.womancalendarlite.android.activities.purchase.updateSubscriptionData
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity
import application.WomanCalendarLite.support.settings.PasswordClass

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.valrebex.live.service.repository.user.UserStateRepository

import java.util.Locale

import org.koin.android.ext.android.inject
import org.koin.core.KoinComponent
import org.koin.java.KoinJavaComponent

class PassActivity : BillingActivity(), KoinComponent {

    /**
     * Gives the subscription flag that decides whether the banner and the interstitial are
     * requested at all.
     */
    private val userStateRepository: UserStateRepository by inject()
    var passwordField: EditText? = null
    var security: Button? = null

    /**
     * Source of both the stored password and the secret question and answer; a value of "-1" means
     * the item is not set.
     */
    var passwordClass = PasswordClass()

    /**
     * Resolved lazily, so the AddContainer is fetched only when the ad setup first reads value.
     */
    private val addViewContainerLayout: Lazy<AddContainer> = KoinJavaComponent.inject(AddContainer::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this) {
            Log.v("PPP", "PPP onInitializationComplete --->>> ")
        }

        // Any exception in the setup below falls through to startTabActivity, so a failed layout
        // or lookup opens the calendar directly.
        try {
            setUpLocaleDependsFromPref()
            // The activity is finished and returns here, so nothing else in onCreate runs on such
            // screens.
            if (!checkForMinWidth()) {
                startActivity(Intent(this, ExitActivity::class.java))
                finish()
                return
            }
            setContentView(R.layout.pass)
            val preferences = getSharedPreferences("setting preferences", MODE_PRIVATE)
            val checked = preferences.getBoolean("CHECKBOX3", false)
            // When "CHECKBOX3" in "setting preferences" is false or missing, no password is asked
            // and the calendar opens at once.
            if (!checked) {
                startTabActivity()
                return
            }

            passwordField = findViewById<View>(R.id.password) as EditText
            security = findViewById<View>(R.id.security) as Button
            val okButton = findViewById<View>(R.id.okButton) as Button
            okButton.setOnClickListener(View.OnClickListener { //вход нажат
                // A wrong password only shows a toast; the field keeps its text and the user can
                // try again.
                if (checkPassword()) startTabActivity() else Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.wrongPas),
                    Toast.LENGTH_SHORT
                ).show()
            })

            security!!.setOnClickListener(SecurityListener())
        } catch (e: Exception) {
            startTabActivity()
        }
    }

    /**
     * Opens a dialog that shows the stored secret question as a hint and lets the user in when the
     * typed answer matches.
     */
    inner class SecurityListener : View.OnClickListener {

        var dialog: AlertDialog? = null

        override fun onClick(v: View) {
            createSecretQuestionDialog()
        }

        fun createSecretQuestionDialog() {
            val sqAnswer: String? = passwordClass.sqAnswer
            // "-1" marks that no answer was ever stored, so the dialog is not shown and a toast
            // explains why.
            if (sqAnswer == "-1") {
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.sqMessage1),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            val question: String? = passwordClass.sq


            val builder = createDialogAndSetParametersDependsFromSDK()

            val textString = resources.getString(R.string.seqQ)
            val titleView =
                titleView
            titleView.text = textString
            builder.setCustomTitle(titleView)
            val inflater = this@PassActivity.layoutInflater
            @SuppressLint("InflateParams") val view =
                inflater.inflate(R.layout.secret_question, null, true)

            val text = view.findViewById<View>(R.id.weight_field) as EditText
            question?.let {
                // The hint is set only for a real question; a null or "-1" question leaves the
                // field without a hint.
                if (question != "-1") {
                    text.hint = question
                }
            }
            builder.setView(view)

            // The answer must match exactly, including case; a null stored answer never matches,
            // so only the toast is shown.
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                if (sqAnswer?.contentEquals(text.text.toString() ) ?: false) {
                    // The reference is set by builder.create() below, so it is filled in by the
                    // time this button can be pressed.
                    dialog?.let {
                        dialog!!.dismiss()
                    }
                    startTabActivity()
                } else {
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.sqMessage2),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            val imm =
                this@PassActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            dialog = builder.create()
            // The keyboard is requested only after the dialog is shown, because the input field
            // has no window to focus before then.
            dialog?.setOnShowListener { imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT) }
            dialog?.show()
        }

        private fun createDialogAndSetParametersDependsFromSDK(): AlertDialog.Builder {
            return AlertDialog.Builder(this@PassActivity, R.style.MyAppTheme2)
        }

        /**
         * Each read builds a new TextView, so every dialog gets its own title view. The later gray
         * color overrides the white one.
         */
        private val titleView: TextView
            get() {
                val title = TextView(this@PassActivity)
                title.setPadding(
                    10,
                    10,
                    10,
                    10
                )
                title.gravity = Gravity.CENTER
                title.setTextColor(Color.WHITE)
                title.textSize = 20f
                title.setTextColor(Color.GRAY)
                return title
            }
    }

    /**
     * Inflates the banner layout and requests an ad only when there is no active subscription;
     * subscribers get the same layout with the AdView hidden. The layout is stored in AddContainer
     * in both cases. The listener only logs load results.
     */
    private fun initAddLayout() {
        val inflater = layoutInflater
        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.ad_view, null)
        val ll = view as LinearLayout
        //получение ссылки для рекламного объявления представления
        val adView = ll.findViewById<View>(R.id.adView) as AdView
        // Запрос рекламного объявления.
        val adRequest = AdRequest.Builder().build()
        Log.v("PPP","subscriptionActive: " + userStateRepository.isSubscriptionActive())
        if(!userStateRepository.isSubscriptionActive()){
            adView.loadAd(adRequest)
            adView.visibility = View.VISIBLE
        }else{
            adView.visibility = View.GONE
        }

        //добавить детектор для рекламного объявления
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                Log.d("PPP","PPP onAdFailedToLoad ---- >>> $error")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.d("PPP", "PPP onAdLoaded ---- >>> ")
            }
        })
        addViewContainerLayout.value.addContainerLayout = ll
    }

    /**
     * Loads an interstitial only for non-subscribers. On success the ad is published through the
     * LiveData; on failure the LiveData is cleared to null, so readers treat both no-ad cases the
     * same way.
     */
    private fun initInterstitial() {
        if(!userStateRepository.isSubscriptionActive()){
            // Запрос рекламного объявления.
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, getString(R.string.app_interstitial_id), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("PPP", "The ad was dismissed.")
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when fullscreen content failed to show.
                                Log.d("PPP", "The ad failed to show.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                addViewContainerLayout.value.interstitialAdLiveData.value = null
                                Log.d("PPP", "The ad was shown.")
                            }
                        }
                        // The callback is attached before publishing, so any observer that shows
                        // the ad at once still gets the clear-on-show behavior.
                        addViewContainerLayout.value.interstitialAdLiveData.value = interstitialAd
                        Log.i("PPP", "onAdLoaded")
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) { // Handle the error
                        Log.i("PPP", loadAdError.message)
                        addViewContainerLayout.value.interstitialAdLiveData.value = null
                    }
                })
        }
    }

    /**
     * Only the pixel width is checked. For example, 320 px passes, while 310 px or less is
     * rejected.
     */
    private fun checkForMinWidth(): Boolean {
        val metrics = resources.displayMetrics
        return metrics.widthPixels > 310
    }

    private fun checkPassword(): Boolean {
        val password = passwordClass.password
        val text = passwordField!!.text.toString()
        // A plain string comparison that is case-sensitive and exact; a null stored password never
        // equals the typed text.
        return password == text
    }

    fun startTabActivity() {
        val intent = Intent(applicationContext, CalendarTabActivity::class.java)
        startActivity(intent)
        // Finishing removes the password screen from the back stack, so Back from the calendar
        // does not return here.
        finish()
    }

    /**
     * Overwrites the locale in the shared Resources configuration, so strings from R.string in
     * this activity use the chosen language.
     */
    private fun setUpLocaleDependsFromPref() {
        val locale = Locale(getLocaleFromPref(this))
        val resources = resources
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, metrics)
    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        private const val PREF_LOCALE = "PREFS_LOCALE"
        private const val PREF_LOCALE_KEY = "PREF_LOCALE_KEY"

        /**
         * Returns the saved language code if there is one. Otherwise it returns the device
         * language when R.array.locales lists it, and the first listed code if not. For example,
         * with a device language of "de" and a list of ["en", "ru"], the result is "en".
         */
        fun getLocaleFromPref(context: Context): String? {
            val prefs = context.getSharedPreferences(
                PREF_LOCALE, MODE_PRIVATE
            )
            val resources = context.resources
            val locale: Locale = resources.configuration.locale
            val availableLocales = resources.getStringArray(R.array.locales)
            val availableLocalesList = listOf(*availableLocales)
            return prefs.getString(
                PREF_LOCALE_KEY,
                if (availableLocalesList.contains(locale.language)) locale.language else availableLocalesList[0]
            )
        }
    }

    override fun onInitialize() {
        // Subscription data is refreshed before the two ad setups below, because both of them
        // decide by isSubscriptionActive().
        updateSubscriptionData(this, billingManager, userStateRepository)
        initAddLayout()
        initInterstitial()
    }
}
