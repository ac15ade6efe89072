// Stand-in for EasyHttp (com.hjq.http): helpers for converting request objects to JSON, finding a
// listener's result type and posting to the main thread.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.annotation.HttpRename;
import com.hjq.http.listener.OnHttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EasyUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private EasyUtils() {
    }

    /** Runs at once on the main thread, or posts to it from any other thread. */
    public static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /**
     * Turns an object into what org.json writes: a Map or bean into a JSONObject, a collection or
     * array into a JSONArray, strings, numbers and booleans stay as they are. Null entries are left out.
     */
    public static Object convertObject(Object object) {
        if (object == null || object instanceof JSONObject || object instanceof JSONArray
                || object instanceof CharSequence || object instanceof Number || object instanceof Boolean) {
            return object;
        }
        if (object instanceof Character || object instanceof Enum) {
            return object.toString();
        }
        try {
            if (object instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) object) {
                    array.put(convertObject(item));
                }
                return array;
            }
            if (object.getClass().isArray()) {
                JSONArray array = new JSONArray();
                int length = Array.getLength(object);
                for (int i = 0; i < length; i++) {
                    array.put(convertObject(Array.get(object, i)));
                }
                return array;
            }
            Map<?, ?> map = object instanceof Map ? (Map<?, ?>) object : beanToHashMap(object);
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    json.put(String.valueOf(entry.getKey()), convertObject(entry.getValue()));
                }
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The non-null fields of a bean (its own and its superclasses', without static, transient and
     * {@link HttpIgnore} fields), under their {@link HttpRename} name if they have one.
     */
    public static Map<String, Object> beanToHashMap(Object object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : getFields(object.getClass())) {
            if (field.isAnnotationPresent(HttpIgnore.class)) {
                continue;
            }
            Object value = getFieldValue(field, object);
            if (value != null) {
                map.put(getFieldName(field), value);
            }
        }
        return map;
    }

    /** The fields that can be sent: declared in the class and its non-library superclasses. */
    public static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        while (clazz != null && !clazz.getName().startsWith("java.") && !clazz.getName().startsWith("android.")) {
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    fields.add(field);
                }
            }
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

    public static String getFieldName(Field field) {
        HttpRename rename = field.getAnnotation(HttpRename.class);
        return rename != null ? rename.value() : field.getName();
    }

    public static Object getFieldValue(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The type argument T of the OnHttpListener&lt;T&gt; a listener implements (for example
     * HttpData&lt;Foo&gt; for an anonymous HttpCallback&lt;HttpData&lt;Foo&gt;&gt;); Object if it cannot be told.
     */
    public static Type getGenericType(Object listener) {
        if (listener == null) {
            return Object.class;
        }
        Class<?> clazz = listener.getClass();
        while (clazz != null && clazz != Object.class) {
            for (Type type : clazz.getGenericInterfaces()) {
                Type argument = getListenerArgument(type);
                if (argument != null) {
                    return argument;
                }
            }
            Type argument = getListenerArgument(clazz.getGenericSuperclass());
            if (argument != null) {
                return argument;
            }
            clazz = clazz.getSuperclass();
        }
        return Object.class;
    }

    private static Type getListenerArgument(Type type) {
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type rawType = parameterizedType.getRawType();
        if (!(rawType instanceof Class) || !OnHttpListener.class.isAssignableFrom((Class<?>) rawType)) {
            return null;
        }
        Type argument = parameterizedType.getActualTypeArguments()[0];
        return argument instanceof TypeVariable ? null : argument;
    }
}
