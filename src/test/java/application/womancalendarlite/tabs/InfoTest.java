/*
 * Robolectric tests of the Info tab. A shared helper saves a flow mark on the day five days ago,
 * through the app's global state on the Calendar tab, then switches to Info; the tests check the
 * cycle dates and the clock drawn from that history. daysAfterStart builds expected dates relative
 * to that marked day, and face and holds read pixels from the clock images. Without history, the
 * date views must stay hidden.
 */
package application.womancalendarlite.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.graphics.AnalysisForClock;
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode makes drawing produce real pixels, which the bitmap comparisons in holds
 * and sameAs depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest {
    /**
     * The twelve label and value views that must be GONE without history and VISIBLE once a cycle
     * start exists.
     */
    static final int[] DATES = {R.id.lengthC, R.id.dateNO, R.id.fertilePhase, R.id.fertilePhase2, R.id.menstruationDate,
            R.id.daysLeft, R.id.lengthCV, R.id.dateNOV, R.id.fertilePhaseV, R.id.fertilePhase2V, R.id.menstruationDateV, R.id.daysLeftV};

    @After
    public void stopKoin() {
        // Clears Koin's global context after each test, so the next test's app start can set up
        // its own.
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /** Marks this flow (3: the calendar's quick mark) on the day five days ago, saved; then the Info tab. */
    static Activity infoAfterMenstruationFiveDaysAgo(ActivityController<CalendarTabActivity> tabs, int flow) {
        // The Calendar activity is used as the context for saveGlobalState below.
        Activity calendar = AppHost.tab(tabs.get(), "Calendar");
        Calendar start = Calendar.getInstance();
        // This date is day 0 for daysAfterStart, which subtracts 5 from its offset.
        start.add(Calendar.DATE, -5);
        GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
        // setDay creates the entry for the date, and the next line finds it by its generated key
        // to set the flow value.
        wrapper.setDay(start, null);
        wrapper.getGlobalMap().get(wrapper.generateString(start)).setMenstruation(flow);
        Globals.getInstance().saveGlobalState(calendar);
        // Blocks until the save has reached the Room store as exactly one day, so Info reads
        // persisted history rather than a partial write.
        AppHost.waitFor(() -> AppHost.roomDays().size() == 1);
        return AppHost.tab(tabs.get(), "Info");
    }

    static String text(Activity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    static String daysAfterStart(int days) {
        Calendar c = Calendar.getInstance();
        // For example, days 28 gives today plus 23 days, the date 28 days after the marked day.
        c.add(Calendar.DATE, days - 5);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void withoutHistoryTheDatesAreHidden() {
        Activity info = AppHost.tab(AppHost.startTabs().get(), "Info");
        for (int id : DATES) assertEquals(View.GONE, info.findViewById(id).getVisibility());
    }

    @Test
    public void menstruationFiveDaysAgoGivesTheCycleDatesAndTheClock() throws Exception {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        // Info is created before the mark exists, so the values below come from showing the tab
        // again afterwards.
        AppHost.tab(tabs.get(), "Info");
        Activity info = infoAfterMenstruationFiveDaysAgo(tabs, 3);
        for (int id : DATES) assertEquals(View.VISIBLE, info.findViewById(id).getVisibility());
        assertEquals("28 days", text(info, R.id.lengthCV));
        assertEquals(daysAfterStart(28), text(info, R.id.menstruationDateV));
        assertEquals("22 days", text(info, R.id.daysLeftV));
        // fertile days are 3, the ovulation day 4, other days -1 in the clock's list from the cycle start
        ArrayList<Integer> days = new AnalysisForClock().getListOfDays();
        // The fertile phase starts at the first 3 in the clock list. Its end is one before the
        // first -1 after that. If fertile is 10 and the -1 is 6 places into the sublist, the end
        // is index 15.
        int fertile = days.indexOf(3);
        assertEquals(daysAfterStart(days.indexOf(4)), text(info, R.id.dateNOV));
        assertEquals(daysAfterStart(fertile), text(info, R.id.fertilePhaseV));
        assertEquals(daysAfterStart(fertile + days.subList(fertile, 28).indexOf(-1) - 1), text(info, R.id.fertilePhase2V));

        // the default widget settings: big face, border shown, opaque; the clock carries the cycle's marks
        assertEquals(View.GONE, info.findViewById(R.id.t1).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.border).getVisibility());
        // The clock image's bitmap, which is checked for the colours of the ovulation and flow
        // marks.
        Bitmap clock = face(info, R.id.imageViewClock);
        assertTrue(holds(clock, R.drawable.ovulation_clock));
        assertTrue(holds(clock, R.drawable.blob_clock3));
        View root = info.getWindow().getDecorView();
        // Renders the whole window into a PNG under target, so the screen can be inspected by eye.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/info-clock.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the history stays in the app when the tab is left and shown again
        AppHost.tab(tabs.get(), "Settings");
        info = AppHost.tab(tabs.get(), "Info");
        assertEquals("22 days", text(info, R.id.daysLeftV));
        assertEquals(1, Globals.getInstance().getWrapper().getGlobalMap().size());
    }

    @Test
    public void aSavedFlowKeepsItsClockMarkAfterARestart() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        infoAfterMenstruationFiveDaysAgo(tabs, 1);
        // Flow 1 puts a 0 at index 0, the marked day, in the clock list; the same value after
        // restart shows it was reloaded from storage.
        assertEquals(0, (int) new AnalysisForClock().getListOfDays().get(0));
        AppHost.restart(tabs);
        assertEquals(0, (int) new AnalysisForClock().getListOfDays().get(0));
    }

    static Bitmap face(Activity info, int id) {
        return ((BitmapDrawable) ((ImageView) info.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Whether the clock shows the colour at the middle of this mark's image. */
    static boolean holds(Bitmap clock, int mark) {
        // Only the centre pixel of the mark image is taken as its colour.
        Bitmap image = BitmapFactory.decodeResource(Globals.getInstance().getResources(), mark);
        int colour = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        int[] pixels = new int[clock.getWidth() * clock.getHeight()];
        clock.getPixels(pixels, 0, clock.getWidth(), 0, 0, clock.getWidth(), clock.getHeight());
        // Needs one exact ARGB match anywhere in the clock; a blended or scaled colour would not
        // count.
        for (int p : pixels) if (p == colour) return true;
        return false;
    }

    @Test
    public void faceBorderAndTransparencyFollowTheWidgetSettings() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Activity calendar = AppHost.tab(tabs.get(), "Calendar");
        // Preferences are written before the Info tab is built, so it reads them when it is
        // created.
        MyCalendarWidgetActivity.saveBorderPositionToPref(calendar, 3);
        MyCalendarWidgetActivity.saveAlphaToPref(calendar, 100);
        MyCalendarWidgetActivity.saveClockFaceToPref(calendar, 2);
        Activity info = infoAfterMenstruationFiveDaysAgo(tabs, 3);
        // border positions from 2 on: the small face with its four hour labels
        assertEquals(View.VISIBLE, info.findViewById(R.id.t1).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.border).getVisibility());
        assertEquals(100, ((ImageView) info.findViewById(R.id.imageViewClock)).getImageAlpha());
        assertEquals(100, ((ImageView) info.findViewById(R.id.border)).getImageAlpha());
        assertTrue(holds(face(info, R.id.imageViewClock), R.drawable.clock_face3));
        // sameAs needs an exact pixel match, so the border must be the unscaled clock_border3
        // image.
        assertTrue(face(info, R.id.border).sameAs(BitmapFactory.decodeResource(info.getResources(), R.drawable.clock_border3)));
    }

    @Test
    public void questionShowsTheInfoHelp() {
        Activity info = AppHost.tab(AppHost.startTabs().get(), "Info");
        // Tapping the question view should open an alert dialog listing the info help strings.
        ChartTest.click(info, R.id.question);
        ChartTest.assertHelp(ShadowAlertDialog.getLatestAlertDialog(), info.getResources().getStringArray(R.array.info_help_array));
    }
}
