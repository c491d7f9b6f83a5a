package application.womancalendarlite.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.model.Model2;
import application.womancalendarlite.android.activities.app.CalendarActivity;
import application.womancalendarlite.android.activities.app.DayParametersSelection;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.dao.repository.room.Day;
import application.womancalendarlite.host.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user's hands on the calendar tab and the day editor: taps, long presses, dialogs. */
final class CalendarUi {
    /**
     * The intent of the last long press. leave() returns the editor's result against this same
     * request.
     */
    private static Intent editorRequest;

    private CalendarUi() {
    }

    static CalendarActivity calendar(ActivityController<CalendarTabActivity> tabs) {
        return AppHost.tab(tabs.get(), "Calendar");
    }

    static Calendar plus(Calendar day, int days) {
        // Cloned so the caller's Calendar is never changed.
        Calendar other = (Calendar) day.clone();
        other.add(Calendar.DAY_OF_MONTH, days);
        return other;
    }

    static Calendar fromToday(int days) {
        return plus(Calendar.getInstance(), days);
    }

    static void settle(int millis) {
        // Advances the main looper's clock and runs every message due within that time, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Leafs with prev/next to the day's month and returns the day's cell. */
    static View cell(CalendarActivity cal, Calendar day) {
        // Date.getMonth is 0-based like Calendar.MONTH, and getYear counts from 1900. The loop
        // clicks toward the day's month until both match.
        for (Date shown = cal.getAdapter().getSelectedDate(); shown.getMonth() != day.get(Calendar.MONTH)
                || shown.getYear() + 1900 != day.get(Calendar.YEAR); shown = cal.getAdapter().getSelectedDate()) {
            cal.findViewById(shown.before(day.getTime()) ? R.id.next_button : R.id.prev_button).performClick();
            settle(100);
        }
        settle(100);
        GridView grid = (GridView) ((ViewFlipper) cal.findViewById(R.id.flipper)).getCurrentView();
        // Child i shows adapter position i. Only month and day are compared: leading and trailing
        // days of neighbouring months differ in month, and the year is already matched above.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Date date = cal.getAdapter().getDate(i);
            if (date.getMonth() == day.get(Calendar.MONTH) && date.getDate() == day.get(Calendar.DAY_OF_MONTH)) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell");
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger put on the view and lifted again. */
    static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        AppHost.idle();
    }

    /** A quick swipe from right to left, 10 ms between events. */
    static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        // 240 px leftward in 20 ms, 12 px per ms, fast enough to count as a fling rather than a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 40, 100, 0));
        settle(100);
    }

    private static void press(View cell, int action) {
        // Sent to the grid, not the cell, in the grid's coordinates. The point is 5 px inside the
        // cell's top-left corner, so the grid's gesture handling picks this cell.
        touch((View) cell.getParent(), action, cell.getLeft() + 5, cell.getTop() + 5);
    }

    static void tap(View cell) {
        press(cell, MotionEvent.ACTION_DOWN);
        press(cell, MotionEvent.ACTION_UP);
        // 500 ms is longer than the double-tap timeout, so the next tap starts a fresh gesture.
        settle(500);
    }

    /** Selects the day with a tap, then taps it twice; returns the dialog shown then, if any. */
    static AlertDialog doubleTap(View cell) {
        // The first tap only selects the day. The next two follow within 100 ms and form the
        // double tap. The latest dialog is compared before and after, so null means none opened.
        tap(cell);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        press(cell, MotionEvent.ACTION_DOWN);
        press(cell, MotionEvent.ACTION_UP);
        settle(100);
        tap(cell);
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        return after == before ? null : after;
    }

    /** Picks a row of the quick dialog and waits until the dialog closes itself. */
    static void quickRow(AlertDialog dialog, int row) {
        // Lets the dialog lay out its rows first; before that getChildAt(row) returns null.
        settle(100);
        ((ListView) dialog.findViewById(R.id.listView)).getChildAt(row).performClick();
        AppHost.waitFor(() -> !dialog.isShowing());
        settle(100);
    }

    static String icon(View cell) {
        ImageView image = cell.findViewById(R.id.item_image);
        if (image.getVisibility() != View.VISIBLE) return null;
        // Names the resource the drawable was created from, such as menstr_mark.
        return cell.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /** Long press on the cell; the tab screen pauses and the day editor it asked for starts. */
    static ActivityController<DayParametersSelection> longPress(ActivityController<CalendarTabActivity> tabs, View cell) {
        press(cell, MotionEvent.ACTION_DOWN);
        // Held past the long-press timeout before the finger lifts.
        settle(1000);
        press(cell, MotionEvent.ACTION_UP);
        settle(100);
        editorRequest = shadowOf(calendar(tabs)).getNextStartedActivityForResult().intent;
        // Robolectric does not start the editor, so the test builds it and pauses the tab screen
        // as another activity in front would.
        tabs.pause();
        return Robolectric.buildActivity(DayParametersSelection.class, editorRequest).setup();
    }

    /** Back on the day editor: it finishes, its result goes to the calendar, the tab screen resumes. */
    static void leave(ActivityController<CalendarTabActivity> tabs, ActivityController<DayParametersSelection> editor) {
        // The order matches the platform: the editor finishes and is destroyed, then the calendar
        // receives the result, then the tab screen resumes. Services started while handling the
        // result are run last.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        shadowOf(calendar(tabs)).receiveResult(editorRequest, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        tabs.resume();
        AppHost.idle();
        AppHost.runStartedServices();
        settle(100);
    }

    /** Touches the screen's gallery and returns the texts of the summary list it opens. */
    static List<String> summary(Activity screen) {
        press(screen.findViewById(R.id.gallery1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = ((ListView) dialog.findViewById(R.id.multiList)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) texts.add(((Model2) items.getItem(i)).getName());
        dialog.dismiss();
        return texts;
    }

    /** The day's row in Room (the last one, as the app reads it), or null. */
    static Day room(Calendar day) {
        int m = day.get(Calendar.MONTH);
        // The key is the year, the 0-based month padded to two digits, then the unpadded day.
        // Month index 1 and day 9 give the year followed by 019.
        String key = "" + day.get(Calendar.YEAR) + (m < 10 ? "0" : "") + m + day.get(Calendar.DAY_OF_MONTH);
        Day found = null;
        // Keeps the last matching row, not the first.
        for (Day row : AppHost.roomDays()) if (String.valueOf(row.getDate()).equals(key)) found = row;
        return found;
    }
}
