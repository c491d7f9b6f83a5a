/*
 * Tests the app's start through AppHost.startTabs. It covers the tab count and month title, the
 * activity behind each tab, and the first-start dialog that asks for cycle and menstruation
 * lengths. It also covers recovering settings and history from serialized HashMap files in the
 * external files directory, a sign-in timer that finishes the tab screen, the narrow-display
 * redirect and a rating dialog that waits 21 days. Helpers read settings through Globals, pick out
 * the first-start dialog among all shown dialogs, and write the recovery files before a start.
 */
package application.womancalendarlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.womancalendarlite.android.activities.app.CalendarActivity;
import application.womancalendarlite.android.activities.app.ExitActivity;
import application.womancalendarlite.android.activities.app.PassActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.activities.tabs.Chart;
import application.womancalendarlite.android.activities.tabs.Info;
import application.womancalendarlite.android.activities.tabs.Settings;
import application.womancalendarlite.android.activities.tabs.upsell.UpsellActivity;
import application.womancalendarlite.host.AppHost;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, tab screen, first-start dialog, recovery of saved settings, rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void stopKoin() {
        // Stops Koin after each test, so the next start of the app begins without a running Koin
        // context.
        ContextFunctionsKt.stopKoin();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static int setting(String key) {
        // Reads an int setting through Globals, with -1 as the default, so a missing key shows up
        // as -1 rather than as a real length.
        return Globals.getInstance().getSettingsAndParameters().getValueFromPref(key, -1);
    }

    /**
     * The first-start dialog is found by its cycleL field, not by its position, because other
     * dialogs can be shown at start. An AssertionError fails the test when no such dialog exists.
     */
    private static AlertDialog firstSettingsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.cycleL) != null) return (AlertDialog) dialog;
        }
        throw new AssertionError("no first-start dialog");
    }

    private static void answerFirstStart(String cycle, String menstruation) {
        AlertDialog dialog = firstSettingsDialog();
        ((EditText) dialog.findViewById(R.id.cycleL)).setText(cycle);
        ((EditText) dialog.findViewById(R.id.menstrL)).setText(menstruation);
        // Confirms with the positive button, then idles so the values it saves are stored before
        // the settings are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void launcherOpensTheTabsOnTheCurrentMonth() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        // An unsubscribed start shows five tabs.
        assertEquals(5, tabs.get().getTabHost().getTabWidget().getTabCount());
        CalendarActivity calendar = (CalendarActivity) tabs.get().getLocalActivityManager().getActivity("Calendar");
        String title = ((TextView) calendar.findViewById(R.id.Month)).getText().toString();
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The title is checked only for containing the year and the English long month name, so
        // the rest of its format is left open.
        assertTrue(title, title.contains(String.valueOf(now.get(java.util.Calendar.YEAR))));
        assertTrue(title, title.contains(now.getDisplayName(java.util.Calendar.MONTH, java.util.Calendar.LONG, Locale.ENGLISH)));
    }

    @Test
    public void eachTabOpensItsActivity() {
        CalendarTabActivity tabs = AppHost.startTabs().get();
        assertTrue(AppHost.tab(tabs, "Chart") instanceof Chart);
        assertTrue(AppHost.tab(tabs, "Info") instanceof Info);
        assertTrue(AppHost.tab(tabs, "Settings") instanceof Settings);
        assertTrue(AppHost.tab(tabs, "Upsell") instanceof UpsellActivity);
        assertTrue(AppHost.tab(tabs, "Calendar") instanceof CalendarActivity);
    }

    @Test
    public void firstStartKeepsTheLengthsEntered() {
        AppHost.startTabs();
        answerFirstStart("30", "5");
        assertEquals(30, setting(Globals.LCYCLE));
        assertEquals(5, setting(Globals.LMENSTRUATION));
    }

    @Test
    public void firstStartRejectsACycleOutsideItsRange() {
        AppHost.startTabs();
        // A cycle of 50 is rejected: the stored cycle stays at 28 and a toast starting with msg1
        // is shown.
        answerFirstStart("50", "4");
        assertEquals(28, setting(Globals.LCYCLE));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.msg1)));
    }

    @Test
    public void theFirstStartDialogIsShownOnce() {
        AppHost.startTabs();
        answerFirstStart("30", "5");
        // Clears the dialogs recorded so far, so only those of the second start are checked.
        ShadowDialog.reset();
        AppHost.startTabs();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertEquals(null, dialog.findViewById(R.id.cycleL));
    }

    @Test
    public void firstStartRecoversSettingsSavedInFiles() throws Exception {
        HashMap<String, Object> saved = new HashMap<>();
        saved.put(Globals.LMENSTRUATION, 7);
        // The settings file holds only a menstruation of 7, and the start restores that value into
        // the settings.
        saveBesideTheApp(Globals.SETTING_PR, saved);
        AppHost.startTabs();
        assertEquals(7, setting(Globals.LMENSTRUATION));
    }

    /**
     * Writes the map with Java serialization to a file named after the preferences, in the app's
     * external files directory, replacing any earlier file of that name.
     */
    private static void saveBesideTheApp(String preferences, HashMap<String, Object> values) throws Exception {
        File file = new File(app().getExternalFilesDir(null), preferences);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        }
    }

    @Test
    public void recoveredSettingsOfAnEarlierStartAreKeptWithoutTheDialog() throws Exception {
        HashMap<String, Object> settings = new HashMap<>();
        settings.put(Globals.LCYCLE, 33);
        settings.put(Globals.LMENSTRUATION, 6);
        saveBesideTheApp(Globals.SETTING_PR, settings);
        HashMap<String, Object> map = new HashMap<>();
        // FIRST_START false in the map file marks an earlier start, so the recovered settings 33
        // and 6 are kept and no first-start dialog appears.
        map.put(Globals.FIRST_START, false);
        saveBesideTheApp(Globals.MAP_PR, map);
        AppHost.startTabs();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertEquals(null, dialog.findViewById(R.id.cycleL));
        assertEquals(33, setting(Globals.LCYCLE));
        assertEquals(6, setting(Globals.LMENSTRUATION));
    }

    @Test
    public void historyRecoveredAtTheFirstStartReachesRoomAndTheCalendar() throws Exception {
        Set<String> days = MigrateTest.keys(3);
        HashMap<String, Object> map = new HashMap<>();
        // Only the first string of the datamap pair is saved, as SAVED_DATA.
        map.put(Globals.SAVED_DATA, MigrateTest.datamap(days)[0]);
        saveBesideTheApp(Globals.MAP_PR, map);
        // a busy device: the background threads take the start's saves only after it has moved the history into Room
        Runnable busy = () -> {
            for (int i = 0; i < 200 && !Globals.getInstance().isDataBaseInit(); i++) LockSupport.parkNanos(50_000_000);
        };
        // The IO dispatcher's default limit is the larger of 64 and the processor count, so this
        // many tasks fill its threads while the start runs.
        for (int i = 0; i < Math.max(64, Runtime.getRuntime().availableProcessors()); i++)
            Dispatchers.getIO().dispatch(EmptyCoroutineContext.INSTANCE, busy);
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        // The recovered days must show up in both the calendar tab and Room.
        assertEquals(days, MigrateTest.calendarDays(tabs));
        assertEquals(days, MigrateTest.roomKeys());
    }

    @Test
    public void aSignInLeftOpenPastItsTimeReplacesTheTabScreen() {
        CalendarTabActivity tabs = AppHost.startTabs().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // backup: OK
        // Moving the main looper forward by TIMER_TIME runs the timer that finishes the tab
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CalendarTabActivity.TIMER_TIME));
        assertTrue(tabs.isFinishing());
    }

    @Test
    @Config(qualifiers = "w300dp-h470dp-mdpi")
    public void aNarrowDisplayOpensExitActivity() {
        Activity pass = Robolectric.buildActivity(PassActivity.class).setup().get();
        Intent next = shadowOf(pass).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theRatingDialogWaitsThreeWeeks() {
        AppHost.startTabs();
        assertFalse(ratingDialogShown());
        // 21 days in milliseconds: 21 × 24 × 60 × 60 × 1000 = 1,814,400,000.
        long twentyOneDays = 21L * 24 * 60 * 60 * 1000;
        // Moves the recorded first-start time 21 days into the past, and commit writes it before
        // the second start reads it.
        Globals.getInstance().getSharedPreferences().edit()
                .putLong("FIRST_START_TIME_FLAG", System.currentTimeMillis() - twentyOneDays).commit();
        AppHost.startTabs();
        assertTrue(ratingDialogShown());
    }

    /**
     * A shown dialog counts as the rating dialog when it is an AlertDialog whose positive button
     * reads five_stars. contentEquals compares the characters whatever CharSequence type the
     * button holds.
     */
    private static boolean ratingDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!(dialog instanceof AlertDialog)) continue;
            android.widget.Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null && app().getString(R.string.five_stars).contentEquals(button.getText())) return true;
        }
        return false;
    }
}
