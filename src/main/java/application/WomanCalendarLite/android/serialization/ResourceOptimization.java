/*
 * Removes from the shared history map every day whose checkParametersForTrim(false) returns false,
 * while a flag in Globals is raised for the whole pass. The loop locks the map and walks a copy of
 * its keys, so removing entries never disturbs the iteration. Keys that map to null are kept.
 */
package application.WomanCalendarLite.android.serialization;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import application.WomanCalendarLite.android.application.Globals;
import application.WomanCalendarLite.support.global.GlobalsCollectionWrapper;
import application.WomanCalendarLite.support.parameters.StateForDay;

/**
 * Drops the days that hold no parameter from the loaded history; Globals' key tells others
 * (waitUntilSyncronized) that it is working.
 */
public class ResourceOptimization {

    private final GlobalsCollectionWrapper wrapper;

    public ResourceOptimization(GlobalsCollectionWrapper wrapper, SharedPreferences preferences) {
        this.wrapper = wrapper;
    }

    public void optimization() {
        Globals.getInstance().setKeyOpt(true);
        try {
            Map<String, StateForDay> map = wrapper.getGlobalMap();
            synchronized (map) {
                for (String key : new ArrayList<>(map.keySet())) {
                    StateForDay day = map.get(key);
                    if (day != null && !day.checkParametersForTrim(false)) {
                        map.remove(key);
                    }
                }
            }
        } finally {
            // This runs in finally, so the flag is lowered even when a check throws.
            Globals.getInstance().setKeyOpt(false);
        }
    }
}
