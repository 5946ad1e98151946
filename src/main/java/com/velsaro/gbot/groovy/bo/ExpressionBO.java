/*
 * A queue element for one variable expression waiting to be resolved: its name, its expression
 * text, and a count of parse attempts, which is the only field that can change.
 */
package com.velsaro.gbot.groovy.bo;

/**
 * 说明 : 待解析的表达式, 队列中的元素
 */
public class ExpressionBO {

    /** 变量名称 **/
    private String name;

    /** 表达式 **/
    private String expression;

    /** 已解析次数 **/
    private int parseNum;

    public ExpressionBO(String name, String expression, int parseNum) {
        this.name = name;
        this.expression = expression;
        this.parseNum = parseNum;
    }

    public String getName() {
        return name;
    }

    public String getExpression() {
        return expression;
    }

    public int getParseNum() {
        return parseNum;
    }

    public void setParseNum(int parseNum) {
        this.parseNum = parseNum;
    }
}
