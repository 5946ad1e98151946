/*
 * Rewrites a rule's output text through a fluent chain. initResult sets the text, each parse or
 * handle method rewrites it and returns this, and toString returns the result and clears it.
 * initResult must come first, because every step calls replace on the stored text. parseAllVar and
 * the date steps must run before handleUnParsableVar, because that step deletes every remaining
 * placeholder matched by RULES_VAR_REGEX.
 */
package com.velsaro.gbot.groovy.handler;

import com.velsaro.gbot.groovy.util.DateTimeUtil;
import com.velsaro.gbot.groovy.util.NumberUtil;
import com.velsaro.gbot.groovy.util.PatternUtils;
import com.velsaro.gbot.groovy.util.RegexConstants;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 说明 : 规则 结果解析类
 */
public class RulesParseHandler {
    private final static Logger log = LoggerFactory.getLogger(RulesParseHandler.class);

    public final static String GROOVY_TAG_START = "${";
    public final static String GROOVY_TAG_END = "}";

    public final static String RULES_MULTI_CHOICE_SEPARATOR = "##";
    public final static String RULES_MULTI_CHOICE_SEPARATOR_SHOW = "、";
    public final static String RULES_EMPTY_SEPARATOR = "<empty>";
    public final static String RULES_EMPTY_SEPARATOR_SHOW = "";

    /**
     * Null until initResult is called and again after toString.
     */
    private String result;

    public RulesParseHandler initResult(String result) {
        this.result = result;
        return this;
    }

    /**
     * 替换所有的变量
     */
    public RulesParseHandler parseAllVar(Map<String, Object> newMap) {

        for (Entry<String, Object> item : newMap.entrySet()) {
            // Every value is formatted with NumberUtil.scaleTwo before substitution. A null value
            // would throw here.
            String value = item.getValue().toString();
            value = NumberUtil.scaleTwo(value);
            // Replaces every exact occurrence of ${key}; placeholders with extra spaces inside are
            // left for handleUnParsableVar.
            result = result.replace(GROOVY_TAG_START + item.getKey() + GROOVY_TAG_END, value);
            log.info("替换 {} 的值为 {}", GROOVY_TAG_START + item.getKey() + GROOVY_TAG_END, value);
        }
        return this;
    }

    /**
     * 将 ## 替换为 、
     */
    public RulesParseHandler parseMultiChoiceSeparator() {

        result = result.replace(RULES_MULTI_CHOICE_SEPARATOR, RULES_MULTI_CHOICE_SEPARATOR_SHOW);

        return this;
    }


    /**
     * 将 ${<g-date>} 替换为当前日期
     */
    public RulesParseHandler parseGeneralDateF1() {

        result = result.replace(GROOVY_TAG_START + "<g-date>" + GROOVY_TAG_END, DateTimeUtil.currentDateCnStr());
        return this;
    }

    /**
     * 将转义后的 ${&lt;g-date&gt;} 替换为当前日期
     */
    public RulesParseHandler parseGeneralDateF2() {

        result = result.replace(GROOVY_TAG_START + "&lt;g-date&gt;" + GROOVY_TAG_END, DateTimeUtil.currentDateCnStr());
        return this;
    }

    /**
     * 去除剩余的未能替换为 数值的变量, 将${a}置为空串
     */
    public RulesParseHandler handleUnParsableVar() {

        List<String> unParsableVarList = PatternUtils.getSubContents(result, RegexConstants.RULES_VAR_REGEX);
        for (String unParsableVar : unParsableVarList) {
            // Rebuilds each placeholder from the captured name, so the regex must capture only the
            // text between ${ and }.
            result = result.replace("${" + unParsableVar + "}", "");
        }
        return this;
    }

    /** 
     * 解析 <empty> 内容
     */
    public RulesParseHandler parseEmptyTag() { 
        
        // Every <empty> marker is removed because its display form is the empty string.
        result = result.replace(RULES_EMPTY_SEPARATOR, RULES_EMPTY_SEPARATOR_SHOW); 
        return this;
    }

    /**
     * 解析 <standard></standard> 内容
     * 内部内容经 NumberUtil.scaleTwo 处理后替换整个标签
     */
    public RulesParseHandler parseStandardTag() {

        // The non-greedy match captures adjacent tags separately. For example,
        // "<standard>1.5</standard><standard>2</standard>" yields "1.5" and "2".
        List<String> standardList = PatternUtils.getSubContents(result, "<standard>(.*?)</standard>");
        for (String item : standardList) {
            String value = NumberUtil.scaleTwo(item);
            // Replaces every identical tag at once, so repeated contents are handled on the first
            // pass.
            result = result.replace("<standard>" + item + "</standard>", value);
            log.info("替换Standard标签：{}, 值 {}", "<standard>" + item + "</standard>", value);
        }
        return this;
    }

    @Override
    public String toString() {
        String res = result;
        // Clearing the text makes a second toString return an empty string and forces initResult
        // before the instance is reused.
        result = null;
        if (Objects.isNull(res)) {
            res = "";
        }
        return res;
    }
}
