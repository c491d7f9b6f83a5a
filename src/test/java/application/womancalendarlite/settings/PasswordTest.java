/*
 * Drives the app's password lock end to end on Robolectric. Each test starts the tab screen
 * through AppHost, sets a password or secret question from the Settings tab, then builds the
 * launcher PassActivity again and checks which screen it starts next. lockWith, launcher and next
 * are shared with SettingsTest, so changing them changes that test's expectations too.
 */
package application.womancalendarlite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import application.WomanCalendarLite.R;
import application.womancalendarlite.android.activities.app.PassActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.android.activities.tabs.Settings;
import application.womancalendarlite.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Koin's container is global to the JVM, so it is stopped after each test; otherwise the next
     * test's application start would find one already started.
     */
    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /** Turns the lock row on (no password yet, so its dialog opens) and saves this password. */
    static void lockWith(Settings s, String password) {
        // With no password saved yet, this click opens the password dialog instead of ticking the
        // check box, so the latest dialog is that one.
        s.findViewById(R.id.relativeUsePassword).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit1)).setText(password);
        // In this dialog the negative button saves and the positive one cancels, as
        // lockStaysOffWithoutAPassword relies on.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs posted main-thread work so the saved password and the check box state are in place
        // before the caller goes on.
        AppHost.idle();
    }

    /** Closes the tab screen and starts the app again at its launcher. */
    static PassActivity launcher(ActivityController<CalendarTabActivity> tabs) {
        // The tab screen is taken down fully so that the new PassActivity starts as on a fresh
        // launch.
        tabs.pause().stop().destroy();
        return Robolectric.buildActivity(PassActivity.class).setup().get();
    }

    /** The next screen started, past the system's permission request. */
    static String next(Activity a) {
        // Reads started intents in order, skipping any without a component (the permission
        // request), and returns the first screen class; null means the launcher stayed on its own
        // screen.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i.getComponent().getClassName();
        }
        return null;
    }

    private static void enter(PassActivity pass, String password) {
        ((EditText) pass.findViewById(R.id.password)).setText(password);
        pass.findViewById(R.id.okButton).performClick();
    }

    /**
     * Opens the secret-question dialog from the launcher and submits an answer with its positive
     * button, unlike the Settings dialogs, which save with the negative one.
     */
    private static void answer(PassActivity pass, String text) {
        pass.findViewById(R.id.security).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.weight_field)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void passwordLocksTheNextStart() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        lockWith(SettingsTest.settings(tabs), "abc");
        PassActivity pass = launcher(tabs);
        // With a password set, the launcher starts nothing by itself.
        assertNull(next(pass));
        // No secret question is saved yet, so asking for it only shows sqMessage1.
        pass.findViewById(R.id.security).performClick();
        assertEquals(pass.getString(R.string.sqMessage1), ShadowToast.getTextOfLatestToast());
        enter(pass, "x");
        assertEquals(pass.getString(R.string.wrongPas), ShadowToast.getTextOfLatestToast());
        // A wrong password shows wrongPas and leaves the launcher open; the saved one then starts
        // the tabs.
        assertNull(next(pass));
        enter(pass, "abc");
        assertEquals(CalendarTabActivity.class.getName(), next(pass));
    }

    @Test
    public void onlyTheUsersPasswordOpensTheLock() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        lockWith(SettingsTest.settings(tabs), "abc");
        PassActivity pass = launcher(tabs);
        // Any text other than the saved password is refused, whatever its length.
        enter(pass, "forgotten password");
        assertEquals(pass.getString(R.string.wrongPas), ShadowToast.getTextOfLatestToast());
        assertNull(next(pass));
    }

    @Test
    public void secretAnswerOpensTheTabs() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Settings s = SettingsTest.settings(tabs);
        lockWith(s, "abc");
        // Saves the question "Pet?" with the answer "cat", again with the negative button.
        s.findViewById(R.id.changeSecretQuestionLayout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit1)).setText("Pet?");
        ((EditText) d.findViewById(R.id.edit2)).setText("cat");
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        PassActivity pass = launcher(tabs);
        // A wrong answer shows sqMessage2 and starts nothing; the saved answer opens the tabs just
        // as the password does.
        answer(pass, "dog");
        assertEquals(pass.getString(R.string.sqMessage2), ShadowToast.getTextOfLatestToast());
        assertNull(next(pass));
        answer(pass, "cat");
        assertEquals(CalendarTabActivity.class.getName(), next(pass));
    }

    @Test
    public void lockStaysOffWithoutAPassword() {
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Settings s = SettingsTest.settings(tabs);
        CheckBox lock = s.findViewById(R.id.usePasswordCheck);
        s.findViewById(R.id.relativeUsePassword).performClick();
        // Cancelling the dialog leaves the lock off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Cancel
        AppHost.idle();
        assertFalse(lock.isChecked());
        // Blank input counts as no password: the app shows empty_str, the lock stays off, and the
        // next start goes straight to the tabs.
        lockWith(s, "  ");
        assertEquals(s.getString(R.string.empty_str), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isChecked());
        assertEquals(CalendarTabActivity.class.getName(), next(launcher(tabs)));
    }
}
