// Stand-in for EasyHttp (com.hjq.http): request logging, on only while EasyConfig's log is enabled.
package com.hjq.http;

import android.util.Log;

import com.hjq.http.request.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EasyLog {

    private EasyLog() {
    }

    public static void print(HttpRequest<?> httpRequest, String log) {
        EasyConfig config = EasyConfig.getInstance();
        if (!config.isLogEnabled() || log == null) {
            return;
        }
        Log.d(config.getLogTag(), log);
    }

    /** Logs a JSON text indented; text that is not JSON is logged as it is. */
    public static void printJson(HttpRequest<?> httpRequest, String json) {
        if (json == null || !EasyConfig.getInstance().isLogEnabled()) {
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (JSONException e) {
            text = json;
        }
        print(httpRequest, text);
    }
}
