/*
 * Runs as a Robolectric test with native graphics on a 360x800 dp xxhdpi screen, so the saved
 * picture has real pixels. The local GameBoxServer's base URL replaces HttpUrl.URL_RELEASE before
 * any activity is built. The entry screen then starts against loopback, the main looper is pumped
 * until answers from background threads have been drawn, and the decor view is walked for its text
 * and then drawn to a file.
 */
package com.milevex.gamebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.milevex.gamebox.network.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.GameBoxServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart test, see README): not a test. Starts the server stand-in on loopback,
 * points the app at it, launches the manifest's launcher activity, lets the home screen load,
 * prints the texts that are visible and writes a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so the run has to start from the project
        // root.
        File dir = new File("stubs/server");
        GameBoxServer server = new GameBoxServer(GameBoxServer.load(new File(dir, "data.json")), new File(dir, "picture.png"));
        // Port 0 lets the system pick a free port. The returned base URL is set before the
        // activity is built, so requests made during startup go to this server.
        HttpUrl.URL_RELEASE = server.start(0);
        System.out.println("server stand-in: " + HttpUrl.URL_RELEASE);

        // Asks the package manager for the manifest's launcher intent instead of naming a class,
        // so whichever activity is declared as the entry point gets started.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // setup takes the activity through create, start, resume and visible in one call.
        Activity activity = controller.setup().get();
        // 300 rounds of idling with a 10 ms sleep give roughly 3 s of wall time for answers to
        // post back to the main thread and be bound.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // as Android does for a translucent status bar: the content that fits system windows
        // starts below it
        View root = activity.getWindow().getDecorView();
        // The platform's status_bar_height dimension is read at the configured density, so the top
        // inset matches what a real device of this size would use.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Only the top inset is set; the left, right and bottom insets stay 0.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
        // A shorter pump lets the layout pass that the insets trigger finish before anything is
        // read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("visible texts:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a view that was never laid out would
        // have a zero size here and fail.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth-first and prints each non-empty TextView, buttons and edit fields
     * included, indented by two spaces.
     */
    private static void printTexts(View view) {
        // A view that is not shown, or is clipped fully off screen, is skipped together with its
        // whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
