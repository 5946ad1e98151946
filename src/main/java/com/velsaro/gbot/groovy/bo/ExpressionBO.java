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
    private int maxParseNum;

    public ExpressionBO(String name, String expression, int maxParseNum) {
        this.name = name;
        this.expression = expression;
        this.maxParseNum = maxParseNum;
    }

    public String getName() {
        return name;
    }

    public String getExpression() {
        return expression;
    }

    public int getMaxParseNum() {
        return maxParseNum;
    }

    public void setMaxParseNum(int maxParseNum) {
        this.maxParseNum = maxParseNum;
    }
}
