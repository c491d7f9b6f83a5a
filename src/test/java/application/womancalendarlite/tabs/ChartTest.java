/*
 * Tests the Chart tab, where three toggle buttons draw weight, BMI or temperature for one month of
 * history, along with point labels, a month picker, pinch and drag limits, a reset button and a
 * help list. chartWithThreeDays edits days on the Calendar tab, saves the state and only then
 * opens Chart; points() reads back the one coloured series of the XYPlot. The Y ranges are checked
 * against the plot's calculated bounds, and the gestures are synthetic MotionEvents sent straight
 * to the plot.
 */
package application.womancalendarlite.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.host.AppHost;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /** A day of the current month as the day editor leaves it: set through the wrapper, in both of its maps. */
    static StateForDay editDay(int dayOfMonth) {
        // Keeps the current month and year, so the edited days fall in the month that the Chart
        // tab shows first.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
        // setDay stores the day through the wrapper; the returned entry is then changed in place,
        // so the setters called by the test land in the map.
        wrapper.setDay(c, null);
        return wrapper.getGlobalMap().get(wrapper.generateString(c));
    }

    /** Weights (and temperatures) on days 3, 10 and 20 of this month, a height on day 10; then the Chart tab. */
    static Activity chartWithThreeDays(ActivityController<CalendarTabActivity> tabs) {
        Activity calendar = AppHost.tab(tabs.get(), "Calendar");
        int[] days = {3, 10, 20};
        double[] kg = {60, 61.5, 59};
        for (int i = 0; i < 3; i++) {
            StateForDay day = editDay(days[i]);
            day.setWeight(kg[i]);
            day.setSetWeight(true);
            // Gives temperatures 36.6, 36.7 and 36.8 on days 3, 10 and 20.
            day.setTemperature(36.6 + i / 10.0);
            day.setSetTemperature(true);
        }
        // Only day 10 gets a height, so BMI has a single point.
        editDay(10).setHeight(170);
        editDay(10).setSetHeight(true);
        // Saved before the Chart tab is built, so the chart reads these days.
        Globals.getInstance().saveGlobalState(calendar);
        return AppHost.tab(tabs.get(), "Chart");
    }

    /** The one series drawn in colour (the others are transparent guides); its points as "x=y" pairs. */
    static String points(Activity chart) {
        XYPlot plot = chart.findViewById(R.id.mySimpleXYPlot);
        for (XYSeries s : plot.getSeriesSet()) {
            // A series drawn with a transparent line is a guide and is skipped; the first coloured
            // one is returned, and an empty string means it has no points.
            LineAndPointFormatter f = (LineAndPointFormatter) plot.getFormatter(s, LineAndPointRenderer.class);
            if (f.getLinePaint().getColor() == Color.TRANSPARENT) continue;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.size(); i++) sb.append(s.getX(i)).append('=').append(s.getY(i)).append(' ');
            return sb.toString().trim();
        }
        throw new AssertionError("no visible series");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    @Test
    public void togglesDrawWeightBmiAndTemperatureAtTheirDays() {
        Activity chart = chartWithThreeDays(AppHost.startTabs());
        ToggleButton tb0 = chart.findViewById(R.id.tb0);
        click(chart, R.id.tb0);
        // tb0 draws the weights, each at its day of the month.
        assertEquals("3=60.0 10=61.5 20=59.0", points(chart));
        // y range from the values: 59 * 0.8 .. 61.5 * 1.05, truncated
        XYPlot plot = chart.findViewById(R.id.mySimpleXYPlot);
        plot.calculateMinMaxVals();
        assertEquals(47, plot.getCalculatedMinY().intValue());
        assertEquals(64, plot.getCalculatedMaxY().intValue());

        // The toggles are exclusive: tb1 unchecks tb0 and draws BMI only at day 10, 61.5 / 1.70² =
        // 21.28, shown as 21.3.
        click(chart, R.id.tb1);
        assertFalse(tb0.isChecked());
        assertEquals("10=21.3", points(chart));

        click(chart, R.id.tb2);
        assertFalse(((ToggleButton) chart.findViewById(R.id.tb1)).isChecked());
        // The temperatures come from the same three days.
        assertEquals("3=36.6 10=36.7 20=36.8", points(chart));
        // A second click on tb2 leaves the coloured series empty.
        click(chart, R.id.tb2);
        assertEquals("", points(chart));
    }

    @Test
    public void aReturnToTheTabKeepsOnlyTheCurrentSeries() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Activity chart = chartWithThreeDays(tabs);
        click(chart, R.id.tb0);
        // Leaving the tab and coming back resumes the same activity, so chart still refers to the
        // views on screen.
        AppHost.tab(tabs.get(), "Info");
        AppHost.tab(tabs.get(), "Chart");
        click(chart, R.id.tb2);
        XYPlot plot = chart.findViewById(R.id.mySimpleXYPlot);
        // Three series remain after the switch, so the weight series from before the visit was
        // replaced rather than added to.
        assertEquals(3, plot.getSeriesSet().size());
        // the temperatures' range as on the first visit: 36.6 * 0.8 .. 36.8 * 1.05, truncated
        plot.calculateMinMaxVals();
        assertEquals(29, plot.getCalculatedMinY().intValue());
        assertEquals(38, plot.getCalculatedMaxY().intValue());
    }

    @Test
    public void signShowsAndHidesThePointLabels() {
        Activity chart = chartWithThreeDays(AppHost.startTabs());
        click(chart, R.id.tb0);
        XYPlot plot = chart.findViewById(R.id.mySimpleXYPlot);
        XYSeries shown = null;
        // Picks the weight series by its three points, then checks that each sign click gives or
        // takes away its point-label formatter.
        for (XYSeries s : plot.getSeriesSet()) if (s.size() == 3) shown = s;
        LineAndPointFormatter format = (LineAndPointFormatter) plot.getFormatter(shown, LineAndPointRenderer.class);
        assertNull(format.getPointLabelFormatter());
        click(chart, R.id.sign);
        assertNotNull(format.getPointLabelFormatter());
        click(chart, R.id.sign);
        assertNull(format.getPointLabelFormatter());
    }

    @Test
    public void dateButtonPicksAnotherMonth() {
        Activity chart = chartWithThreeDays(AppHost.startTabs());
        click(chart, R.id.tb0);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // The next month has no marked days, so the series is empty. The button shows the month
        // name from the string resource "m" plus the zero-based month index, then the year.
        pickMonth(chart, next);
        assertEquals(chart.getString(chart.getResources().getIdentifier("m" + next.get(Calendar.MONTH), "string",
                chart.getPackageName())) + " " + next.get(Calendar.YEAR), ((Button) chart.findViewById(R.id.dateButton)).getText());
        assertEquals("", points(chart));
        // Going back to the current month brings the weights back.
        pickMonth(chart, Calendar.getInstance());
        assertEquals("3=60.0 10=61.5 20=59.0", points(chart));
    }

    static void pickMonth(Activity chart, Calendar month) {
        click(chart, R.id.dateButton);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day 1 is valid in every month; the positive button applies the picked date.
        picker.updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void pinchAndDragStayInsideTheMonthAndResetShowsItAll() {
        Activity chart = chartWithThreeDays(AppHost.startTabs());
        click(chart, R.id.tb0);
        XYPlot plot = chart.findViewById(R.id.mySimpleXYPlot);
        // The month's last day; the full domain runs from 1 to it.
        int last = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // two fingers 40 px apart spread to 120 px: a third of the span, around its middle
        touch(plot, MotionEvent.ACTION_DOWN, 100);
        // The pointer index in the action's upper bits makes this the second finger going down, at
        // 140 px beside the first at 100 px.
        touch(plot, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 140);
        touch(plot, MotionEvent.ACTION_MOVE, 60, 180);
        touch(plot, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 180);
        touch(plot, MotionEvent.ACTION_UP, 60);
        // Spreading from 40 px to 120 px zooms by 3. In a 30-day month the span is 29 / 3 ≈ 9.67
        // days around 15.5, so about 10.67 to 20.33.
        float span = (last - 1) / 3f;
        assertDomain(plot, (1 + last) / 2f - span / 2, (1 + last) / 2f + span / 2);
        // a long drag to the left stops at the month's last day, one to the right at its first
        touch(plot, MotionEvent.ACTION_DOWN, 300);
        // A 5300 px drag to the left would pass the month's end, so the domain stops at last −
        // span to last; the drag back to the right stops at 1 to 1 + span.
        touch(plot, MotionEvent.ACTION_MOVE, -5000);
        assertDomain(plot, last - span, last);
        touch(plot, MotionEvent.ACTION_MOVE, 5000);
        touch(plot, MotionEvent.ACTION_UP, 5000);
        assertDomain(plot, 1, 1 + span);

        // Reset shows the whole month again.
        click(chart, R.id.resetButton);
        assertDomain(plot, 1, last);
    }

    static void touch(XYPlot plot, int action, float... xs) {
        // Each finger's pointer id equals its index, and y stays at 200, so only x changes between
        // events.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now. The two 1s are the x and y precision;
        // meta state, buttons, device, edge flags, source and flags are 0.
        plot.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void assertDomain(XYPlot plot, float min, float max) {
        // Recomputes the bounds before reading them; the 0.01 tolerance absorbs float rounding in
        // the span.
        plot.calculateMinMaxVals();
        assertEquals(min, plot.getCalculatedMinX().floatValue(), 0.01);
        assertEquals(max, plot.getCalculatedMaxX().floatValue(), 0.01);
    }

    @Test
    public void questionShowsTheChartHelp() {
        // The help needs no data, so the tab is opened straight after the start.
        Activity chart = AppHost.tab(AppHost.startTabs().get(), "Chart");
        click(chart, R.id.question);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertHelp(help, chart.getResources().getStringArray(R.array.chart_help_array));
    }

    /** The dialog lists the help texts, each row showing its text. */
    static void assertHelp(AlertDialog help, String[] texts) {
        // The row count must equal the number of texts, and each row's R.id.title must show its
        // text in order.
        ListAdapter rows = help.getListView().getAdapter();
        assertEquals(texts.length, rows.getCount());
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], ((TextView) rows.getView(i, null, help.getListView()).findViewById(R.id.title)).getText());
    }
}
