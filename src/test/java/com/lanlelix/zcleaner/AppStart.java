/*
 * Walks through the app screen by screen instead of asserting anything. Each activity's decor view
 * is drawn into a bitmap and written as a numbered PNG. The looper then runs two seconds and the
 * walk follows the next intent the activity started, ending when none was started. Native graphics
 * mode makes drawing produce real pixels, and the qualifier fixes a 360×640 dp screen.
 */
package com.lanlelix.zcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start: launches LoadActivity as a phone would, follows each activity started after it and
 * writes a PNG of each screen to target/screens/. Run by `mvn test -Dtest=AppStart`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Numbering from 1 keeps the files in the order the screens appeared.
        for (int screen = 1; activity != null; screen++) {
            // Runs posted work first, so the drawing shows the screen after its pending updates.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + file);
            // Two seconds covers the splash screen's delay, which LoadActivityTest places between
            // 1400 and 1500 ms.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The class named in the intent is loaded by reflection; asSubclass throws if it is
            // not an Activity.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
