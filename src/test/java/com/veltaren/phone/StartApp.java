/*
 * Runs as a single test, so a command can start it and read its output. The first screen's texts
 * are printed one per line. A PNG of the activity's window, with every dialog still showing
 * layered on top, is then written to target/start-screen.png. Drawing needs Robolectric's native
 * graphics. Anything thrown while drawing is caught and printed, so the run still passes with the
 * texts it has already printed.
 */
package com.veltaren.phone;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (tools/start.sh): starts the backend stand-in and the app's launcher under
 * Robolectric, as a new user would, and prints what the first screen shows and draws it, with the
 * dialogs shown over it.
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
            // A view that has not been laid out reports a width or height of 0, and
            // Bitmap.createBitmap throws on a size of 0, so each side is at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            // the dialogs shown over the screen, each dimmed behind and placed by its window's gravity
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog that was shown but has since been dismissed is skipped.
                if (!dialog.isShowing()) continue;
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                View over = dialog.getWindow().getDecorView();
                // The dim covers everything drawn so far, including earlier dialogs; for example,
                // a dimAmount of 0.6 gives black at alpha 153.
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                Rect at = new Rect();
                // Places the dialog's size inside the whole bitmap by its gravity: CENTER with a
                // 200x100 dialog on a 1080x1920 bitmap gives left 440 and top 910.
                Gravity.apply(params.gravity, over.getWidth(), over.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), at);
                // save and restore undo the translate, so the next dialog is placed from the
                // bitmap's corner again.
                canvas.save();
                canvas.translate(at.left, at.top);
                over.draw(canvas);
                canvas.restore();
            }
            // The path is relative to the working directory the run starts in.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== picture: " + png.getAbsolutePath());
        } catch (Throwable e) {
            // Catching Throwable rather than Exception also covers errors such as a native library
            // that fails to load.
            System.out.println("=== no picture: native graphics unavailable here (" + e + ")");
        }
    }
}
