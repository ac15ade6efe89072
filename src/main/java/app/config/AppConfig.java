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
}
