/*
 * Returns the raw area JSON text read from assets through AssetReader; parsing is left to the
 * caller.
 */
package com.veltaren.phone.util;

import android.content.Context;

import java.io.IOException;

import app.scene.support.AssetReader;

/**
 * Reads the area list (provinces, their cities, and the cities' districts, each with its code,
 * name and childs) from assets/area.json.
 */
public class AreaLoader {

    public String readJson(Context context) throws IOException {
        String json = new AssetReader().readAsset(context, "area.json");
        // A null read becomes an IOException, so callers handle one failure path.
        if (json == null) {
            throw new IOException("area.json cannot be read");
        }
        return json;
    }
}
