/*
 * Holds the theme choice in one mutable static int and maps it to an image-folder prefix. Any id
 * other than 1 or 2, negatives included, falls back to the empty prefix.
 */
package device.storage;

/**
 * The current theme: 0 tech blue (the default, its images at the top of the resource folder),
 * 1 black gold and 2 orange, whose images sit in a sub-folder of their own.
 */
public class ThemeConfig {
    /**
     * Nothing here saves this value, so it is 0 after each process start until setTheme runs.
     */
    public static int themeId = 0;

    public static void setTheme(int id) {
        themeId = id;
    }

    /**
     * The folder of the current theme's images, ending in "/", or "" for the default theme.
     */
    public static String getThemeFolder() {
        switch (themeId) {
            case 1:
                return "blackgold/";
            case 2:
                return "orange/";
            default:
                return "";
        }
    }
}
