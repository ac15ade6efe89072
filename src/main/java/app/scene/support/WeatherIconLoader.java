/*
 * Finds the weather icon entry whose code equals a weather group. It parses the WeatherIcon.json
 * asset into a static list on first use and reuses that list until clearWeatherIconCache drops it.
 */
package app.scene.support;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.phone.bean.WeatherIconBean;

import java.util.List;

public class WeatherIconLoader {
    private static List<WeatherIconBean> cachedWeatherIcons;

    public static WeatherIconBean findWeatherIcon(Context context, int weatherGroup) {
        if (cachedWeatherIcons == null) {
            String jsonDataStr = new AssetReader().readAsset(context, "WeatherIcon.json");
            cachedWeatherIcons = (List) new Gson().fromJson(jsonDataStr, new TypeToken<List<WeatherIconBean>>() {
            }.getType());
        }
        // A linear search that returns the first entry with a matching code, or null when no entry
        // has that code.
        for (WeatherIconBean weatherIconBean : cachedWeatherIcons) {
            if (weatherIconBean.getCode() == weatherGroup) {
                return weatherIconBean;
            }
        }
        return null;
    }

    public static void clearWeatherIconCache() {
        cachedWeatherIcons = null;
    }
}
