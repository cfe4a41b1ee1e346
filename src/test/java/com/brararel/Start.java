package com.brararel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brararel.Activity.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from its launcher against the server stand-in, as a user would, saves
 * a picture of the screen it lands on (target/start.png) and prints what that screen shows.
 * Run: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Ride-service stand-in at " + server.baseUrl());
        launch(SplashActivity.class);
        Activity screen = next();
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out window. Real pixels come from the class's
        // NATIVE graphics mode.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, whose target folder must already exist,
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (picture: target/start.png)");
        System.out.println("Shows: " + texts(root));
    }
}
