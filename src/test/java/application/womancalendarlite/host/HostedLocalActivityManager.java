package application.womancalendarlite.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of an ActivityGroup (the tab screen): Robolectric has no activity thread to embed
 * activities with, so each tab's activity is built and driven by an ActivityController, and its
 * window is handed to the TabHost as the framework's LocalActivityManager would.
 */
@Implements(LocalActivityManager.class)
public class HostedLocalActivityManager {
    /**
     * Insertion order, so dispatchDestroy destroys the tabs' activities in the order they were
     * created.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    private String currentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> child = children.get(id);
        // as the framework does on a tab switch: the shown tab's activity is paused, the new one resumed
        ActivityController<? extends Activity> old = children.get(currentId);
        // Switching to the same tab pauses nothing.
        if (old != null && old != child) old.pause();
        if (child == null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A tab's activity is built once, on first show, and driven up to resumed.
            child = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
            children.put(id, child);
        } else if (old != child) {
            child.resume();
        }
        currentId = id;
        // The TabHost embeds this window as the tab's content.
        return child.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        // null for a tab that was never shown.
        return child == null ? null : child.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return getActivity(currentId);
    }

    @Implementation
    protected void dispatchResume() {
        ActivityController<? extends Activity> child = children.get(currentId);
        // A finishing child is not brought back.
        if (child != null && !child.get().isFinishing()) child.start().resume();
    }

    /**
     * Only the shown child is paused; the others were paused on the tab switch.
     */
    @Implementation
    protected void dispatchPause(boolean finishing) {
        ActivityController<? extends Activity> child = children.get(currentId);
        if (child != null) child.pause();
    }

    @Implementation
    protected void dispatchStop() {
        ActivityController<? extends Activity> child = children.get(currentId);
        if (child != null) child.stop();
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // All children are destroyed, and the map is emptied so a later start builds anew.
        for (ActivityController<? extends Activity> child : children.values()) child.destroy();
        children.clear();
    }

    @Implementation
    protected void removeAllActivities() {
        dispatchDestroy(true);
    }
}
