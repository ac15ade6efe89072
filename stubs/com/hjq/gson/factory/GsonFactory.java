// Stand-in for GsonFactory (com.hjq.gson.factory.GsonFactory): Gson builders that parse leniently. A
// value whose type does not fit its field is skipped (the field keeps its default) and reported to
// the JsonCallback, instead of failing the whole parse.
package com.hjq.gson.factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonFactory {

    private static volatile JsonCallback jsonCallback;

    private GsonFactory() {}

    public static void setJsonCallback(JsonCallback callback) {
        jsonCallback = callback;
    }

    public static GsonBuilder newGsonBuilder() {
        return new GsonBuilder().registerTypeAdapterFactory(new LenientTypeAdapterFactory());
    }

    /**
     * Wraps every adapter Gson picks after this factory: the value is read as a tree first, and if
     * the real adapter cannot convert it, null is returned and the callback told.
     */
    private static final class LenientTypeAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {

                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonToken token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    String path = in.getPath();
                    JsonElement element = JsonParser.parseReader(in);
                    try {
                        return delegate.fromJsonTree(element);
                    } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                        JsonCallback callback = jsonCallback;
                        if (callback != null) {
                            callback.onTypeException(type, fieldName(path), token);
                        }
                        return null;
                    }
                }
            };
        }

        /**
         * "$.data.name" gives "name"; "$" gives null.
         */
        private static String fieldName(String path) {
            int index = path.lastIndexOf('.');
            return index < 0 ? null : path.substring(index + 1);
        }
    }
}
