/*
 * Checks the fertile-period and ovulation reminders. A test marks a recent period, switches both
 * reminder rows on in Settings, then reads Robolectric's alarm and notification managers. Expected
 * alarm times come from a prognosis that the test computes itself with the app's calculation
 * classes over the same in-memory history, compared to the minute. Alarms are set from background
 * threads, so the tests poll with AppHost.waitFor instead of only idling the main looper.
 */
package application.womancalendarlite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import application.WomanCalendarLite.R;
import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.calculation.Analysis;
import application.WomanCalendarLite.support.calculation.CalculationPrognosisCycle;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.activities.tabs.Settings;
import application.womancalendarlite.host.AppHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Starts the app with a period that began daysAgo days ago and turns both reminder rows on. */
    private static Settings bothRemindersOn(int daysAgo) {
        // The period goes straight into the global map after the tabs start, so the reminders
        // switched on next are computed from it.
        Settings s = SettingsTest.settings(AppHost.startTabs());
        SettingsTest.markPeriod(daysAgo);
        s.findViewById(R.id.relativeRemindFertile).performClick();
        s.findViewById(R.id.relativeRemindOvulation).performClick();
        return s;
    }

    /**
     * Finds an alarm by the int extra "notificationName" carried in its PendingIntent; the tests
     * pair 101 with the fertile-period reminder and 102 with the ovulation one. Returns null if
     * none matches.
     */
    private static ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("notificationName", -1) == id) return a;
        }
        return null;
    }

    /**
     * Formats to the minute in the default time zone, so seconds and milliseconds play no part in
     * the comparisons.
     */
    private static String at(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** The prognosis that the app computes from its history with the default settings and this cycle length. */
    private static CalculationPrognosisCycle prognosis(int cycleLength) {
        // Reads the same global map the app uses, so it sees the period that bothRemindersOn
        // marked; the tests pass the cycle length the app is set to.
        return new CalculationPrognosisCycle(
                new Analysis(Globals.getInstance().getWrapper().getGlobalMap(), 18, 45), 1, cycleLength, 4);
    }

    @Test
    public void remindersSetAlarmsAtNineAndCancelWhenOff() {
        Settings s = bothRemindersOn(5);
        // Two scheduled alarms mean both reminders have been computed and set.
        AppHost.waitFor(() -> alarms().getScheduledAlarms().size() == 2);
        String fertile = at(prognosis(28).getStartFertilePeriod().getTimeInMillis());
        // The prognosis day itself falls at 09:00, and the fertile alarm matches it to the minute.
        assertTrue(fertile.endsWith(" 09:00"));
        assertEquals(fertile, at(alarm(101).triggerAtTime));
        assertEquals(at(prognosis(28).getOvulationDay().getTimeInMillis()), at(alarm(102).triggerAtTime));

        // A second click turns the fertile reminder off: its alarm is cancelled, the ovulation
        // alarm stays, and preference CHECKBOX1 becomes false.
        s.findViewById(R.id.relativeRemindFertile).performClick();
        AppHost.waitFor(() -> alarms().getScheduledAlarms().size() == 1);
        assertNotNull(alarm(102));
        assertFalse(s.getSharedPreferences("setting preferences", Context.MODE_PRIVATE).getBoolean("CHECKBOX1", true));
    }

    @Test
    public void savedCycleLengthMovesTheAlarm() {
        Settings s = bothRemindersOn(5);
        AppHost.waitFor(() -> alarms().getScheduledAlarms().size() == 2);
        // Saving a 30-day cycle reschedules the ovulation alarm to the prognosis computed with 30;
        // the wait ends once alarm 102 shows that time.
        SettingsTest.saveDays(s, R.id.setLengthOfCycle, "30");
        String ovulation = at(prognosis(30).getOvulationDay().getTimeInMillis());
        AppHost.waitFor(() -> alarm(102) != null && at(alarm(102).triggerAtTime).equals(ovulation));
    }

    @Test
    public void firedAlarmsPostNotificationsThatOpenTheTabs() throws Exception {
        bothRemindersOn(5);
        AppHost.waitFor(() -> alarms().getScheduledAlarms().size() == 2);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        int[] ids = {101, 102};
        int[] texts = {R.string.fertile_period, R.string.ovulation_day};
        for (int i = 0; i < ids.length; i++) {
            // Fires each alarm in turn; the notification is posted under the alarm's id, so 101
            // carries the fertile-period text and 102 the ovulation text, each on a registered
            // channel.
            alarms().fireAlarm(alarm(ids[i]));
            AppHost.idle();
            Notification n = shadowOf(manager).getNotification(ids[i]);
            assertEquals(app.getString(R.string.app_name2), n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(app.getString(texts[i]), n.extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(n.getChannelId());
            assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        }
        while (shadowOf(app).getNextStartedActivity() != null) ;
        for (int id : ids) {
            shadowOf(manager).getNotification(id).contentIntent.send(app, 0, null);
            assertEquals(CalendarTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutHistoryThereIsNoPrognosisDay() {
        SettingsTest.settings(AppHost.startTabs());
        // With an empty history the prognosis has no days, so there is nothing to schedule.
        assertNull(prognosis(28).getStartFertilePeriod());
        assertNull(prognosis(28).getOvulationDay());
    }

    @Test
    public void noAlarmForDaysAlreadyPast() throws Exception {
        // A period that began 60 days ago leaves every computed reminder day in the past.
        bothRemindersOn(60);
        // waitFor cannot be used here because an empty alarm list holds from the start, so the
        // background threads get a fixed time instead.
        Thread.sleep(2000); // the reminders are computed on background threads
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
