/*
 * Launches WelcomeActivity under Robolectric against the test server from TestSupport, for
 * inspection rather than assertions. After the splash time passes, it prints the window's view
 * tree and draws the decor view into a bitmap. Any showing dialog is drawn on top, dimmed and
 * centred, and the result is saved as a PNG. Activities WelcomeActivity starts are only recorded
 * by Robolectric, so the output always shows WelcomeActivity.
 */
package com.telmevia.xiaozhitiao;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.main.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the only way this machine can: under Robolectric, against the server stand-in.
 * Not a test (Surefire's default includes skip the name); run it with
 *   mvn -B test -Dtest=AppLauncher
 * It launches WelcomeActivity, lets the splash run, prints the view tree and writes
 * target/screenshots/WelcomeActivity.png (with the dialog on top, if one shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        System.out.println("Server stand-in at " + TestSupport.startServer().url());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        // Runs the main looper for 2.5 seconds so that splash delays and posted work complete.
        TestSupport.idle(Duration.ofMillis(2500));
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName());
        dump(root, "  ");

        // The qualifiers give a 360 × 640 dp screen at xhdpi, 2 pixels per dp, so a full-screen
        // decor view is 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Only the most recently created dialog is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            dump(top, "  ");
            // Alpha 0x99 is 153/255, a 60% black dim over the activity.
            canvas.drawColor(0x99000000);
            // Centres the dialog; e.g. a 600-pixel dialog on a 720-pixel root shifts right by 60.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        // The path is relative to the working directory, normally the project root under Maven.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void dump(View view, String indent) {
        // Each line shows the class name, the id's entry name if set, a TextView's text in quotes
        // and the size in pixels. Children are indented two more spaces per level.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
