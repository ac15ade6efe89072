/*
 * The pattern is compiled once and reused. matches() needs the whole string to fit, so "abc12"
 * fails and "abc123" passes.
 */
package com.veltaren.phone.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * The rule a new password must follow: 6 to 16 letters or digits.
 */
public final class PasswordValidator {

    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    private PasswordValidator() {}

    public static boolean isValid(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD_PATTERN.matcher(password).matches();
    }
}
