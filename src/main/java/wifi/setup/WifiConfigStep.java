package wifi.setup;

/**
 * The step a Wi-Fi configuration run has reached.
 */
public enum WifiConfigStep {
    /** Sending the network name and password to the device over its own access point. */
    CONFIG_AP
}
