package application.womancalendarlite.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import application.WomanCalendarLite.R;
import application.womancalendarlite.add.AddContainer;
import application.womancalendarlite.android.activities.purchase.PurchaseActivity;
import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.host.AppHost;
import application.womancalendarlite.stubs.InAppBillingServiceStandIn;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Subscription, upsell, purchase and the ads for the unsubscribed, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final InAppBillingServiceStandIn playStore = new InAppBillingServiceStandIn();

    /** The Play Store's billing service, as the system would bind the app to it. */
    @Before
    public void installPlayStore() {
        // The app's bind to an intent with this action and package is answered with playStore as
        // the service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), playStore);
    }

    @After
    public void stopKoin() {
        org.koin.core.context.ContextFunctionsKt.stopKoin();
    }

    /** Starts the app and waits for the launcher's billing start (subscription data, banner, interstitial). */
    private static CalendarTabActivity start() {
        CalendarTabActivity tabs = AppHost.startTabs().get();
        // Ready once the ads container holds the banner view.
        AppHost.waitFor(() -> banner() != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the tab screen's permission request
        }
        return tabs;
    }

    private static View banner() {
        // Null-safe: before the ads layout exists, banner() returns null, which is what start()
        // waits on.
        View ads = KoinJavaComponent.get(AddContainer.class).getAddContainerLayout();
        return ads == null ? null : ads.findViewById(R.id.adView);
    }

    /** Continue on the Upsell tab, then the purchase screen that it opens, run to its end. */
    private static Activity continueToPurchase(CalendarTabActivity tabs) {
        AppHost.<Activity>tab(tabs, "Upsell").findViewById(R.id.continueBtn).performClick();
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase screen runs on its own until it finishes. Its result code is read only
        // after that.
        ActivityController<PurchaseActivity> screen = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup();
        AppHost.waitFor(() -> screen.get().isFinishing());
        return screen.get();
    }

    @Test
    public void unpaidUserSeesFiveTabsAndTheBanner() {
        CalendarTabActivity tabs = start();
        assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void upsellShowsTheYearPriceListedInTheStore() {
        // 9,990,000 micros is 9.99 in the store's micro-units. The title shows the listed price
        // text followed by " / year".
        playStore.listSubscription("year_subscription", "$9.99", 9_990_000);
        CalendarTabActivity tabs = start();
        TextView title = AppHost.<Activity>tab(tabs, "Upsell").findViewById(R.id.year_info_title);
        assertEquals("$9.99 / year", title.getText().toString());
    }

    @Test
    public void continueOfflineShowsTheNetworkNotice() {
        CalendarTabActivity tabs = start();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active default network, Continue shows the network notice and starts no
        // activity.
        shadowOf(network).setDefaultNetworkActive(false);
        Activity upsell = AppHost.tab(tabs, "Upsell");
        upsell.findViewById(R.id.continueBtn).performClick();
        TextView notice = upsell.findViewById(R.id.networkViewNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(upsell.getString(R.string.core_general_network_error), notice.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anUnpaidPurchaseEndsCanceledAndKeepsFiveTabs() {
        CalendarTabActivity tabs = start();
        Activity purchase = continueToPurchase(tabs);
        // Nothing was paid, so the purchase ends canceled and the app keeps five tabs and the
        // banner.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        AppHost.idle();
        assertEquals(5, tabs.getTabHost().getTabWidget().getTabCount());
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void aPaidPurchaseEndsOkRebuildsFourTabsAndHidesTheBanner() {
        CalendarTabActivity tabs = start();
        // Paying before Continue lets the purchase screen find the subscription and end with
        // RESULT_OK, after which the tabs are rebuilt as four.
        playStore.pay("year_subscription");
        Activity purchase = continueToPurchase(tabs);
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        AppHost.idle();
        assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void aSubscriptionOwnedAtStartGivesFourTabsAndNoBanner() {
        playStore.pay("year_subscription");
        CalendarTabActivity tabs = start();
        assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
        assertEquals(View.GONE, banner().getVisibility());
        // The counting interstitial is installed after start. A subscriber's tab change must not
        // show it.
        int[] shown = countInterstitials();
        tabs.getTabHost().setCurrentTabByTag("Chart");
        assertEquals(0, shown[0]);
    }

    @Test
    public void closeOnUpsellSwitchesToTheCalendarTab() {
        CalendarTabActivity tabs = start();
        AppHost.<Activity>tab(tabs, "Upsell").findViewById(R.id.closeBtn).performClick();
        AppHost.idle();
        assertEquals("Calendar", tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void aClosedTabScreenNoLongerFollowsTheTabChoice() {
        ActivityController<CalendarTabActivity> closed = AppHost.startTabs();
        AppHost.tab(closed.get(), "Chart");
        // The first tab screen is left on Chart and then destroyed.
        closed.pause().stop().destroy();
        CalendarTabActivity tabs = start();
        AppHost.<Activity>tab(tabs, "Upsell").findViewById(R.id.closeBtn).performClick();
        AppHost.idle();
        // Close on the new screen's Upsell must not move the destroyed screen, which stays on
        // Chart.
        assertEquals("Chart", closed.get().getTabHost().getCurrentTabTag());
    }

    @Test
    public void theInterstitialShowsOnATabChangeButNotToUpsell() {
        CalendarTabActivity tabs = start();
        int[] shown = countInterstitials();
        // Switching to Upsell shows no interstitial, and the switch to Chart shows exactly one.
        tabs.getTabHost().setCurrentTabByTag("Upsell");
        assertEquals(0, shown[0]);
        tabs.getTabHost().setCurrentTabByTag("Chart");
        assertEquals(1, shown[0]);
    }

    /** An interstitial as if the ads SDK had loaded one (its stand-in never does): counts its showings. */
    private static int[] countInterstitials() {
        // A one-element array lets the anonymous ad raise a count that the test reads afterwards.
        int[] shown = {0};
        KoinJavaComponent.get(AddContainer.class).getInterstitialAdLiveData().setValue(new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        });
        return shown;
    }
}
