/*
 * Exercises the Settings tab: the day-count dialogs and their bounds, the calculation mode, the
 * reset to defaults, the deletion of history, and the rows that open other screens. Tests reach
 * the tab through settings(), open a row's dialog by clicking the row, and confirm with the
 * dialog's negative button, which these dialogs use for Save or Yes. markPeriod, settings and
 * saveDays are also used by PasswordTest and RemindersTest, so they must keep working on a tab
 * screen started by AppHost.
 */
package application.womancalendarlite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity;
import application.womancalendarlite.android.activities.app.ThemeActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.activities.tabs.Settings;
import application.womancalendarlite.android.googledrive.fragment.GoogleDriveHostActivity;
import application.womancalendarlite.android.migrate.MigrateHistoryActivity;
import application.womancalendarlite.host.AppHost;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /** Marks a 4-day period that began daysAgo days ago in the running app's history. */
    static void markPeriod(int daysAgo) {
        // Starts daysAgo days before today and moves forward one day per entry, so markPeriod(5)
        // fills the days from five to two days ago.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        for (int i = 0; i < 4; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            StateForDay day = new StateForDay();
            day.setMenstruation(3);
            // The key is the year, then Calendar.MONTH (zero-based) padded to two digits, then the
            // day without padding: month index 0 and day 5 give the year followed by "005".
            String key = String.format("%d%02d%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Writes only the in-memory map; nothing reaches storage until saveGlobalState runs.
            Globals.getInstance().getWrapper().getGlobalMap().put(key, day);
        }
    }

    static Settings settings(ActivityController<CalendarTabActivity> tabs) {
        // The tag must match the one the tab screen registers; AppHost.tab switches to it so that
        // the tab's activity exists.
        return AppHost.tab(tabs.get(), "Settings");
    }

    /** Opens a row's day-count dialog, types the text and presses Save. */
    static void saveDays(Settings s, int row, String text) {
        // The dialog is read back as the latest AlertDialog, so no other dialog may open between
        // the click and this read.
        s.findViewById(row).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.weight_field)).setText(text);
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
    }

    static String shown(Settings s, int view) {
        return ((TextView) s.findViewById(view)).getText().toString();
    }

    /**
     * Confirms a row's question dialog, whose negative button is the Yes answer.
     */
    static void yes(Settings s, int row) {
        s.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void cycleLengthOf50IsSavedAs45() {
        Settings s = settings(AppHost.startTabs());
        // 50 is above the allowed maximum, so both the shown text and LENGTHCYCLE in "setting
        // preferences" end at 45.
        saveDays(s, R.id.setLengthOfCycle, "50");
        assertEquals("45 days", shown(s, R.id.lengthCycle));
        assertEquals(45, s.getSharedPreferences("setting preferences", Context.MODE_PRIVATE).getInt("LENGTHCYCLE", 0));
    }

    @Test
    public void dayDialogsKeepTheirBounds() {
        Settings s = settings(AppHost.startTabs());
        // Bounds traced here: 12 period days clamp to 9; raising the minimum to 40 pulls the
        // 28-day cycle up to 40; a maximum of 20 is raised to the minimum, 40; and the cycle
        // dialog's plus button cannot go past 40.
        saveDays(s, R.id.lengthMenstr, "12");
        assertEquals("9 days", shown(s, R.id.lengthMV));
        saveDays(s, R.id.minL, "40");
        assertEquals("40 days", shown(s, R.id.minLengthV));
        assertEquals("cycle pulled up to the minimum", "40 days", shown(s, R.id.lengthCycle));
        saveDays(s, R.id.maxL, "20");
        assertEquals("maximum not below the minimum", "40 days", shown(s, R.id.maxLengthV));
        s.findViewById(R.id.setLengthOfCycle).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.plus_temp).performClick();
        assertEquals("plus stops at the maximum", "40", ((EditText) d.findViewById(R.id.weight_field)).getText().toString());
    }

    @Test
    public void modeDialogSavesTheChosenMode() {
        Settings s = settings(AppHost.startTabs());
        s.findViewById(R.id.mode).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the third mode through its row view from the dialog's adapter, then saves. The
        // label shows the mode in lower case and CALCULATION MODE holds index 2, where 1 is the
        // default passed to the read.
        d.getListView().getAdapter().getView(2, null, d.getListView()).performClick();
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(s.getResources().getStringArray(R.array.mode_array)[2].toLowerCase(), shown(s, R.id.modeView));
        assertEquals(2, Globals.getInstance().getSettingsAndParameters().getValueFromPref("CALCULATION MODE", 1));
    }

    @Test
    public void resetRestoresDefaultsAndTurnsTheLockOff() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Settings s = settings(tabs);
        // Changes the cycle, the period length and the lock, then answers Yes to reset: 28 and 4
        // return and the lock is off, so the next start skips the password.
        saveDays(s, R.id.setLengthOfCycle, "35");
        saveDays(s, R.id.lengthMenstr, "6");
        PasswordTest.lockWith(s, "abc");
        yes(s, R.id.rSettingsByDefault);
        assertEquals("28 days", shown(s, R.id.lengthCycle));
        assertEquals("4 days", shown(s, R.id.lengthMV));
        assertFalse(((CheckBox) s.findViewById(R.id.usePasswordCheck)).isChecked());
        assertEquals(CalendarTabActivity.class.getName(), PasswordTest.next(PasswordTest.launcher(tabs)));
    }

    @Test
    public void deletedHistoryStaysDeletedAfterRestart() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        markPeriod(5);
        // Saving writes the history to Room off the main thread, so the test waits until all four
        // marked days are stored before deleting.
        Globals.getInstance().saveGlobalState(tabs.get());
        AppHost.waitFor(() -> AppHost.roomDays().size() == 4);
        yes(settings(tabs), R.id.rDeleteAll);
        // The check runs without waiting, so deleting everything must have cleared Room by the
        // time the dialog is handled.
        assertTrue(AppHost.roomDays().isEmpty());
        // restart clears the in-memory maps and reads storage back, so an empty map proves the
        // deletion reached storage.
        AppHost.restart(tabs);
        assertTrue(Globals.getInstance().getWrapper().getGlobalMap().isEmpty());
        assertTrue(AppHost.roomDays().isEmpty());
    }

    @Test
    public void rowsOpenTheirScreensTheStoreAndShare() {
        Settings s = settings(AppHost.startTabs());
        // rows and screens pair by index: clicking each row must start the screen at the same
        // position.
        int[] rows = {R.id.rTheme, R.id.migratingThemeL, R.id.rWidget, R.id.rRecovery};
        Class<?>[] screens = {ThemeActivity.class, MigrateHistoryActivity.class, MyCalendarWidgetActivity.class,
                GoogleDriveHostActivity.class};
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        s.findViewById(R.id.rEstimate).performClick();
        // The rate row opens this package's store page through a market URI.
        assertEquals("market://details?id=" + s.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "a.messenger";
        sharer.activityInfo.name = "a.messenger.Share";
        // Registers one activity for a plain-text ACTION_SEND so the share row has a target; the
        // started intent carries share_message with "ooo" replaced by the store link.
        shadowOf(s.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        s.findViewById(R.id.rShare).performClick();
        String link = "http://play.google.com/store/apps/details?id=" + s.getPackageName();
        assertEquals(s.getString(R.string.share_message).replace("ooo", link),
                shadowOf(s).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
