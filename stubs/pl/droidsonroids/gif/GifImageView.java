// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): an ImageView the app hands
// a GifDrawable to (see GifDrawable for why the served library is not used).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Unlike the library's, setImageResource and an XML src attribute create no GifDrawable here.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
