package com.velsaro.gbot.groovy.util;

/**
 * Placeholder for the general date, in plain and HTML-escaped form.
 */
public interface GeneralRulesVar {

    /** 通用日期规则变量 **/
    String RULES_VAR_DATE_F1 = "${<g-date>}";

    /** 通用日期规则变量（HTML转义形式）**/
    String RULES_VAR_DATE_F2 = "${&lt;g-date&gt;}";

}
