/*
 * Tests the clock home-screen widget: drawing the arrow on today's cycle day, applying the
 * transparency, border and face settings, and starting PassActivity on a click. Drawing is checked
 * by sampling pixels, which works because of native graphics mode. Widgets are created through the
 * shadow AppWidgetManager and their views are read by id. markCycle, which MigrateTest also uses,
 * writes a four-day period through Globals the way the calendar does and waits until Room holds
 * it.
 */
package application.womancalendarlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.WomanCalendarLite.widget.MyCalendarWidgetActivity;
import application.womancalendarlite.android.activities.app.PassActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.host.AppHost;
import application.womancalendarlite.widget.MyCalendarWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /**
     * A new instance is made for each test, so this shadow always belongs to the current test's
     * application.
     */
    private final ShadowAppWidgetManager widgets =
            shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

    /** Marks a period of four days that began `daysAgo` days ago, saved as the calendar saves it. */
    static void markCycle(Activity calendar, int daysAgo) {
        // Each day's state object goes into both the global map and the temp map, and then
        // saveGlobalState stores it.
        GlobalsCollectionWrapper wrapper = Globals.getInstance().getWrapper();
        for (String key : MigrateTest.keys(daysAgo)) {
            StateForDay state = new StateForDay();
            state.setMenstruation(3);
            wrapper.getGlobalMap().put(key, state);
            wrapper.getTempMap().put(key, state);
        }
        Globals.getInstance().saveGlobalState(calendar);
        // Waits for exactly four days in Room, so it expects Room to hold no other days
        // beforehand.
        AppHost.waitFor(() -> AppHost.roomDays().size() == 4);
    }

    private View widgetView(int id, int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private static Bitmap bitmapOf(View imageView) {
        // Assumes the ImageView holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    @Test
    public void widgetDrawsClockWithArrowOnTodaysCycleDay() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        markCycle(AppHost.tab(tabs.get(), "Calendar"), 5);
        int id = widgets.createWidget(MyCalendarWidget.class, R.layout.widget_clock_layout);

        Bitmap clock = bitmapOf(widgetView(id, R.id.imageViewClock));
        int w = clock.getWidth();
        // day 6 of a 28-day cycle (index 5): the arrow points at the middle of its segment
        double onToday = Math.toRadians(-90 + (5 + 0.5) * 360.0 / 28);
        double elsewhere = Math.toRadians(-90 + (15 + 0.5) * 360.0 / 28);
        // Both samples lie a quarter of the width from the centre. The one on today's segment must
        // hit the dark arrow, the other the light face.
        int arrow = clock.getPixel(w / 2 + (int) (w * 0.25 * Math.cos(onToday)), w / 2 + (int) (w * 0.25 * Math.sin(onToday)));
        int face = clock.getPixel(w / 2 + (int) (w * 0.25 * Math.cos(elsewhere)), w / 2 + (int) (w * 0.25 * Math.sin(elsewhere)));
        assertTrue("dark arrow " + Integer.toHexString(arrow), Color.red(arrow) < 128);
        assertTrue("light face " + Integer.toHexString(face), Color.red(face) > 200);
    }

    @Test
    public void settingsStoreTransparencyAndBorderAndTheWidgetDrawsThem() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        int id = widgets.createWidget(MyCalendarWidget.class, R.layout.widget_clock_layout);
        Activity settings = AppHost.tab(tabs.get(), "Settings");
        settings.findViewById(R.id.rWidget).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        MyCalendarWidgetActivity screen = Robolectric.buildActivity(MyCalendarWidgetActivity.class, next).setup().get();
        AppHost.idle();

        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        seekBar.setProgress(100);
        // setProgress alone does not store anything, so the release of the touch is simulated to
        // make the screen save the value.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Border choice 2 and face choice 1. Face position 1 is drawn with clock_face2.
        choose(screen, R.id.selectClocks, 2);
        choose(screen, R.id.selectClockFace, 1);

        assertEquals(100, MyCalendarWidgetActivity.getAlphaFromPref(screen));
        assertEquals(2, MyCalendarWidgetActivity.getBorderPositionFromPref(screen));
        ImageView border = (ImageView) widgetView(id, R.id.border);
        assertEquals(100, border.getImageAlpha());
        assertEquals(100, ((ImageView) widgetView(id, R.id.imageViewClock)).getImageAlpha());
        Bitmap drawn = bitmapOf(border);
        // The pixel matches clock_border2 and differs from clock_border0, so the check fails if
        // the border stays the one at index 0.
        assertEquals(pixel(screen, R.drawable.clock_border2, 150, 8), drawn.getPixel(150, 8));
        assertNotEquals(pixel(screen, R.drawable.clock_border0, 150, 8), drawn.getPixel(150, 8));
        Bitmap face = bitmapOf(widgetView(id, R.id.imageViewClock));
        // The centre of the drawn face is compared with the resource pixel at (150, 150).
        assertEquals(pixel(screen, R.drawable.clock_face2, 150, 150), face.getPixel(face.getWidth() / 2, face.getHeight() / 2));
    }

    /** Opens the dialog of this button and picks the item at this position. */
    private static void choose(Activity screen, int button, int position) {
        screen.findViewById(button).performClick();
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.multiList);
        // populateItems creates the grid's child views, which getChildAt needs before a row can be
        // clicked.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHost.idle();
    }

    private static int pixel(Activity screen, int drawable, int x, int y) {
        return BitmapFactory.decodeResource(screen.getResources(), drawable).getPixel(x, y);
    }

    @Test
    public void widgetClickStartsPassActivity() {
        AppHost.startTabs();
        int id = widgets.createWidget(MyCalendarWidget.class, R.layout.widget_clock_layout);
        // Activities queued by the start are cleared, so the next one read comes from the click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        widgetView(id, R.id.main_clk_layout).performClick();
        AppHost.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PassActivity.class.getName(), started.getComponent().getClassName());
    }
}
