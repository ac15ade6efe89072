/*
 * The callbacks through which a Wi-Fi setup run reports its progress: the phone's connection, each
 * step reached, and an outcome. The outcome is a found device followed by onFinished, a
 * cancellation, or a WifiConfigError.
 */
package wifi.setup;

import android.net.wifi.WifiInfo;

/**
 * Reports a Wi-Fi configuration run. Every call comes on the main thread.
 */
public interface WifiConfigListener {

    /**
     * The phone's Wi-Fi connection when the run starts; it is expected to be the device's own
     * access point.
     *
     * @param connected whether the phone is on a Wi-Fi network
     * @param ssid      that network's name, or null
     * @param wifiInfo  that connection, or null
     */
    void onWifiConnected(boolean connected, String ssid, WifiInfo wifiInfo);

    /**
     * Receives each WifiConfigStep the run reaches; the enum has one value, CONFIG_AP.
     */
    void onStepChanged(WifiConfigStep step);

    /**
     * The configured device was found on the network.
     */
    void onResult(WifiConfigResult result);

    /**
     * The run ended after its result.
     */
    void onFinished();

    /**
     * The device cancelled the configuration.
     */
    void onCancelled();

    /**
     * Receives the reason the run failed, one of CONFIG_FAILED or DEVICE_NOT_FOUND.
     */
    void onError(WifiConfigError error);
}
