package com.milelix.recovery.utils;

import java.text.DecimalFormat;

public class StringUtils {
    /**
     * A price with thousands separators, e.g. 12500 gives "12,500".
     */
    public static String getQian(int price) {
        // The grouping separator follows the default locale.
        return new DecimalFormat("#,##0").format(price);
    }
}
