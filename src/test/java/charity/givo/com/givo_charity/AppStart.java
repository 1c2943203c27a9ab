/*
 * Robolectric run with native graphics. It starts a freshly seeded local server, then builds the
 * launcher activity through setup. Next it measures and draws the window at 480 by 800 into a
 * bitmap and saves it as a PNG. Finally it prints the activity's name and each visible non-empty
 * text.
 */
package charity.givo.com.givo_charity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import charity.givo.com.givo_charity.startup.Login;

/**
 * Starts the app as README says: the server stand-in, then the launcher activity; writes a screenshot of
 * the first screen to target/start-screen.png and prints its texts. Not a test (surefire runs *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // freshServer sets the base URL property before Login is built, so the app's requests go
        // to this server.
        System.out.println("server stand-in at " + AppTestSupport.freshServer().baseUrl());
        Activity activity = Robolectric.buildActivity(Login.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Exact 480 by 800 measure specs make the drawn views fill exactly the bitmap created
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        // try-with-resources closes the stream once the PNG has been written.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("first screen: " + activity.getClass().getSimpleName() + ", screenshot " + out.getAbsolutePath());
        // texts walks only visible views in layout order, so the printed lines follow the screen
        // from top to bottom.
        for (String text : AppTestSupport.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
