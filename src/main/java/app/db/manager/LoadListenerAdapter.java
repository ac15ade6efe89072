/*
 * Static no-op methods, one per LoadListener callback, each taking the listener first; none calls
 * the listener or does anything.
 */
package app.db.manager;

import com.veltaren.api.entity.HouseBean;

import java.util.List;

/**
 * No-op default implementations of the {@link HouseDataLoader.LoadListener} callbacks.
 */
public final class LoadListenerAdapter {
    public static void onStart(HouseDataLoader.LoadListener listener) { }
    public static void onDefaultHouse(HouseDataLoader.LoadListener listener, HouseBean defaultHouse) { }
    public static void onError(HouseDataLoader.LoadListener listener, List errorMessages) { }
    public static void onFinish(HouseDataLoader.LoadListener listener) { }
}
