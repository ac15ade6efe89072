/*
 * Reads the recommended-scene asset only on the first call and keeps the text in a static field;
 * Gson then parses it into a fresh list of beans on every call. clearCache empties the field so
 * the next call reads the asset again.
 */
package app.scene.support;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.phone.bean.RecommendSceneBean;

import java.lang.reflect.Type;
import java.util.List;

public class SceneRecommendLoader {

    private static String cachedJson;

    public static List<RecommendSceneBean> loadRecommendScenes(Context context) {

        if (cachedJson == null) {

            AssetReader reader = new AssetReader();

            cachedJson = reader.readAsset(context, "SceneRecommendData.json");
        }

        Gson gson = new Gson();

        Type listType =
                new TypeToken<List<RecommendSceneBean>>() {}.getType();

        return gson.fromJson(cachedJson, listType);
    }

    public static void clearCache() {

        cachedJson = null;
    }
}
