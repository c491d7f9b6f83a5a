package application.womancalendarlite.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import application.WomanCalendarLite.android.application.Globals;
import application.womancalendarlite.android.activities.app.PassActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.dao.repository.room.Day;
import application.womancalendarlite.android.dao.repository.room.RoomRepository;

import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the system does around the app, played on Robolectric: start at the launcher, run the
 * services that the app starts, wait for background saves, start the app again.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the app at its launcher (PassActivity) and follows it to the tab screen. */
    public static ActivityController<CalendarTabActivity> startTabs() {
        // With no lock set the launcher starts the tab screen; its intent is reused so the tabs
        // get the same extras.
        ActivityController<PassActivity> pass = Robolectric.buildActivity(PassActivity.class).setup();
        Intent next = shadowOf(pass.get()).getNextStartedActivity();
        ActivityController<CalendarTabActivity> tabs = Robolectric.buildActivity(CalendarTabActivity.class, next).setup();
        // Services are started while the main looper settles, so they are run only after idling.
        idle();
        runStartedServices();
        return tabs;
    }

    /** Switches the tab screen to the tab with this tag and returns that tab's activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(CalendarTabActivity tabs, String tag) {
        tabs.getTabHost().setCurrentTabByTag(tag);
        idle();
        runStartedServices();
        return (T) tabs.getLocalActivityManager().getActivity(tag);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each IntentService that the app started, as the system would, then delivers its results. */
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // Implicit intents and services that are not IntentServices are skipped, not run.
            if (intent.getComponent() == null) continue;
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (!IntentService.class.isAssignableFrom(type)) continue;
                IntentService service = Robolectric.buildService(type.asSubclass(IntentService.class), intent).create().get();
                // onHandleIntent is protected, so it is called by reflection; it runs here on the
                // calling thread instead of an IntentService worker thread.
                ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent",
                        ClassParameter.from(Intent.class, intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Delivers what the service posted to the main looper; services started by it are
            // picked up by the same loop.
            idle();
        }
    }

    /** The history as Room holds it, read off the main thread as Room requires. */
    public static List<Day> roomDays() {
        // Room refuses queries on the main thread by default, so the load runs on a worker.
        return offMain(() -> KoinJavaComponent.get(RoomRepository.class).loadData());
    }

    private static <T> T offMain(Callable<T> call) {
        // A fresh thread per call, always shut down; failures in the call come back wrapped in
        // IllegalStateException.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(call).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            executor.shutdown();
        }
    }

    /** Waits (at most 10 s) for a background save or load to reach the state asked for. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall clock, 10 000 ms. The condition is checked before the first sleep, and the main
        // looper is idled between checks so posts from background work can run.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** Starts the app again: the history held in memory is dropped and read back from storage. */
    public static ActivityController<CalendarTabActivity> restart(ActivityController<CalendarTabActivity> running) {
        // The old tab screen is torn down before both in-memory maps are cleared and reloaded.
        running.pause().stop().destroy();
        Globals.getInstance().getWrapper().getGlobalMap().clear();
        Globals.getInstance().getWrapper().getTempMap().clear();
        Globals.getInstance().getReader().readBoth(); // what Globals.onCreate does in a new process
        return startTabs();
    }
}
