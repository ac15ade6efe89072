/*
 * Validates phone text against a precompiled pattern and masks numbers for display; both methods
 * accept null input.
 */
package com.veltaren.phone.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Mobile phone number checks and display.
 */
public final class PhoneUtils {

    /**
     * Eleven digits starting with 1.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    private PhoneUtils() {}

    /**
     * False for null or empty text.
     */
    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * Hides the middle four digits of an eleven-digit number, e.g. 138****5678; any other text is
     * returned as it is.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Keeps indices 0 to 2 and 7 to 10, so four asterisks replace indices 3 to 6. Only the
        // length is checked, so any 11-character text is masked this way.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
