package com.velsaro.gbot.groovy.util;

/**
 * Group one captures the text inside ${...}; non-greedy, so "${a}${b}" yields a then b.
 */
public interface RegexConstants {

    /** 规则变量正则匹配 **/
    String RULES_VAR_REGEX = "\\$\\{(.*?)\\}";

    /** 规则解析没有该规则变量 **/
    String RULES_PARSE_NO_VAR_REGEX = "不存在变量\\{(.*?)\\}";

}
