/*
 * An in-memory key/value store that lasts only as long as the process, reached through a singleton
 * that is created lazily with double-checked locking on a volatile field. Values live in a plain
 * HashMap, and puts, gets and removes themselves take no lock.
 */
package app.scene.support;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MemoryDataStore {
    private Map dataMap;
    private static volatile MemoryDataStore instance = null;

    public MemoryDataStore() {
        dataMap = new HashMap();
    }

    public static MemoryDataStore getInstance() {
        if (instance == null) {
            synchronized (MemoryDataStore.class) {
                if (instance == null) {
                    instance = new MemoryDataStore();
                }
            }
        }
        return instance;
    }

    public void putData(String key, Object data) {
        Log.i("dataStore", "setData:" + data);
        dataMap.put(key, data);
    }

    public void removeData(String key) {
        Log.i("dataStore", "clearData");
        dataMap.remove(key);
    }

    public Object getData(String key) {
        return dataMap.get(key);
    }

}
