/*
 * Regex extraction helpers: the two methods that take a regex compile it on every call and read
 * capture group 1, so the pattern must define a group. getContentsInString gathers the bodies of
 * quoted literals instead.
 */
package com.velsaro.gbot.groovy.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {

    /** 单引号或双引号中的字符串 **/
    private static final Pattern STRING_LITERAL = Pattern.compile("(['\"])(.*?)\\1", Pattern.DOTALL);

    /**
     * 获取所有匹配的第一个分组内容
     */
    public static List<String> getSubContents(String text, String regex) {
        List<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }

    /**
     * 获取第一个匹配的第一个分组内容, 没有匹配时返回空串
     */
    public static String getContentInLabel(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * 获取表达式中所有字符串常量的内容, 以空格隔开
     */
    public static String getContentsInString(String expression) {
        StringBuilder sb = new StringBuilder();
        Matcher matcher = STRING_LITERAL.matcher(expression);
        while (matcher.find()) {
            // Each body gets a trailing space, so 'x' and "y" give "x y ", and no literals give an
            // empty string.
            sb.append(matcher.group(2)).append(' ');
        }
        return sb.toString();
    }
}
