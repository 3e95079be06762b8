package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wildma.pictureselector.PictureSelectActivity;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** What the shop screens' tests share: a picture on disk, the picture picker, a view by its text. */
public final class ShopScreens {
    private ShopScreens() {
    }

    /** A small PNG picture in the app's cache. */
    public static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The screen last asked for (the queues of started screens emptied). */
    public static ShadowActivity.IntentForResult lastStarted(Activity activity) {
        // the latest comes first
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // dropped
        }
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
        return last;
    }

    /** Answers the picture picker that the activity just started with a picture of this name. */
    public static void pick(Activity activity, String name) throws IOException {
        pick(lastStarted(activity), activity, name);
    }

    /** Answers this picker request with a picture of this name, to the activity (one recreated since, say). */
    public static void pick(ShadowActivity.IntentForResult request, Activity activity, String name) throws IOException {
        Intent intent = new Intent(request.intent).putExtra(PictureSelector.PICTURE_PATH_EXTRA, picture(name).getPath());
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, intent).setup().get();
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps this picture, turns the screen while the picker is open, and answers the new screen. */
    public static <T extends Activity> T pickAcrossATurn(ActivityController<T> screen, int picture, String name) throws IOException {
        screen.get().findViewById(picture).performClick();
        ShadowActivity.IntentForResult request = lastStarted(screen.get());
        screen.recreate();
        pick(request, screen.get(), name);
        return screen.get();
    }

    /** The first TextView under the root that shows this text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of the "me" tab of the main screen and waits until it starts a screen. */
    public static void openFromMe(Activity main, int row) {
        lastStarted(main);
        main.findViewById(com.telmevia.xiaozhitiao.R.id.tab_wo).performClick();
        main.findViewById(row).performClick();
        await("the screen of the row", () -> shadowOf(main).peekNextStartedActivity() != null);
    }
}
