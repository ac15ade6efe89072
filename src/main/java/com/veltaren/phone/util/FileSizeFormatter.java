/*
 * Divides the byte count by 1024 step by step and stops at the first unit whose value is below
 * 1024. That value is rounded half up to two places.
 */
package com.veltaren.phone.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Byte counts as display text: 0KB below one kilobyte, then KB, MB, GB or TB with two decimals.
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {}

    public static String formatSize(long size) {
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            return format(gigaByte) + "GB";
        }
        return format(teraByte) + "TB";
    }

    private static String format(double value) {
        // Uses a BigDecimal of the exact double: 1536 bytes is 1.5 KB and prints as 1.50KB.
        // toPlainString avoids exponent notation.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
