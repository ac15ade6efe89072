package wifi.setup;

/**
 * Why a Wi-Fi configuration run failed.
 */
public enum WifiConfigError {
    /** The device could not be reached or did not take the configuration. */
    CONFIG_FAILED,
    /** The device did not show up on the network after it was configured. */
    DEVICE_NOT_FOUND
}
