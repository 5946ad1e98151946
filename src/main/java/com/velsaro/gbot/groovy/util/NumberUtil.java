/*
 * Helpers for number text: scaleTwo turns numeric text into an integer or a value rounded to two
 * decimals, and isNumeric tests for a plain signed decimal.
 */
package com.velsaro.gbot.groovy.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NumberUtil {

    /**
     * 整数去掉小数部分，非整数保留两位小数，非数字原样返回
     */
    public static String scaleTwo(String value) {
        if(value == null) {
            return "";
        }
        //去除空格
        value = value.trim();
        BigDecimal decimal;
        try {
            // Text that BigDecimal cannot parse, such as "abc", is returned trimmed instead of
            // throwing.
            decimal = new BigDecimal(value);
        } catch (Exception e) {
            return value;
        }
        double bigValue = decimal.doubleValue();
        // Whole values take this branch, so "8.0" gives "8"; magnitudes beyond int range fail it
        // because the cast saturates.
        if((int)bigValue == bigValue) {
            return String.valueOf((int)bigValue);
        }
        return double2Str(bigValue);
    }

    /**
     * double，保留两位
     */
    private static String double2Str(Double d) {
        if(d == null) {
            return "";
        }
        //保留两位，四舍五入
        d = Math.round(d * 100.0) / 100.0;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);//去除千位符
        return nf.format(d);//返回的是String类型
    }

    /**
     * 是否为普通的十进制数字, 如 3, -2.5, 8.0
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }
}
