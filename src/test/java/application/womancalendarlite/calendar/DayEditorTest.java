/*
 * Opens the day editor by a long press on a calendar cell, fills its parameter dialogs through
 * small helpers, and checks the editor's summary list, the Room row written after leaving, and
 * which inputs are refused. Each helper presses a field and then reads the latest alert dialog, so
 * one dialog must be finished before the next opens. In these dialogs the negative button stores
 * the values. Leaving goes through CalendarUi.leave so the result reaches the calendar, and Room
 * is then polled with AppHost.waitFor.
 */
package application.womancalendarlite.calendar;

import static application.womancalendarlite.calendar.CalendarUi.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import application.WomanCalendarLite.R;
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

/** Issue 5: the day editor, opened by a long press in the calendar tab. */
@RunWith(RobolectricTestRunner.class)
public class DayEditorTest {
    @After
    public void stopKoin() {
        // Stops Koin's global context after each test, so the next test's app start finds none
        // running.
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /** Touches one of the editor's parameter fields (it opens its dialog on release). */
    private static AlertDialog open(DayParametersSelection editor, int field) {
        // press sends both down and up, because the field opens its dialog on release.
        press(editor.findViewById(field));
        settle(100);
        // If the field opened nothing, this is the dialog that was latest before, which the
        // future-day test compares against.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // settle runs what the click posted before the test goes on.
        settle(100);
    }

    private static void save(AlertDialog dialog) {
        // The negative button is the one that stores the dialog's values.
        button(dialog, AlertDialog.BUTTON_NEGATIVE);
    }

    private static void type(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private static void temperatureCelsius(DayParametersSelection editor, String text) {
        // The temperature dialog also uses weight_field for its input; radio_celsius picks the
        // unit before the text is typed.
        AlertDialog dialog = open(editor, R.id.temperature);
        dialog.findViewById(R.id.radio_celsius).performClick();
        type(dialog, R.id.weight_field, text);
        save(dialog);
    }

    private static void note(DayParametersSelection editor, String text, int button) {
        editor.findViewById(R.id.note).performClick();
        settle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text leaves the note field as it is, for a delete press; the tests pass the
        // negative button to save and the neutral one to delete.
        if (text != null) type(dialog, R.id.note_field, text);
        button(dialog, button);
    }

    private static String date(Calendar day) {
        // Matches the pattern of the editor's date title, e.g. 3 February 2020 gives "03/02/2020".
        return DateFormat.format("dd/MM/yyyy", day).toString();
    }

    private static void flow(DayParametersSelection editor, int row) {
        AlertDialog dialog = open(editor, R.id.flow);
        // The row index is the flow value stored, e.g. row 1 is read back from Room as
        // menstruation 1.
        dialog.getListView().getChildAt(row).performClick();
        save(dialog);
    }

    @Test
    public void everyParameterComesBackAfterLeavingAndAfterRestart() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Calendar day = fromToday(-5);
        ActivityController<DayParametersSelection> editor = longPress(tabs, cell(calendar(tabs), day));
        DayParametersSelection e = editor.get();
        flow(e, 2);
        AlertDialog dialog = open(e, R.id.mood);
        ListView moods = dialog.findViewById(R.id.lv);
        // Two moods are checked before saving.
        moods.getChildAt(0).performClick();
        moods.getChildAt(1).performClick();
        save(dialog);
        dialog = open(e, R.id.sympthomes);
        ((RatingBar) dialog.getListView().getChildAt(0).findViewById(R.id.ratingbar)).setRating(3);
        save(dialog);
        temperatureCelsius(e, "36.6");
        dialog = open(e, R.id.weight);
        dialog.findViewById(R.id.radio_celsius).performClick();
        type(dialog, R.id.weight_field, "60");
        // Pressing bmi1 opens the height part of the dialog.
        press(dialog.findViewById(R.id.bmi1));
        dialog.findViewById(R.id.radio_cm).performClick();
        type(dialog, R.id.height_field, "170");
        // 60 kg over 1.70 m squared is 60 / 2.89, about 20.76, shown as 20.8.
        assertEquals("20.8", ((TextView) dialog.findViewById(R.id.bmi3)).getText().toString());
        save(dialog);
        note(e, "cramps at night", AlertDialog.BUTTON_NEGATIVE);
        List<String> shown = summary(e);
        // Entry 2 of menstruation_array is the name of the flow row 2 picked above.
        assertTrue(shown.containsAll(Arrays.asList(e.getResources().getStringArray(R.array.menstruation_array)[2],
                "36.6 °C", "60.0kg", "Normal weight (20.8)", "cramps at night")));
        leave(tabs, editor);

        // The note is the last field saved, so waiting for it means the row is in Room.
        AppHost.waitFor(() -> room(day) != null && room(day).getNote().equals("cramps at night"));
        // The height is stored even though only BMI is shown.
        assertEquals(170, room(day).getHeight(), 0.001);
        CalendarActivity cal = calendar(tabs);
        View cell = cell(cal, day);
        // A day with parameters shows date_icon on its cell.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.date_icon).getVisibility());
        tap(cell);
        // Tapping the cell selects it, and the calendar's gallery must list the same summary as
        // the editor.
        assertEquals(shown, summary(cal));

        tabs = AppHost.restart(tabs);
        editor = longPress(tabs, cell(calendar(tabs), day));
        // After a restart the editor rebuilds the same summary from storage.
        assertEquals(shown, summary(editor.get()));
    }

    @Test
    public void valuesNotAboveZeroAreRefused_bmiWithoutHeightUnknown() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Calendar day = fromToday(-5);
        ActivityController<DayParametersSelection> editor = longPress(tabs, cell(calendar(tabs), day));
        DayParametersSelection e = editor.get();
        flow(e, 1);
        temperatureCelsius(e, "abc");
        // "abc" is not a number above zero, so the message1 toast appears.
        assertEquals(e.getString(R.string.message1), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check cannot pass on this one.
        ShadowToast.reset();
        AlertDialog dialog = open(e, R.id.weight);
        dialog.findViewById(R.id.radio_celsius).performClick();
        type(dialog, R.id.weight_field, "0");
        save(dialog);
        // A weight of 0 is refused with the same toast.
        assertEquals(e.getString(R.string.message1), ShadowToast.getTextOfLatestToast());
        dialog = open(e, R.id.weight);
        type(dialog, R.id.weight_field, "60");
        press(dialog.findViewById(R.id.bmi1));
        // With no height entered, BMI shows unknownV.
        assertEquals(e.getString(R.string.unknownV), ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        // Closing with the positive button must leave the weight unsaved, as isSetWeight shows
        // below.
        button(dialog, AlertDialog.BUTTON_POSITIVE);
        leave(tabs, editor);

        AppHost.waitFor(() -> room(day) != null);
        Day row = room(day);
        // Flow row 1 alone reached Room; neither refused value did.
        assertEquals(1, row.getMenstruation());
        assertFalse(row.isSetTemperature());
        assertFalse(row.isSetWeight());
    }

    @Test
    public void heightFieldTouchedInInchesLeavesNoBmi() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        DayParametersSelection e = longPress(tabs, cell(calendar(tabs), fromToday(-5))).get();
        AlertDialog dialog = open(e, R.id.weight);
        dialog.findViewById(R.id.radio_celsius).performClick();
        type(dialog, R.id.weight_field, "60");
        press(dialog.findViewById(R.id.bmi1));
        // Switching to inches and touching the empty height field must leave no BMI line.
        dialog.findViewById(R.id.radio_in).performClick();
        press(dialog.findViewById(R.id.height_field));
        save(dialog);
        // Only the weight header and its value appear in the summary.
        assertEquals(Arrays.asList(e.getString(R.string.weight), "60.0kg"), summary(e));
    }

    @Test
    public void deleteOnNoteClearsOnlyTheNote_deleteParametersTheDay() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Calendar day = fromToday(-5);
        ActivityController<DayParametersSelection> editor = longPress(tabs, cell(calendar(tabs), day));
        DayParametersSelection e = editor.get();
        flow(e, 1);
        // The flow saved first creates the day's row, so the note then edits an existing row.
        AppHost.waitFor(() -> room(day) != null);
        note(e, "to be deleted", AlertDialog.BUTTON_NEGATIVE);
        AppHost.waitFor(() -> room(day) != null && room(day).getNoteSet());
        // The neutral button deletes only the note; the flow value stays 1.
        note(e, null, AlertDialog.BUTTON_NEUTRAL);
        AppHost.waitFor(() -> room(day) != null && !room(day).getNoteSet());
        assertEquals(1, room(day).getMenstruation());

        e.findViewById(R.id.deleteParameters).performClick();
        // Confirming with the negative button deletes the whole day, toasts deleted and removes
        // the Room row.
        button(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(e.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> room(day) == null);
    }

    @Test
    public void futureDaysAreBlocked_prevNextHomeAndTitleChangeTheDay() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Calendar day = fromToday(0);
        DayParametersSelection e = longPress(tabs, cell(calendar(tabs), day)).get();
        TextView title = e.findViewById(R.id.date);
        assertTrue(e.findViewById(R.id.flow).isEnabled());
        // Tomorrow is a future day, so the parameter fields become disabled.
        e.findViewById(R.id.next_button).performClick();
        assertEquals(date(fromToday(1)), title.getText().toString());
        assertFalse(e.findViewById(R.id.flow).isEnabled());
        assertFalse(e.findViewById(R.id.temperature).isEnabled());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A disabled field opens no dialog, so the latest dialog is the same object as before.
        assertSame(before, open(e, R.id.flow));

        e.findViewById(R.id.prev_button).performClick();
        e.findViewById(R.id.prev_button).performClick();
        // Two prevs from tomorrow reach yesterday, where fields are enabled again.
        assertEquals(date(fromToday(-1)), title.getText().toString());
        assertTrue(e.findViewById(R.id.flow).isEnabled());
        press(e.findViewById(R.id.home));
        assertEquals(date(day), title.getText().toString());

        title.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 1, 3);
        button(picker, DatePickerDialog.BUTTON_POSITIVE);
        // Picker month 1 is February, so the title reads 03/02/2020, a past day with fields
        // enabled.
        assertEquals("03/02/2020", title.getText().toString());
        assertTrue(e.findViewById(R.id.flow).isEnabled());
    }
}
