/*
 * Callback that receives the ordered map of device actions, keyed by string, whenever it changes.
 */
package app.smart.home.device.act;

import java.util.LinkedHashMap;

public interface ActStateListener {
    void onActsChanged(LinkedHashMap<String, DeviceActItem> acts);
}
