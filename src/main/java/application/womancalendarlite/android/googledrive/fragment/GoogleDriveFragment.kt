/*
 * Lets the user back up and restore data to Google Drive through Google sign-in, while the work
 * itself is done by GoogleDriveViewModel and this fragment only forwards clicks and reacts to its
 * LiveData streams. Turning auto save on starts sign-in when DriveHelper reports that
 * initialization is required and the network is available. The sign-in result is then passed to
 * the view model. Request results drive the progress bar and toasts. A RequestResultException
 * carries a recoverable intent, and if the user accepts it the matching save or restore is run
 * again. loginViewState keeps the toggle and both data buttons in step, and it needs the view to
 * exist because it calls requireView.
 */
package application.womancalendarlite.android.googledrive.fragment

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.ToggleButton

import androidx.activity.result.contract.ActivityResultContracts

import application.WomanCalendarLite.R
import application.womancalendarlite.moon.R as MoonR
import application.womancalendarlite.android.activities.tabs.BackupState
import application.womancalendarlite.android.googledrive.DriveHelper
import application.womancalendarlite.android.googledrive.viewmodel.GoogleDriveViewModel
import application.womancalendarlite.android.googledrive.viewmodel.RequestResultException
import application.womancalendarlite.android.googledrive.viewmodel.RequestResultFailed
import application.womancalendarlite.android.googledrive.viewmodel.RequestResultSuccess
import application.womancalendarlite.android.googledrive.viewmodel.RequestStart
import application.womancalendarlite.android.googledrive.viewmodel.TypeOfDataAction
import application.womancalendarlite.common.BaseFragment
import application.womancalendarlite.util.NetworkConnectivityStatus
import application.womancalendarlite.util.PreferencesManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope

import org.koin.android.ext.android.inject

class GoogleDriveFragment : BaseFragment() {

    companion object {
        const val FRAGMENT_TAG = "GoogleDriveFragment"

        @JvmStatic
        fun newInstance() = GoogleDriveFragment()
    }

    /**
     * Koin resolves each dependency lazily, on first access.
     */
    private val viewModel: GoogleDriveViewModel by inject()
    private val driveHelper: DriveHelper by inject()
    private val preferencesManager: PreferencesManager by inject()
    private val networkConnectivityStatus: NetworkConnectivityStatus by inject()

    /**
     * This handles the recovery intent from a failed save: on RESULT_OK the save is retried, and
     * on any other result auto save mode is turned off in the view model.
     */
    private val startSaveForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.saveData()
        } else {
            viewModel.setAutoSaveMode(false)
        }
    }
    /**
     * This handles recovery for a failed restore. Anything other than RESULT_OK does nothing, and
     * the progress bar was already hidden when the intent was launched.
     */
    private val startRestoreForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.restoreData()
        }
    }
    /**
     * This receives the Google sign-in result. Success enables the controls before the result data
     * is handed to the view model. Failure disables them, and the dialog is shown only while a
     * host activity is attached.
     */
    private var activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            loginViewState(true)
            it.data?.let { data -> viewModel.handleSignInIntent(data) }
        } else {
            loginViewState(false)
            activity?.supportFragmentManager?.let {
                AlertDialog.Builder(context, R.style.AlertDialogCustom)
                    .setMessage("Login failed")
                    .setPositiveButton(android.R.string.ok) { _, _ -> }
                    .create()
                    .show()
            }
        }
    }

    override val layoutId: Int? = R.layout.fragment_google_drive

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views get their stored state before the observers are attached, so any values the view
        // model later emits override that initial state.
        initViews()
        subscribeToViewModel()
    }

    private fun initViews() {
        requireView().findViewById<Button>(MoonR.id.backAction)!!.setOnClickListener {
            viewModel.backAction()
        }

        requireView().findViewById<Button>(MoonR.id.saveData)!!.setOnClickListener {
            viewModel.saveData()
        }

        requireView().findViewById<Button>(MoonR.id.restoreDataBtn)!!.setOnClickListener {
            viewModel.restoreData()
        }

        requireView().findViewById<Button>(MoonR.id.logOut)!!.setOnClickListener {
            viewModel.logOut()
        }

        // Only the AGREED backup state starts with the toggle checked and the save and restore
        // buttons enabled.
        loginViewState(preferencesManager.getBackupState() == BackupState.AGREED)

        // Setting isChecked from loginViewState also fires this listener when the checked state
        // actually changes, so updates driven by the view model are reported back to
        // setAutoSaveMode.
        requireView().findViewById<ToggleButton>(MoonR.id.toggleButton1)!!.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAutoSaveMode(isChecked)
        }
    }

    /**
     * Sign-in starts only when DriveHelper needs initialization. When offline, a network error
     * toast is shown and no sign-in is attempted.
     */
    private fun requestSignInIfNeed() {
        if (driveHelper.isInitializationRequired()) {
            if (networkConnectivityStatus.isAvailable())
                requestSignIn()
            else
                Toast.makeText(requireActivity(), R.string.core_general_network_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun subscribeToViewModel() {
        viewModel.loginViewState.observe(viewLifecycleOwner) {
            loginViewState(it)
        }
        // An autoSave value of true enables the controls and may start sign-in, while false only
        // disables them.
        viewModel.autoSave.observe(viewLifecycleOwner) {
            loginViewState(it)
            if (it) requestSignInIfNeed()
        }
        // RequestStart shows the progress bar, and every other handled result hides it. Results
        // that match none of these branches leave the progress bar as it was.
        viewModel.requestResult.observe(viewLifecycleOwner) { result ->
            if (result == RequestStart) {
                requireView().findViewById<ProgressBar>(MoonR.id.progressBar)!!.visibility = View.VISIBLE
            } else if (result == RequestResultSuccess) {
                requireView().findViewById<ProgressBar>(MoonR.id.progressBar)!!.visibility = View.GONE
                Toast.makeText(context, viewModel.getString(R.string.request_is_successful), Toast.LENGTH_SHORT).show()
            } else if (result is RequestResultException && result.type == TypeOfDataAction.SAVE) {
                // This launches the consent screen from the recoverable exception, and
                // startSaveForResult retries the save if the user grants access.
                startSaveForResult.launch(result.userRecoverableException.intent)
                requireView().findViewById<ProgressBar>(MoonR.id.progressBar)!!.visibility = View.GONE
            } else if (result is RequestResultException && result.type == TypeOfDataAction.RESTORE) {
                startRestoreForResult.launch(result.userRecoverableException.intent)
                requireView().findViewById<ProgressBar>(MoonR.id.progressBar)!!.visibility = View.GONE
            } else if (result is RequestResultFailed) {
                requireView().findViewById<ProgressBar>(MoonR.id.progressBar)!!.visibility = View.GONE
                // The failure reason comes from the view model and is shown as it is.
                Toast.makeText(context, result.messageReason, Toast.LENGTH_SHORT).show()
            }
        }

        // Any emission triggers a back press, and the emitted value is ignored.
        viewModel.backAction.observe(viewLifecycleOwner) {
            activity?.onBackPressed()
        }
    }

    /**
     * One flag drives the toggle and both data buttons, while the back and log out buttons are
     * left enabled.
     */
    private fun loginViewState(isActive: Boolean) {
        requireView().findViewById<ToggleButton>(MoonR.id.toggleButton1)!!.isChecked = isActive
        requireView().findViewById<Button>(MoonR.id.saveData)!!.isEnabled = isActive
        requireView().findViewById<Button>(MoonR.id.restoreDataBtn)!!.isEnabled = isActive
    }

    /**
     * This builds a sign-in request for the email and the Drive file scope. The client goes to the
     * view model before its intent is launched, so it is already set when handleSignInIntent
     * receives the result.
     */
    private fun requestSignIn() {
        val signInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
            .build()
        // The cast throws if the fragment is no longer attached to an activity.
        val client = GoogleSignIn.getClient(activity as Activity, signInOptions)
        viewModel.setupGoogleSignInClient(client)
        activityResultLauncher.launch(client.signInIntent)
    }
}
