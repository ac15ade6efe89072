/*
 * Reads the WeatherConditionType.json asset once and keeps the raw JSON in a static field until
 * clearWeatherTypeCache. Each call parses the JSON again, so every caller gets its own new list
 * and changes to one list do not affect the others.
 */
package app.scene.support;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.phone.bean.WeatherTypeBean;

import java.util.List;

public class WeatherTypeLoader {
    private static String cachedWeatherTypeJson;

    public static List<WeatherTypeBean> loadWeatherTypes(Context context) {
        if (cachedWeatherTypeJson == null) {
            cachedWeatherTypeJson = new AssetReader().readAsset(context, "WeatherConditionType.json");
        }
        List weatherTypeList = (List) new Gson().fromJson(cachedWeatherTypeJson, new TypeToken<List<WeatherTypeBean>>() {
        }.getType());
        return weatherTypeList;
    }

    public static void clearWeatherTypeCache() {
        cachedWeatherTypeJson = null;
    }
}
