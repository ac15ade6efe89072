/*
 * Turns a device type name into an asset path, opens it as UTF-8 and has a shared Gson bind the
 * JSON to whatever class the caller passes. This lets one file back different bean views of the
 * same type. Any failure becomes a logged warning and a null result.
 */
package device.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a device type's configuration from assets/device_config/{deviceType}.json into the bean
 * the caller asks for (the base info, or the control data of one kind of device).
 */
public class DeviceConfigLoader {
    /**
     * A single Gson instance is reused for every load; Gson instances can be shared between
     * threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null when the type is empty or has no configuration file.
     */
    public static <T> T loadDeviceConfig(Context context, String deviceType, Class<T> clazz) {
        if (deviceType == null || deviceType.isEmpty()) return null;
        // The type goes into the path unchanged, so "adjustLight" opens
        // device_config/adjustLight.json. try-with-resources closes the stream whether parsing
        // succeeds or throws.
        try (Reader reader = new InputStreamReader(context.getAssets().open("device_config/" + deviceType + ".json"),
                StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, clazz);
        } catch (Exception e) {
            Log.w("DeviceConfigLoader", "no config for device type " + deviceType);
            return null;
        }
    }
}
