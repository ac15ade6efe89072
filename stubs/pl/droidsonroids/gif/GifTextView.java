// Stand-in for android-gif-drawable's GifTextView (pl.droidsonroids.gif): a TextView whose compound
// drawables the app sets to GifDrawables (see GifDrawable for why the served library is not used).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the library's, compound drawables from XML attributes do not become GifDrawables here.
 */
public class GifTextView extends TextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
