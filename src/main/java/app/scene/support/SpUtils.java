package app.scene.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.veltaren.phone.app.AppApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences 工具类
 */
@SuppressLint("ApplySharedPref")
public final class SpUtils {

    /**
     * Holds one wrapper per preferences file name, keyed by name.
     */
    private static final Map<String, SpUtils> instances = new HashMap<>();
    private SharedPreferences preferences;

    public static SpUtils getDefault() {
        return getInstance("", 0);
    }

    public static SpUtils getWithMode(int mode) {
        return getInstance("", mode);
    }

    public static SpUtils getByName(String spName) {
        return getInstance(spName, 0);
    }

    /**
     * A null or whitespace-only name maps to "spUtils". The mode only takes effect when the first
     * instance for a name is created; later calls with another mode get the existing instance.
     */
    public static SpUtils getInstance(String spName, int mode) {
        if (isBlank(spName)) {
            spName = "spUtils";
        }
        SpUtils spUtils = instances.get(spName);
        if (spUtils == null) {
            // The second lookup inside the lock stops two threads from each creating an instance
            // for the same name.
            synchronized (SpUtils.class) {
                spUtils = instances.get(spName);
                if (spUtils == null) {
                    spUtils = new SpUtils(spName, mode);
                    instances.put(spName, spUtils);
                }
            }
        }
        return spUtils;
    }

    private SpUtils(String spName) {
        preferences = AppApplication.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    private SpUtils(String spName, int mode) {
        preferences = AppApplication.getInstance().getSharedPreferences(spName, mode);
    }

    // ==============put==============

    /**
     * 向 sp 的指定 Key 存值
     * 使用 {@link SharedPreferences.Editor#apply()} 进行异步保存
     *
     * @param key key
     * @param value value
     */
    public void putString(@NonNull String key, String value) {

        putString(key, value, false);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param isEditor 为 true，则使用 {@link SharedPreferences.Editor#commit()}进行同步保存；
     *                 为 false，则使用 {@link SharedPreferences.Editor#apply()} 进行异步保存
     */
    public void putString(@NonNull String key, String value, boolean isEditor) {
        if (isEditor) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @return 默认值是空字符串 {@code ""}
     */
    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @param defaultValue 获取默认值
     */
    public String getString(@NonNull String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putInt(@NonNull String key, int value) {
        putInt(key, value, false);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putInt(@NonNull String key, int value, boolean isEditor) {
        if (isEditor) {
            preferences.edit().putInt(key, value).commit();
        } else {
            preferences.edit().putInt(key, value).apply();
        }
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @return 默认值是 {@code -1}
     */
    public int getInt(@NonNull String key) {
        return getInt(key, -1);
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @param defaultValue 获取默认值
     */
    public int getInt(@NonNull String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putLong(@NonNull String key, long value) {
        putLong(key, value, false);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putLong(@NonNull String key, long value, boolean isEditor) {
        if (isEditor) {
            preferences.edit().putLong(key, value).commit();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @return 默认值是 {@code -1}
     */
    public long getLong(@NonNull String key) {
        return getLong(key, -1L);
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @param defaultValue 获取默认值
     */
    public long getLong(@NonNull String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putFloat(@NonNull String key, float value) {
        putFloat(key, value, false);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putFloat(@NonNull String key, float value, boolean isEditor) {
        if (isEditor) {
            preferences.edit().putFloat(key, value).commit();
        } else {
            preferences.edit().putFloat(key, value).apply();
        }
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @return 默认值是 {@code -1}
     */
    public float getFloat(@NonNull String key) {
        return getFloat(key, -1f);
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @param defaultValue 获取默认值
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putBoolean(@NonNull String key, boolean value) {
        putBoolean(key, value, false);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putBoolean(@NonNull String key, boolean value, boolean isEditor) {
        if (isEditor) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @return 默认值是 {@code false}
     */
    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @param defaultValue 获取默认值
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putStringSet(@NonNull String key, Set<String> value) {
        putStringSet(key, value, false);
    }

    /**
     * 向 sp 的指定 Key 存值
     *
     * @param value value
     */
    public void putStringSet(@NonNull String key, Set<String> value, boolean isEditor) {
        if (isEditor) {
            preferences.edit().putStringSet(key, value).commit();
        } else {
            preferences.edit().putStringSet(key, value).apply();
        }
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @return 默认值是 {@link Collections#emptySet()}
     */
    public Set<String> getStringSet(@NonNull String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }

    /**
     * 获取 sp 中指定 Key 的值
     *
     * @param defaultValue 获取默认值
     */
    public Set<String> getStringSet(@NonNull String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    // =============get/remove/clear=================

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public boolean contains(@NonNull String key) {
        return preferences.contains(key);
    }

    public void remove(@NonNull String key) {
        remove(key, false);
    }

    public void remove(@NonNull String key, boolean isEditor) {
        if (isEditor) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * 清除 sp 下所有 Key/Value
     */
    public void clear() {
        clear(false);
    }

    /**
     * 清除 sp 下所有 Key/Value
     *
     * @param isEditor 为 true，则使用 {@link SharedPreferences.Editor#commit()}进行同步保存；
     *                 为 false，则使用 {@link SharedPreferences.Editor#apply()} 进行异步保存
     */
    public void clear(boolean isEditor) {
        if (isEditor) {
            preferences.edit().clear().commit();
        } else {
            preferences.edit().clear().apply();
        }
    }

    /**
     * A null string, an empty string or an all-whitespace string counts as blank.
     */
    private static boolean isBlank(String s) {
        if (s == null) return true;
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
