/*
 * Robolectric tests of how the day history is stored. A day put in the wrapper's map and saved
 * through Globals.saveGlobalState reaches Room and comes back through the reader. History kept as
 * JSON in the MAP_PR preferences moves into the map and Room at the first start, and reading that
 * old history leaves no thread named pool- running. Each test stops Koin afterwards so the next
 * one can start it again.
 */
package application.womancalendarlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.parameters.StateForDay;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.dao.repository.room.Day;
import application.womancalendarlite.host.AppHost;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The saved history's path: the wrapper, Globals.saveGlobalState, Room, Reader. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @After
    public void stopKoin() {
        // startKoin fails while Koin is already running, so it must be stopped here before the
        // next test starts.
        ContextFunctionsKt.stopKoin();
    }

    private static StateForDay menstruationWithNote(String note) {
        // Sets menstruation 1 plus a note with noteSet true, values that end up in Room's note and
        // noteSet columns.
        StateForDay day = new StateForDay();
        day.setMenstruation(1);
        day.setNote(new StringBuilder(note));
        day.setNoteSet(true);
        return day;
    }

    @Test
    public void savedDayIsFoundInRoomByAFreshLoad() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Globals globals = Globals.getInstance();
        GlobalsCollectionWrapper wrapper = globals.getWrapper();
        String key = wrapper.generateString(Calendar.getInstance());
        wrapper.getGlobalMap().put(key, menstruationWithNote("headache"));

        globals.saveGlobalState(tabs.get());
        // The save does not finish at once, so the test waits until Room holds the one row.
        AppHost.waitFor(() -> AppHost.roomDays().size() == 1);

        // Emptying the map first means the values checked below can only have come from Room
        // through readBoth.
        wrapper.getGlobalMap().clear();
        globals.getReader().readBoth();
        StateForDay loaded = wrapper.getGlobalMap().get(key);
        assertEquals(1, loaded.getMenstruation());
        assertEquals("headache", loaded.getNote().toString());
    }

    @Test
    public void historyInTheOldPreferencesMovesToRoomAtTheFirstLoad() {
        HashMap<String, StateForDay> old = new HashMap<>();
        // Key 2026101 is the map's date string; the Room row stores it as the Int 2026101.
        old.put("2026101", menstruationWithNote("old"));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Globals.MAP_PR, Context.MODE_PRIVATE).edit()
                .putString(Globals.SAVED_DATA, new Gson().toJson(old)).putBoolean(Globals.FIRST_START, false).commit();

        AppHost.startTabs();

        assertEquals("old", Globals.getInstance().getWrapper().getGlobalMap().get("2026101").getNote().toString());
        Day day = AppHost.roomDays().get(0);
        assertEquals(2026101, day.getDate());
        assertTrue(day.getNoteSet());
    }

    @Test
    public void aLoadFromTheOldPreferencesLeavesNoPoolThreadRunning() {
        HashMap<String, StateForDay> old = new HashMap<>();
        old.put("2026101", menstruationWithNote("old"));
        String json = new Gson().toJson(old);
        RuntimeEnvironment.getApplication().getSharedPreferences(Globals.MAP_PR, Context.MODE_PRIVATE).edit()
                .putString(Globals.SAVED_DATA, json).putString(Globals.SAVED_MAIN, json).commit();
        // Records the threads alive before the read, so any new pool- thread found later is one
        // the read started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        Globals.getInstance().getReader().readBoth(); // what Globals.onCreate does at a start with this history

        assertEquals("old", Globals.getInstance().getWrapper().getGlobalMap().get("2026101").getNote().toString());
        // Waits until no thread that appeared since the snapshot has a name starting with pool-,
        // so the test passes only once such threads have ended.
        AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
    }
}
