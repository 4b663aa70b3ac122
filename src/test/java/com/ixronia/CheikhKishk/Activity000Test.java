/*
 * Robolectric test with native graphics that builds the launcher and waits for its asynchronously
 * loaded row icons. It checks each row's title and icon, then saves a PNG of the whole window. The
 * wait loop alternates a short sleep with idling the main looper, so the loader's results get
 * delivered. Row titles and the screenshot path are printed for inspection.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The launcher lists the six screens with their icons; the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Activity000Test {
    @Test
    public void listsTheScreensWithTheirIcons() throws Exception {
        // setup() drives the activity through create, start and resume, so the list has laid out
        // its rows.
        Activity000 launcher = Robolectric.buildActivity(Activity000.class).setup().get();
        ListView list = launcher.getListView();
        String[] titles = {"Lessons 1", "Lessons 2", "Lessons 3", "Lessons 4", "Lessons 5", "Lessons 6"};
        // Counts the laid-out row views, so all six rows must be on screen.
        assertEquals(titles.length, list.getChildCount());
        // The icons come from the loader's own thread.
        for (int tries = 0; tries < 100 && !iconsShown(list); tries++) {
            // At most 100 tries of 20 ms, about two seconds; after that the assertions run anyway
            // and fail on the first missing icon.
            Thread.sleep(20);
            // Idling delivers the messages the loader thread posted to the main looper; sleeping
            // alone would never make an icon appear.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
            assertEquals(titles[i], title);
            // The title doubles as the failure message, naming the row that lacks an icon.
            assertNotNull(title, ((ImageView) row.findViewById(android.R.id.icon)).getDrawable());
            System.out.println("row " + i + ": " + title);
        }
        View decor = launcher.getWindow().getDecorView();
        // Sized to the decor view after layout; a zero width or height would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The target path is relative to the directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/activity000.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/activity000.png");
    }

    /**
     * True only when every row has a drawable; an empty list counts as shown.
     */
    private static boolean iconsShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(android.R.id.icon)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
