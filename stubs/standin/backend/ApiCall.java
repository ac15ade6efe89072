// Stand-in for the smart-home cloud API: one request as a route sees it (path, the "data" object of
// the JSON body, the signed-in user found from the bearer token), and the error a route throws.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class ApiCall {

    public final String path;
    public final JsonObject data;
    /** The bearer token sent, or null. */
    public final String token;
    /** The user the token belongs to, or null. */
    public final Store.User user;

    ApiCall(String path, JsonObject data, String token, Store.User user) {
        this.path = path;
        this.data = data;
        this.token = token;
        this.user = user;
    }

    /** The string value of a data field, or null when it is absent or null. */
    public String str(String name) {
        JsonElement e = data.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The string value of a data field; an absent or empty value is a bad request. */
    public String need(String name) {
        String value = str(name);
        if (value == null || value.isEmpty()) {
            throw new Fail(Fail.BAD_REQUEST, "Missing " + name);
        }
        return value;
    }

    public double num(String name, double fallback) {
        JsonElement e = data.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsDouble();
    }

    public List<String> strings(String name) {
        List<String> list = new ArrayList<>();
        JsonElement e = data.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                if (!item.isJsonNull()) {
                    list.add(item.getAsString());
                }
            }
        }
        return list;
    }

    /** A reply other than success: the envelope code and message, and the HTTP status to send it with. */
    public static final class Fail extends RuntimeException {
        public static final int BAD_REQUEST = 400;
        /** No bearer token on a path that needs a signed-in user. */
        public static final int NO_TOKEN = 401;
        /** A bearer token that was never issued or was signed out (ChangeAccountActivity drops the saved account). */
        public static final int TOKEN_INVALID = 10401;
        public static final int NOT_FOUND = 404;
        /** Unknown account or wrong password (LoginFormController marks the password field). */
        public static final int ACCOUNT_PWD = 11018;
        public static final int SMS_CODE_WRONG = 11001;
        public static final int SMS_NOT_VERIFIED = 11002;
        public static final int PHONE_TAKEN = 11003;
        public static final int PWD_MISMATCH = 11004;
        /** The house is gone or the user is not in it (AppApplication shows the lost-house dialog). */
        public static final int HOUSE_LOST = 90007;

        public final int code;
        public final int status;

        public Fail(int code, String message) {
            this(200, code, message);
        }

        public Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
