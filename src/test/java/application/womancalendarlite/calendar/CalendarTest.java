/*
 * Drives the calendar tab through Robolectric the way a user would, using the CalendarUi helpers
 * to page to a day's cell, tap, double-tap, long-press and pick dialog rows. It then checks the
 * month title, the icon resource on each cell and the menstruation rows read back from Room. Tests
 * that change data poll Room with AppHost.waitFor instead of reading it once, and some restart the
 * tab screen to show the marks are reloaded. One test swaps the JVM's default time zone and
 * restores it in a finally block.
 */
package application.womancalendarlite.calendar;

import static application.womancalendarlite.calendar.CalendarUi.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.other.FastButton;
import application.womancalendarlite.android.activities.app.CalendarActivity;
import application.womancalendarlite.android.activities.app.DayParametersSelection;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.dao.repository.room.Day;
import application.womancalendarlite.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the calendar tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @After
    public void stopKoin() {
        // Stops Koin's global context after each test, so the next test's app start finds none
        // running.
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    private static String title(Calendar month) {
        // Locale.US keeps English month names on any machine; a Calendar in February 2020 gives
        // "February 2020", the text the Month view is compared with.
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime());
    }

    /** The days in Room that carry a menstruation mark. */
    private static Set<Integer> marked() {
        Set<Integer> dates = new HashSet<>();
        // A menstruation value of -1 means no mark; the set drops duplicate rows for one date, so
        // its size counts distinct marked dates.
        for (Day row : AppHost.roomDays()) if (row.getMenstruation() != -1) dates.add(row.getDate());
        return dates;
    }

    private static void assertMarked(CalendarActivity cal, Calendar first, int count) {
        // Checks count consecutive days, e.g. count 4 covers first through first plus 3; plus
        // works on a clone, so first is never moved.
        for (int i = 0; i < count; i++) assertEquals("menstr_mark", icon(cell(cal, plus(first, i))));
    }

    @Test
    public void monthTitleFollowsButtonsFlingHomeAndPicker_helpListed() {
        CalendarActivity cal = calendar(AppHost.startTabs());
        TextView title = cal.findViewById(R.id.Month);
        Calendar month = Calendar.getInstance();
        // The title opens on the current month.
        assertEquals(title(month), title.getText().toString());
        cal.findViewById(R.id.next_button).performClick();
        month.add(Calendar.MONTH, 1);
        assertEquals(title(month), title.getText().toString());
        cal.findViewById(R.id.prev_button).performClick();
        cal.findViewById(R.id.prev_button).performClick();
        // One next and two prevs land one month before today, so the expected month is moved by
        // the same net steps.
        month.add(Calendar.MONTH, -2);
        assertEquals(title(month), title.getText().toString());
        cal.findViewById(R.id.home).performClick();
        month = Calendar.getInstance();
        assertEquals(title(month), title.getText().toString());

        // The swipe goes to the grid holding today's cell; a right-to-left fling must advance one
        // month, as next does.
        fling((View) cell(cal, month).getParent());
        month.add(Calendar.MONTH, 1);
        assertEquals(title(month), title.getText().toString());

        title.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 1 is February; settle lets the posted month change
        // run before the title is read.
        picker.updateDate(2020, 1, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("February 2020", title.getText().toString());

        cal.findViewById(R.id.question).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // The help dialog must list one row per entry of help_array.
        assertEquals(cal.getResources().getStringArray(R.array.help_array).length, help.getListView().getAdapter().getCount());
    }

    @Test
    public void doubleTapMarksFourDaysAndPrognosis_keptAfterRestart() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        CalendarActivity cal = calendar(tabs);
        Calendar first = fromToday(-5);
        // Row 0 of the quick dialog marks four days from the tapped one and sets a prognosis 28
        // days on; with first at today minus 5 the marks run to today minus 2 and the prognosis
        // falls on today plus 23.
        quickRow(doubleTap(cell(cal, first)), 0);
        assertMarked(cal, first, 4);
        assertEquals("progn_menstruation", icon(cell(cal, plus(first, 28))));
        AppHost.waitFor(() -> marked().size() == 4);

        // After the restart the marks and prognosis must come back from storage, not from the old
        // activity.
        tabs = AppHost.restart(tabs);
        cal = calendar(tabs);
        assertMarked(cal, first, 4);
        assertEquals("progn_menstruation", icon(cell(cal, plus(first, 28))));
    }

    @Test
    public void doubleTapOnFutureDayToastsImp1() {
        CalendarActivity cal = calendar(AppHost.startTabs());
        // doubleTap returns null when no new alert dialog appeared; a day five days ahead gets the
        // imp1 toast instead of the quick dialog.
        assertNull(doubleTap(cell(cal, fromToday(5))));
        assertEquals(cal.getString(R.string.imp1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onMarkedDaySecondRowClearsThatDay_firstRowTheWholeRun() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        CalendarActivity cal = calendar(tabs);
        Calendar first = fromToday(-5);
        quickRow(doubleTap(cell(cal, first)), 0);
        AppHost.waitFor(() -> marked().size() == 4);
        // Row 1 on the run's last day, first plus 3, clears only that day and leaves three marks.
        quickRow(doubleTap(cell(cal, plus(first, 3))), 1);
        assertMarked(cal, first, 3);
        assertNull(icon(cell(cal, plus(first, 3))));
        AppHost.waitFor(() -> marked().size() == 3);

        // Row 0 on a middle day of the run clears the whole remaining run, so Room ends empty.
        quickRow(doubleTap(cell(cal, plus(first, 1))), 0);
        for (int i = 0; i < 3; i++) assertNull(icon(cell(cal, plus(first, i))));
        AppHost.waitFor(() -> marked().isEmpty());
    }

    @Test
    public void buyButtonMarksToday() {
        CalendarActivity cal = calendar(AppHost.startTabs());
        cal.findViewById(R.id.buy).performClick();
        // The buy button opens the quick dialog for today; its row 1 marks just today, so Room
        // holds one marked date.
        quickRow(ShadowAlertDialog.getLatestAlertDialog(), 1);
        assertEquals("menstr_mark", icon(cell(cal, fromToday(0))));
        AppHost.waitFor(() -> marked().size() == 1);
    }

    @Test
    public void longPressOpensDayEditorForThatDate() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Calendar day = fromToday(0);
        // Moving to the first of the current month keeps the day in the month already shown, so
        // cell does not page.
        day.set(Calendar.DAY_OF_MONTH, 1);
        ActivityController<DayParametersSelection> editor = longPress(tabs, cell(calendar(tabs), day));
        assertEquals(DateFormat.format("dd/MM/yyyy", day).toString(),
                ((TextView) editor.get().findViewById(R.id.date)).getText().toString());
        leave(tabs, editor);
        // After the editor closes, the calendar must still show the month of the edited day.
        assertEquals(title(day), ((TextView) calendar(tabs).findViewById(R.id.Month)).getText().toString());
    }

    @Test
    public void pickedDayKeepsTheGridOnItsWeekdays() {
        CalendarActivity cal = calendar(AppHost.startTabs());
        cal.findViewById(R.id.Month).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 1, 10);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        // The picked date is the 10th, yet the grid must place the 1st in the slot of its own
        // weekday.
        assertEquals("1", cal.getAdapter().days[6]); // 1 February 2020 was a Saturday
    }

    /** A period start stored before the calendar opens is kept, and its days up to today are marked and saved. */
    @Test
    public void storedPeriodStartMarksItsDaysWhenTheCalendarOpens() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Calendar start = fromToday(-2);
        // generateString makes the key the app stores; it is written under STARTKEY before the
        // restart so the calendar reads it while opening.
        String key = calendar(tabs).generateString(start);
        Globals.getInstance().getSharedPreferences().edit().putString("STARTKEY", key).commit();
        AppHost.restart(tabs);
        assertEquals(key, Globals.getInstance().getSharedPreferences().getString("STARTKEY", "-1"));
        // A start at today minus 2 covers three days through today, and the start's own key parsed
        // as an int must be among Room's dates.
        AppHost.waitFor(() -> marked().size() == 3 && marked().contains(Integer.parseInt(key)));
    }

    /** A period started on the last day before a clock change to summer time still runs until today. */
    @Test
    public void periodStartedBeforeSummerTimeListsToday() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone zone = TimeZone.getTimeZone("America/New_York");
            // New York is tried first and Sydney, whose summer falls in the other half of the
            // year, otherwise, so today normally lies in the chosen zone's summer time.
            if (!zone.inDaylightTime(new java.util.Date())) zone = TimeZone.getTimeZone("Australia/Sydney");
            TimeZone.setDefault(zone);
            CalendarActivity cal = calendar(AppHost.startTabs());
            FastButton button = new FastButton(cal);
            Calendar start = fromToday(0);
            while (zone.inDaylightTime(start.getTime())) start.add(Calendar.DAY_OF_MONTH, -1);
            // The loop above stepped back to the last day before summer time began, and that day
            // is stored as the start; the run crosses a 23-hour day.
            Globals.getInstance().getSharedPreferences().edit().putString("STARTKEY", cal.generateString(start)).commit();
            button.getListOfDays();
            // Today's key must still be in the list built from that start.
            assertTrue(button.ifListContains(cal.generateString(fromToday(0))));
        } finally {
            // Restores the default zone so later tests in the same JVM run in it.
            TimeZone.setDefault(saved);
        }
    }
}
