/*
 * Formats numbers with grouping commas and exactly two decimals, so 1234.5 becomes "1,234.50"; a
 * string that does not parse as a double gives "".
 */
package com.dorridex.utils;

import java.text.DecimalFormat;

public class FormatUtils {
    private static final DecimalFormat df = new DecimalFormat(",###,##0.00");

    public static String formatDecimal(double d) {
        return df.format(d);
    }

    public static String formatDecimal(String value) {
        try {
            return formatDecimal(Double.parseDouble(value));
        } catch (Exception e) {
        }
        return "";
    }

}
