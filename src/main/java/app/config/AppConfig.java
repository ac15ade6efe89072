package app.config;

/**
 * Build-time constants; every field is a compile-time constant.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.veltaren.api";
    public static final String BUILD_TYPE = "release";
    public static final String CONFIG_URL = "https://prod-config.storage.example/resource/";
    public static final String API_BASE_URL = "https://api.smarthome.example/";
    /**
     * Used as a signing key, so it must match the server's value.
     */
    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    public static final String VERSION_NAME = "1.0.0";

    /**
     * True on a debug-channel build (build type "debug"): crash reports and toasts then run in
     * their debug mode.
     */
    public static boolean getChannel() {
        return "debug".equals(BUILD_TYPE);
    }

    /**
     * The id crash reports are filed under.
     */
    public static String getAppId() {
        return APPLICATION_ID;
    }

    public static boolean isDebug() {
        return DEBUG;
    }
}
