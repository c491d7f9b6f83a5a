/*
 * Robolectric tests of Google Drive backup and restore, driven through the app's own screens. Each
 * test starts the local Drive replacement server, passes its root URL to the app through the
 * drive.rootUrl system property, and starts the tab activity; afterwards it stops the server,
 * clears the property and stops Koin. Helpers add a saved day, open the Drive screen from
 * Settings, answer the sign-in request with a test account, and click while waiting for the
 * resulting toast. With these, the tests cover saving, restoring, failures while the server is
 * down, offline use, cancelled sign-in, log-out, the backup question and the periodic backup.
 */
package application.womancalendarlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.womancalendarlite.android.activities.app.CalendarActivity;
import application.womancalendarlite.android.activities.tabs.BackupState;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.dao.repository.Repository;
import application.womancalendarlite.android.googledrive.fragment.GoogleDriveHostActivity;
import application.womancalendarlite.host.AppHost;
import application.womancalendarlite.stubs.DriveReplacementServer;
import application.womancalendarlite.stubs.SignInStandIn;
import application.womancalendarlite.util.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drive backup and restore, from the app's start, against the Drive replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    private DriveReplacementServer drive;
    private ActivityController<CalendarTabActivity> tabs;

    @Before
    public void start() throws Exception {
        drive = DriveReplacementServer.start(0);
        System.setProperty("drive.rootUrl", drive.rootUrl());
        tabs = AppHost.startTabs();
    }

    @After
    public void stopKoin() {
        drive.stop();
        System.clearProperty("drive.rootUrl");
        // Koin is started with the app, so stopping it here lets the next test start it again.
        ContextFunctionsKt.stopKoin();
    }

    @Test
    public void toggleSignsInAndSaveUploadsTheHistoryReplacingTheOlderFile() {
        // Adds a day three days back and saves it to Room before the Drive screen opens.
        String day = addDay(3);
        Activity screen = signedInDriveScreen();
        // Signing in through the toggle stores AGREED.
        assertEquals(BackupState.AGREED, prefs().getBackupState());
        View progress = screen.findViewById(R.id.progressBar);
        screen.findViewById(R.id.saveData).performClick();
        // The progress bar is visible while the upload runs and returns to GONE when it ends.
        assertEquals(View.VISIBLE, progress.getVisibility());
        AppHost.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(text(R.string.request_is_successful), ShadowToast.getTextOfLatestToast());
        // After two saves in a row there is still only one file named calendar_database, holding
        // the day.
        press(screen, R.id.saveData);
        List<String> files = drive.contentsOf("calendar_database");
        assertEquals(1, files.size());
        // In the uploaded JSON the day's key appears unquoted, as a numeric date value.
        assertTrue(files.get(0).contains("\"date\":" + day));
    }

    @Test
    public void restoreBringsTheDeletedHistoryBackIntoTheCalendarAlsoAfterARestart() {
        String day = addDay(3);
        Activity screen = signedInDriveScreen();
        press(screen, R.id.restoreDataBtn);
        assertEquals(1, AppHost.roomDays().size()); // no backup yet: the history stays as it is
        // Only from this point is there a backup holding the day.
        press(screen, R.id.saveData);
        Activity settings = AppHost.tab(tabs.get(), "Settings");
        settings.findViewById(R.id.rDeleteAll).performClick();
        // The confirmation is answered with its negative button. The assert below shows that this
        // button is the one that empties both Room and the map.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(AppHost.roomDays().isEmpty() && history().isEmpty());
        press(screen, R.id.restoreDataBtn);
        assertEquals(text(R.string.request_is_successful), ShadowToast.getTextOfLatestToast());
        // After the calendar resumes and reads the history anew, the restored day is back in the
        // map.
        calendarBackInFront();
        assertTrue(history().containsKey(day));
        // A full restart checks that the day was written back to storage and is not only held in
        // memory.
        tabs = AppHost.restart(tabs);
        assertTrue(history().containsKey(day));
    }

    @Test
    public void saveWithTheReplacementStoppedShowsTheFailureAndKeepsTheHistory() {
        addDay(3);
        Activity screen = signedInDriveScreen();
        // With the server stopped, every request to it fails with a refused connection.
        drive.stop();
        press(screen, R.id.saveData);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast()); // the failure's own message
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // The failed upload leaves Room's one row as it was.
        assertEquals(1, AppHost.roomDays().size());
    }

    @Test
    public void restoreWithTheReplacementStoppedShowsTheFailureAndKeepsTheHistory() {
        addDay(3);
        Activity screen = signedInDriveScreen();
        drive.stop();
        press(screen, R.id.restoreDataBtn);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast()); // the failure's own message
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // The failed restore leaves Room's one row untouched.
        assertEquals(1, AppHost.roomDays().size());
    }

    @Test
    public void offlineTheToggleToastsTheNetworkErrorAndAsksNoSignIn() {
        // With no active default network, the toggle fails before any sign-in request starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setDefaultNetworkActive(false);
        Activity screen = openDriveScreen();
        click(screen, R.id.toggleButton1);
        assertEquals(text(R.string.core_general_network_error), ShadowToast.getTextOfLatestToast());
        // The only activity started is the Drive screen itself.
        assertEquals(GoogleDriveHostActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aCancelledSignInTurnsTheToggleOffAndSaysLoginFailed() {
        Activity screen = openDriveScreen();
        click(screen, R.id.toggleButton1);
        // The sign-in request is the activity started for a result. Answering it with
        // RESULT_CANCELED is a sign-in the user backed out of.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        // A cancelled sign-in unchecks the toggle, disables save, stores REJECTED and shows a
        // Login failed dialog.
        assertFalse(((ToggleButton) screen.findViewById(R.id.toggleButton1)).isChecked());
        assertFalse(screen.findViewById(R.id.saveData).isEnabled());
        assertEquals(BackupState.REJECTED, prefs().getBackupState());
        assertEquals("Login failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void logOutTurnsTheControlsOffAndBackLeavesTheScreen() {
        Activity screen = signedInDriveScreen();
        // Logging out unchecks the toggle, disables both buttons and stores REJECTED. The back
        // action then finishes the screen.
        click(screen, R.id.logOut);
        assertFalse(((ToggleButton) screen.findViewById(R.id.toggleButton1)).isChecked());
        assertFalse(screen.findViewById(R.id.saveData).isEnabled() || screen.findViewById(R.id.restoreDataBtn).isEnabled());
        assertEquals(BackupState.REJECTED, prefs().getBackupState());
        click(screen, R.id.backAction);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backupQuestionOkSignsInAndStoresAgreed() {
        // At this start the tabs show the backup question as the latest dialog, and OK on it leads
        // to a sign-in request.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.activate_backup_question), shadowOf(question).getTitle().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The sign-in request comes from the tab activity itself, not from the Drive screen.
        signIn(tabs.get());
        assertEquals(BackupState.AGREED, prefs().getBackupState());
    }

    @Test
    public void backupQuestionCancelStoresRejectedAndIsNotAskedAgain() {
        // Cancelling the question stores REJECTED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(BackupState.REJECTED, prefs().getBackupState());
        tabs = AppHost.restart(tabs);
        // After the restart the question has been shown only once in all, so the stored REJECTED
        // keeps it from being asked again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> text(R.string.activate_backup_question).equals(String.valueOf(shadowOf(d).getTitle()))).count());
    }

    @Test
    public void afterASaveTheHistoryIsBackedUpAtMostOnceAWeekAndRoomEmptyRestoresIt() {
        // Signing in first means the day added next is backed up on its own, without pressing
        // save.
        signedInDriveScreen();
        String first = addDay(3);
        // The first saved day triggers a backup, which records lastBackupTime.
        AppHost.waitFor(() -> prefs().getLastBackupTime() > 0);
        // The second day, saved right after, falls within the same week, so no second backup is
        // made and Drive keeps only the first day.
        String second = addDay(2);
        // Emptying Room means that, when the calendar resumes, its history is restored from Drive.
        KoinJavaComponent.get(Repository.class).clearHistory();
        calendarBackInFront();
        assertTrue(history().containsKey(first));
        assertFalse(history().containsKey(second));
        // Drive still holds a single file.
        assertEquals(1, drive.contentsOf("calendar_database").size());
    }

    /** Marks a day some days ago as menstruation and saves the history as the calendar does. */
    private String addDay(int daysAgo) {
        // The key comes from the calendar's own generateString, so it matches the keys the
        // calendar itself uses.
        CalendarActivity calendar = AppHost.tab(tabs.get(), "Calendar");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -daysAgo);
        String key = calendar.generateString(date);
        StateForDay day = new StateForDay();
        day.setMenstruation(1);
        history().put(key, day);
        // Room's row count before the save, so the wait below can look for exactly one new row.
        int before = AppHost.roomDays().size();
        // Saves through Globals as the calendar does; the write does not finish at once, hence the
        // wait.
        Globals.getInstance().saveGlobalState(calendar);
        AppHost.waitFor(() -> AppHost.roomDays().size() == before + 1);
        return key;
    }

    /** The calendar tab comes to the front again (the app left and resumed): it reads the history anew. */
    private void calendarBackInFront() {
        AppHost.tab(tabs.get(), "Calendar");
        // Pauses, stops, starts and resumes the tabs, as leaving the app and returning would.
        tabs.pause().stop().start().resume();
        AppHost.idle();
        // Runs the services the resume started, so their reads finish before the test checks the
        // map.
        AppHost.runStartedServices();
    }

    /** Settings' rRecovery opens the Drive screen. */
    private Activity openDriveScreen() {
        AppHost.<Activity>tab(tabs.get(), "Settings").findViewById(R.id.rRecovery).performClick();
        // Robolectric records the launch instead of running it, so the test builds the activity
        // from the started intent.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoogleDriveHostActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(GoogleDriveHostActivity.class, open).setup().get();
    }

    private Activity signedInDriveScreen() {
        Activity screen = openDriveScreen();
        click(screen, R.id.toggleButton1);
        signIn(screen);
        return screen;
    }

    /** The sign-in screen answers the app's sign-in request as the signed-in test account. */
    private static void signIn(Activity activity) {
        // The next intent started for a result is the sign-in request. Answering it with RESULT_OK
        // and the test account's result completes the sign-in.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, SignInStandIn.result());
        AppHost.idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Lets the main looper run whatever the click posted.
        AppHost.idle();
    }

    /** Clicks and waits for the request's toast. */
    private static void press(Activity screen, int id) {
        // Counting toasts before the click lets the wait end on any new toast, whether success or
        // failure.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static Map<String, StateForDay> history() {
        // The live history map held by Globals' wrapper.
        return Globals.getInstance().getWrapper().getGlobalMap();
    }

    private static PreferencesManager prefs() {
        // The PreferencesManager from Koin, which holds the backup state and the last backup time.
        return KoinJavaComponent.get(PreferencesManager.class);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
