/*
 * Starts the app the way a launch does, under Robolectric with native graphics on a 960 by 600 dp
 * screen. The order matters: MapsProvider is registered and seeded, ServiceStandIn is started,
 * then SplashActivity runs and is polled until it asks for the next screen. ShowMapActivity is
 * built from that captured Intent and made visible. Both panes are then checked for a real width,
 * and the whole window is drawn to a PNG file.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.mapamai.maps.batchgeocode.MapsProvider;

import java.io.FileOutputStream;

import com.eldarex.stub.ServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a person sees it: SplashActivity hands over to ShowMapActivity, whose window
 * shows the address list pane and the map pane. Also the README's start command, which writes the
 * screenshot target/main.png. It starts the server stand-in (ServiceStandIn) for the app's sync, and
 * the batch-geocode app's provider is there with one sample project, so the import item has a
 * project to offer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp")
public class AppStartTest {

    @Test
    public void splashStartsMainScreenWithBothPanes() throws Exception {
        // Registers MapsProvider under its authority so the inserts below resolve to it; this must
        // come before any content resolver call.
        Robolectric.setupContentProvider(MapsProvider.class, MapsProvider.AUTHORITY);
        String bg = "content://" + MapsProvider.AUTHORITY + "/";
        ContentValues v = new ContentValues();
        v.put("project_name", "Sample deliveries");
        v.put("desc", "One stop in Berlin");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(bg + "maps"), v);
        // The same ContentValues object is reused, so it is cleared first to keep the project's
        // columns out of the marker row.
        v.clear();
        v.put("p_id", 1);
        v.put("poi_id", 1);
        v.put("info_title", "Bakery");
        v.put("info_desc", "Main St 1");
        v.put("lat", "52.5");
        v.put("lon", "13.4");
        v.put("gid", -1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(bg + "markers"), v);
        // The port ServiceStandIn bound to is printed, so a run's output shows where the app's
        // sync calls are served.
        System.out.println("Server stand-in: https://service.example -> 127.0.0.1:" + ServiceStandIn.start().port());
        // setup() runs create, start and resume, so SplashActivity's start logic is under way
        // before polling begins.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // The handover may be delayed, so this polls up to 100 times at 50 ms, about five seconds,
        // before the null check fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("SplashActivity started nothing", next);
        assertEquals(ShowMapActivity.class.getName(), next.getComponent().getClassName());

        // Reusing the captured Intent gives ShowMapActivity the extras the splash screen passed;
        // visible() attaches the window so views are measured.
        ShowMapActivity main = Robolectric.buildActivity(ShowMapActivity.class, next).setup().visible().get();
        View list = main.findViewById(android.R.id.list);
        View map = main.getFragmentManager().findFragmentById(R.id.map_container).getView();
        // A width above zero shows the pane was laid out in the w960dp configuration, not merely
        // present.
        assertTrue(list.isShown() && list.getWidth() > 0);
        assertTrue(map.isShown() && map.getWidth() > 0);

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's full size, so the image covers the whole window with
        // both panes.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // FileOutputStream fails if the target directory does not exist; try-with-resources closes
        // the stream even if compress throws.
        try (FileOutputStream o = new FileOutputStream("target/main.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
