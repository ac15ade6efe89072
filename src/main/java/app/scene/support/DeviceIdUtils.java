/*
 * Produces a device identifier and keeps it in the private preferences file device_uuid under the
 * key uuid. When no value is stored, it builds a UUID from the hash of the Android ID and the hash
 * of a string of build fields, saves it with apply, and returns it. After that the stored value
 * wins, so later changes to the ID or the build leave the result as it is.
 */
package app.scene.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Random;
import java.util.UUID;

/**
 * 生成设备唯一ID
 */
public class DeviceIdUtils {

    public static String getDeviceUuid(Context context) {
        String deviceUuid = loadSavedUuid(context);
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = generateUuid(context);
            saveUuid(context, deviceUuid);
        }
        return deviceUuid;
    }

    private static String generateUuid(Context context) {
        String androidId = getAndroidId(context);
        // 某些设备 ANDROID_ID 可能为 9774d56d682e549c，这里兜底为随机值
        if ("9774d56d682e549c".equals(androidId)) {
            // A matching ID is swapped for three random ints in hex, so those devices get a random
            // value rather than one they share.
            Random random = new Random();
            androidId = Integer.toHexString(random.nextInt()) +
                    Integer.toHexString(random.nextInt()) +
                    Integer.toHexString(random.nextInt());
        }
        // Each half is a 32-bit String hash widened to long, so the UUID carries 64 bits of input.
        return new UUID(androidId.hashCode(), getBuildFingerprint().hashCode()).toString();
    }

    private static void saveUuid(Context context, String uuid) {
        SharedPreferences preferences = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        preferences.edit().putString("uuid", uuid).apply();
    }

    @Nullable
    private static String loadSavedUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        return preferences.getString("uuid", null);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static String getBuildFingerprint() {
        StringBuffer buildSB = new StringBuffer();
        buildSB.append(Build.BRAND);
        buildSB.append("/");
        buildSB.append(Build.PRODUCT); //手机产品名
        buildSB.append("/");
        buildSB.append(Build.DEVICE); //手机设备参数
        buildSB.append("/");
        buildSB.append(Build.ID); //修订版本列表
        buildSB.append("/");
        buildSB.append(Build.VERSION.INCREMENTAL); // 源码控制版本号
        return buildSB.toString();
    }
}
