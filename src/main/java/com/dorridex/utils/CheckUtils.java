/*
 * Checks mobile numbers against one anchored pattern: "13800138000" passes, "12800138000" fails,
 * and null fails.
 */
package com.dorridex.utils;

import java.util.regex.Pattern;

public class CheckUtils {
    //大陆手机号：11位，1开头，第二位3-9
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean checkPhone(String phone) {
        if (phone == null)
            return false;
        return PHONE.matcher(phone).matches();
    }
}
