package application.womancalendarlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import application.womancalendarlite.android.activities.app.PassActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void stopKoin() {
        ContextFunctionsKt.stopKoin();
    }

    @Test
    public void launcherOpensTabs() {
        try (ActivityController<PassActivity> c = Robolectric.buildActivity(PassActivity.class).setup()) {
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(CalendarTabActivity.class.getName(), next.getComponent().getClassName());
            try (ActivityController<CalendarTabActivity> t = Robolectric.buildActivity(CalendarTabActivity.class, next).setup()) {
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(5, t.get().getTabHost().getTabWidget().getTabCount());
            }
        }
    }
}
