/*
 * Reads the add-device asset only on the first call and keeps the text in a static field, then
 * Gson parses that text into a fresh list of beans on every call. clearCache empties the field so
 * the next call reads the asset again.
 */
package app.scene.support;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.phone.bean.AddDeviceBean;

import java.lang.reflect.Type;
import java.util.List;

public class AddDeviceLoader {

    private static String cachedJson;

    public static List<AddDeviceBean> loadAddDevices(Context context) {
        if (cachedJson == null) {

            AssetReader reader = new AssetReader();
            cachedJson = reader.readAsset(context, "CoorAddData.json");
        }

        Gson gson = new Gson();

        Type listType = new TypeToken<List<AddDeviceBean>>() {
        }.getType();

        return gson.fromJson(cachedJson, listType);
    }

    public static void clearCache() {
        cachedJson = null;
    }
}
