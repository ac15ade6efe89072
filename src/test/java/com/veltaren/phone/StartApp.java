package com.veltaren.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (tools/start.sh): starts the backend stand-in and the app's launcher under
 * Robolectric, as a new user would, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner runner = AppRunner.start().launch();
        System.out.println("=== " + runner.current().getClass().getSimpleName() + " shows:");
        for (String text : runner.texts()) System.out.println("  " + text);
        try {
            View screen = runner.current().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== picture: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("=== no picture: native graphics unavailable here (" + e + ")");
        }
    }
}
