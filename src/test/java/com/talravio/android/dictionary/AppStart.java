/*
 * Boots the app's main screen under Robolectric with two local servers running, then reports what
 * the user would see. start() creates the cloud server and writes the online lookup server's URL
 * template into the default preferences before MainActivity is built. It then launches the
 * activity, idles the main looper, prints the visible texts through print() and renders the decor
 * view into a PNG before stopping the cloud server.
 */
package com.talravio.android.dictionary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.cloudserver.CloudServer;
import com.talravio.android.dictionary.activities.OnlineLookupLoadInfoTask;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.lookup.OnlineLookupServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: starts the cloud server stand-in on the loopback port that the app's settings name and
 * the online lookup stand-in (its address goes into the lookup setting),
 * launches MainActivity under Robolectric, prints the texts on the screen and writes a screenshot
 * to target/screenshot.png. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // No start call follows, so the constructor alone brings the server up; the same object is
        // stopped once the screenshot is written.
        CloudServer cloudServer = new CloudServer(CloudServer.DEFAULT_PORT);
        // commit() writes synchronously, so the template is stored before the activity below can
        // read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(
                OnlineLookupLoadInfoTask.URL_TEMPLATE_KEY, new OnlineLookupServer().getUrlTemplate()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what startup posted to the main looper, so the views show it before they are read
        // and drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getTitle() + ":");
        print(root);
        // Sized to the decor view's layout: 360×640 dp at xhdpi (2×) gives 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must exist or the
        // stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        cloudServer.stop();
    }

    /**
     * Walks depth-first in child order. A view whose isShown() is false is skipped with its whole
     * subtree. Only TextViews with non-empty text are printed, Buttons and EditTexts included,
     * each under its simple class name.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
