/*
 * Loads a whole asset file into one UTF-8 string, logging and returning null on any read error.
 */
package app.scene.support;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file from the app's assets.
 */
public class AssetReader {

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public String readAsset(Context context, String fileName) {
        // try-with-resources closes the stream on both the success path and the failure path.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character from being split across
            // two 8192-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w("AssetReader", "cannot read asset " + fileName, e);
            return null;
        }
    }
}
