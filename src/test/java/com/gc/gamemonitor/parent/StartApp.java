package com.gc.gamemonitor.parent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gc.gamemonitor.parent.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host (not a test: README's start command runs it alone).
 * Starts the server stand-in, points the app at it, launches the launcher through GMApplication,
 * follows the screens the app opens by itself, prints the texts of the screen it reaches and saves
 * a picture of it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        // Each screen the app starts on its own is followed in turn, so the loop stops at the
        // first screen that waits for the user.
        Activity screen = launch(SplashActivity.class);
        while (nextStarted() != null) {
            screen = follow();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view: at w360dp-h640dp-xhdpi, two pixels per dp, this
        // comes to at most 720 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }
}
