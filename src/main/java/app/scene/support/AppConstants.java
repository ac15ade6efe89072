/*
 * Shared constants: the page paths for the user agreement and the privacy policy, the preference
 * key hasAgreed, and eight spacing values that are all 16.
 */
package app.scene.support;

public class AppConstants {
    // 页面路径
    public static final String USER_AGREEMENT_PAGE = "pages/index/html/user-agreement";
    public static final String PRIVACY_POLICY_PAGE = "pages/index/html/privacy-policy";
    
    public static final String HAS_AGREED = "hasAgreed";
    
    // 间距常量
    public static final int ITEM_SPACING_1 = 16;
    public static final int ITEM_SPACING_2 = 16;
    public static final int ITEM_SPACING_3 = 16;
    public static final int ITEM_SPACING_4 = 16;
    public static final int ITEM_SPACING_5 = 16;
    public static final int ITEM_SPACING_6 = 16;
    public static final int ITEM_SPACING_7 = 16;
    public static final int ITEM_SPACING_8 = 16;
}
