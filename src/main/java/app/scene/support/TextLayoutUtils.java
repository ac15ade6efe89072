/*
 * Finds how a TextView would wrap its current text in a given width by building a StaticLayout
 * from the view's own paint and spacing.
 */
package app.scene.support;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Splits a TextView's text into the lines it would be drawn in.
 */
public class TextLayoutUtils {

    /**
     * Lays the text out with the view's paint, padding and line spacing in the given width and
     * returns one string per line, without line breaks.
     */
    public static String[] splitLines(TextView textView, int width) {
        CharSequence text = textView.getText();
        // Only the text area is laid out. For example, width 300 with 16 left and 16 right padding
        // gives 268; a negative result is clamped to 0.
        int textWidth = Math.max(0, width - textView.getPaddingLeft() - textView.getPaddingRight());
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        String[] lines = new String[layout.getLineCount()];
        for (int i = 0; i < lines.length; i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            // A line that ends at a hard break includes its newline, which is dropped here.
            lines[i] = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
        }
        return lines;
    }
}
