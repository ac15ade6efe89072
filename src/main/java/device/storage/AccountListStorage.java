/*
 * Keeps every saved LoginBean as one Gson JSON string under a single key in a private preferences
 * file. loadAccountList parses that string back, and saveAccountList overwrites it whole, so
 * callers read the list, change it in memory and write all of it back. A store that was never
 * written reads as null, not as an empty list.
 */
package device.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltaren.api.entity.LoginBean;

import java.util.List;

/**
 * The saved logins of every account used on this phone, most recent first, kept as JSON in
 * preferences. Callers add, switch and remove accounts in the list and save it back whole.
 */
public class AccountListStorage {
    private static final String PREFS_NAME = "account_list";
    private static final String KEY_ACCOUNTS = "accounts";

    /**
     * Null when no list was ever saved.
     */
    public static List<LoginBean> loadAccountList(Context context) {
        String json = getPreferences(context).getString(KEY_ACCOUNTS, null);
        if (json == null) return null;
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // LoginBean elements instead of generic maps.
        return new Gson().fromJson(json, new TypeToken<List<LoginBean>>() {
        }.getType());
    }

    public static void saveAccountList(Context context, List<LoginBean> accounts) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after a save already sees the new list.
        getPreferences(context).edit().putString(KEY_ACCOUNTS, new Gson().toJson(accounts)).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
