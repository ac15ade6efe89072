// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif): the served library decodes
// in native code that does not load on the JVM. This one shows the GIF resource's first frame and
// keeps the animation state (running after reset, halted by stop) as the real drawable reports it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;

    /** Decodes the GIF of the raw or drawable resource; an id with no resource throws Resources.NotFoundException. */
    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decode(res, id));
        running = true;
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        try (InputStream in = res.openRawResource(id)) {
            // BitmapFactory also decodes PNG, JPEG and other formats, so a resource that is not a
            // GIF loads here, whereas the library's GifDrawable throws a GifIOException.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a GIF: resource " + id);
            }
            return bitmap;
        }
    }

    /** Plays the animation from its first frame. */
    public void reset() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Frees the frame; the drawable shows nothing afterwards. */
    public void recycle() {
        running = false;
        getBitmap().recycle();
    }
}
