package com.peldazo.eshowmedia.util;

import java.util.Locale;

public class FormatUtils {

    /**
     * Sizes under 1 KB in bytes, larger ones in the biggest binary unit that keeps the value at
     * 1 or more, with one decimal: 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
