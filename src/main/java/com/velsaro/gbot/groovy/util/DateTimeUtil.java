/*
 * Formats today's date, taken from the system clock and default zone, as Chinese year-month-day
 * text.
 */
package com.velsaro.gbot.groovy.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DateTimeUtil {

    /**
     * 当前日期的中文形式, 如 2026年12月16日
     */
    public static String currentDateCnStr() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
    }
}
