/*
 * Starts the app's tab screen against a Drive replacement listening on loopback, prints the
 * visible texts of that screen, and saves a picture of it. The server is started on port 0 and its
 * root URL goes into the drive.rootUrl system property before the tabs start. The decor view is
 * then walked depth-first for its texts and drawn into a bitmap, which is written as a PNG under
 * target. Native graphics mode is what makes that drawing produce real pixels.
 */
package application.womancalendarlite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import application.womancalendarlite.android.activities.tabs.CalendarTabActivity;
import application.womancalendarlite.host.AppHost;
import application.womancalendarlite.stubs.DriveReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test): starts the app at its launcher with the real
 * Application class, prints the texts that the screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The Drive replacement on loopback, and the setting that points the Drive client at it.
        DriveReplacementServer drive = DriveReplacementServer.start(0);
        // Set before startTabs, so the value is in place when the app starts up.
        System.setProperty("drive.rootUrl", drive.rootUrl());
        ActivityController<CalendarTabActivity> tabs = AppHost.startTabs();
        Activity screen = tabs.get();
        View root = screen.getWindow().getDecorView();
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        print(root);
        // The bitmap takes the decor view's laid-out width and height, so the whole window is
        // captured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
        drive.stop();
    }

    /**
     * Walks the views depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree. Each non-empty TextView text is printed on its own line.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
