// Stand-in for GsonFactory (com.hjq.gson.factory): told about JSON values whose type does not fit.
package com.hjq.gson.factory;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

public interface JsonCallback {

    /**
     * @param typeToken the type that was expected
     * @param fieldName the field (last part of the JSON path), null at the top level
     * @param jsonToken what the JSON had instead
     */
    void onTypeException(TypeToken<?> typeToken, String fieldName, JsonToken jsonToken);
}
