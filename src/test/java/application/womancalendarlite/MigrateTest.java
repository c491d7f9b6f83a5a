/*
 * Tests moving the cycle history between this app and a sibling app whose package is OTHER, driven
 * through Robolectric screens. In a load, the other app is asked for its history and the reply is
 * confirmed in a dialog. In an upload, this app's days are handed on. The two activities that
 * answer the other app, and the theme screen's list of family apps, are also covered. Helpers
 * build day keys with the calendar's own key generator and serialize a history as a two-element
 * string array of Gson JSON. They also read day keys back out of such an array, out of Room and
 * out of the calendar tab, so that each test ends by comparing sorted sets of day keys.
 */
package application.womancalendarlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.womancalendarlite.android.activities.app.CalendarActivity;
import application.womancalendarlite.android.activities.app.ThemeActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.migrate.MigrateHistoryActivity;
import application.womancalendarlite.android.migrate.ResponseLoadActivity;
import application.womancalendarlite.android.migrate.UploadHistoryActivity;
import application.womancalendarlite.host.AppHost;
import application.womancalendarlite.support.global.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MigrateTest {
    /**
     * Package of the sibling app; installOtherApp registers its activity under it, and the tests
     * compare the package of the intents that go out against it.
     */
    static final String OTHER = "application.WomanCalendar";

    /**
     * Runs after every test so the next test's start begins without a running Koin context.
     */
    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /** The other app of the family: installed, with an activity for the given action (or the launcher). */
    static void installOtherApp(String action, String category) throws Exception {
        // The component lives in the OTHER package, so package-manager queries for the given
        // action and category find an activity there.
        ComponentName other = new ComponentName(OTHER, OTHER + ".Answer");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // The activity is registered first because the intent filter can only be attached to an
        // activity the package manager already knows; that call is why the method declares
        // Exception.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    /** Day keys from `daysAgo` on, four days, as the calendar names them. */
    static Set<String> keys(int daysAgo) {
        GlobalsCollectionWrapper wrapper = new GlobalsCollectionWrapper();
        Set<String> keys = new TreeSet<>();
        for (int i = 0; i < 4; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i - daysAgo);
            keys.add(wrapper.generateString(day));
        }
        return keys;
    }

    /** A history as the apps of the family hand it on: the "map" preferences' two texts. */
    static String[] datamap(Set<String> keys) {
        // Every day gets menstruation 3, the value calendarDays filters on, so these days count as
        // marked once loaded.
        HashMap<String, StateForDay> map = new HashMap<>();
        for (String key : keys) {
            StateForDay day = new StateForDay();
            day.setMenstruation(3);
            map.put(key, day);
        }
        // The second element holds only the separator, so reading the pair back through daysIn
        // yields just the days of the first element.
        return new String[]{new Gson().toJson(map), "<~>"};
    }

    /**
     * Collects the day keys of an array in this format. Each element may hold several JSON maps
     * joined by "<~>", and the keys of every part are gathered. Parts that Gson reads as null add
     * nothing.
     */
    static Set<String> daysIn(String[] datamap) {
        Set<String> keys = new TreeSet<>();
        for (String text : datamap) {
            for (String part : text.split("<~>")) {
                HashMap<String, StateForDay> map = new Gson().fromJson(part, new TypeToken<HashMap<String, StateForDay>>() {}.getType());
                if (map != null) keys.addAll(map.keySet());
            }
        }
        return keys;
    }

    /**
     * Turns the dates of the days stored in Room into strings, sorted, so they can be compared
     * with keys().
     */
    static Set<String> roomKeys() {
        return AppHost.roomDays().stream().map(d -> String.valueOf(d.getDate())).collect(Collectors.toCollection(TreeSet::new));
    }

    /** The calendar tab's marked days, once the tab screen has come to the front again. */
    static Set<String> calendarDays(ActivityController<CalendarTabActivity> tabs) {
        // The tab's activity is taken before the lifecycle round trip, so the same
        // CalendarActivity instance is read after it has resumed.
        CalendarActivity calendar = AppHost.tab(tabs.get(), "Calendar");
        // the user leaves the app and comes back: the calendar resumes and reads the history
        tabs.pause().stop().restart().start().resume();
        // Lets the work queued by the resume, and the services it started, finish before the items
        // are read.
        AppHost.idle();
        AppHost.runStartedServices();
        // Only days marked with menstruation 3 are kept, the mark written by both datamap and
        // markCycle.
        return calendar.getItems().entrySet().stream().filter(e -> e.getValue().getMenstruation() == 3)
                .map(e -> e.getKey()).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Follows the user's path: Settings, then the theme row, then ThemeActivity, then the
     * migration row. Each screen is built from the intent that the screen before it started.
     */
    static MigrateHistoryActivity openMigration(CalendarTabActivity tabs) {
        Activity settings = AppHost.tab(tabs, "Settings");
        settings.findViewById(R.id.rTheme).performClick();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        theme.findViewById(R.id.rMigration).performClick();
        return Robolectric.buildActivity(MigrateHistoryActivity.class, shadowOf(theme).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loadBringsTheOtherAppsHistoryIntoTheCalendarAlsoAfterRestart() throws Exception {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        // A cycle 40 days back exists before the load, so the later checks can tell whether the
        // loaded history replaced it.
        WidgetTest.markCycle(AppHost.tab(tabs.get(), "Calendar"), 40);
        MigrateHistoryActivity migrate = openMigration(tabs.get());

        // With no sibling app installed yet, the click only shows the loadThemeMes toast.
        migrate.findViewById(R.id.loadThemeL).performClick();
        assertEquals(migrate.getString(R.string.loadThemeMes), ShadowToast.getTextOfLatestToast());

        installOtherApp(Constants.action, Intent.CATEGORY_DEFAULT);
        migrate.findViewById(R.id.loadThemeL).performClick();
        // The intent that was started wraps the real request in EXTRA_INTENT, the way a chooser
        // does, and that inner request must be addressed to OTHER.
        ShadowActivity.IntentForResult asked = shadowOf(migrate).getNextStartedActivityForResult();
        Intent question = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(OTHER, question.getPackage());
        // The reply carries what the other app returns: its days, its display name, which becomes
        // the dialog title, and a small 4x4 bitmap.
        Intent answer = new Intent()
                .putExtra(Constants.map, datamap(keys(3)))
                .putExtra(Constants.appName, "Woman Calendar")
                .putExtra(Constants.bm, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The result is delivered against asked.intent, the intent that was actually started for a
        // result, so the activity matches it to its request.
        shadowOf(migrate).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Woman Calendar", ((TextView) dialog.findViewById(R.id.title3)).getText().toString());
        dialog.findViewById(R.id.ok_action).performClick();

        assertTrue(migrate.isFinishing());
        // Equality with keys(3) alone shows the days from 40 days ago are gone: loading replaced
        // this app's history rather than merging it.
        assertEquals(keys(3), calendarDays(tabs));
        // The same days after AppHost.restart show that the loaded history was persisted, not just
        // held in memory.
        assertEquals(keys(3), calendarDays(AppHost.restart(tabs)));
    }

    @Test
    public void uploadHandsTheOtherAppThisAppsCurrentDays() throws Exception {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        WidgetTest.markCycle(AppHost.tab(tabs.get(), "Calendar"), 5);
        // The other app is installed with the upload action, action2, before the migration screen
        // opens.
        installOtherApp(Constants.action2, Intent.CATEGORY_DEFAULT);
        MigrateHistoryActivity migrate = openMigration(tabs.get());

        migrate.findViewById(R.id.uploadHistoryL).performClick();
        Intent sent = shadowOf(migrate).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(OTHER, sent.getPackage());
        assertEquals(Constants.action2, sent.getAction());
        assertEquals(migrate.getPackageName(), sent.getStringExtra(Constants.packageName));
        assertEquals(migrate.getString(R.string.app_name), sent.getStringExtra(Constants.appName));
        // The handed-on map holds exactly the four days markCycle wrote five days back.
        assertEquals(keys(5), daysIn(sent.getStringArrayExtra(Constants.map)));
    }

    @Test
    public void responseLoadActivityReturnsThisAppsHistory() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        WidgetTest.markCycle(AppHost.tab(tabs.get(), "Calendar"), 5);

        // Built straight from an intent with Constants.action, as the other app would start it.
        ResponseLoadActivity response = Robolectric.buildActivity(ResponseLoadActivity.class, new Intent(Constants.action)).setup().get();
        // The activity finishes on its own once its reply is ready, so the result is read only
        // after that.
        AppHost.waitFor(response::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(response).getResultCode());
        Intent result = shadowOf(response).getResultIntent();
        assertEquals(keys(5), daysIn(result.getStringArrayExtra(Constants.map)));
        assertEquals(response.getString(R.string.app_name), result.getStringExtra(Constants.appName));
        assertTrue(result.getParcelableExtra(Constants.bm) instanceof Bitmap);
    }

    @Test
    public void uploadHistoryActivityReplacesAfterOkAndKeepsAfterCancel() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        WidgetTest.markCycle(AppHost.tab(tabs.get(), "Calendar"), 5);
        // The intent the other app sends in an upload: a history 20 days back, its package and its
        // name.
        Intent sent = new Intent(Constants.action2)
                .putExtra(Constants.map, datamap(keys(20)))
                .putExtra(Constants.packageName, OTHER)
                .putExtra(Constants.appName, "Woman Calendar");

        UploadHistoryActivity upload = Robolectric.buildActivity(UploadHistoryActivity.class, sent).setup().get();
        // Cancel finishes the activity and leaves Room as markCycle left it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_action).performClick();
        assertTrue(upload.isFinishing());
        assertEquals(keys(5), roomKeys());

        // A second activity gets the same intent. After OK, Room holds only the 20-days-back keys,
        // so the upload replaces the history.
        upload = Robolectric.buildActivity(UploadHistoryActivity.class, sent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_action).performClick();
        assertTrue(upload.isFinishing());
        assertEquals(keys(20), roomKeys());
        assertEquals(keys(20), calendarDays(tabs));
    }

    @Test
    public void themeListsTheOtherAppsAndOpensTheStoreOrTheApp() throws Exception {
        // The launcher filter is installed before the tabs start, so the theme screen finds the
        // other app among the installed ones.
        installOtherApp(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Activity settings = AppHost.tab(tabs.get(), "Settings");
        settings.findViewById(R.id.rTheme).performClick();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        LinearLayout list = theme.findViewById(R.id.themeList);
        // Four rows. Row 0 is the installed sibling, shown by its name.
        assertEquals(4, list.getChildCount());
        assertEquals("Woman Calendar", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());

        // Row 1 is a family app that is not installed, so clicking it opens its store page through
        // ACTION_VIEW.
        list.getChildAt(1).performClick();
        Intent store = shadowOf(theme).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=application.WomanCalendar.cristall", store.getDataString());

        // Clicking the installed app's row starts an activity in the OTHER package.
        list.getChildAt(0).performClick();
        assertEquals(OTHER, shadowOf(theme).getNextStartedActivity().getComponent().getPackageName());
    }
}
