package application.womancalendarlite.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default TabActivity/TabHost shadows fake the tab host; these empty shadows take
 * their place, with TabSpec's so that the framework's own TabActivity and TabHost run (see robolectric.properties).
 */
public final class RealTabHostShadows {
    private RealTabHostShadows() {
    }

    /**
     * Extends the ActivityGroup shadow, so only the TabActivity fakes are dropped.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /**
     * Extends the ViewGroup shadow, so view group behaviour is kept while the TabHost fakes are
     * dropped.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
