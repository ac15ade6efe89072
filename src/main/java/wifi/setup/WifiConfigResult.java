/*
 * Immutable holder of the found device's MAC address, set once in the constructor and read through
 * getMac.
 */
package wifi.setup;

/**
 * The device found after its Wi-Fi was configured, known by its MAC address.
 */
public class WifiConfigResult {
    private final String mac;

    public WifiConfigResult(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }
}
