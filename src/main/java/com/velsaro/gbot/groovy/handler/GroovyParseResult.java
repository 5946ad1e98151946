/*
 * An immutable pair holding a script's output text and an error message, and toString prints both
 * fields.
 */
package com.velsaro.gbot.groovy.handler;

/**
 * 说明 : groovy脚本运行结果, result 为运行结果, msg 为错误信息
 */
public class GroovyParseResult {

    private final String result;

    private final String msg;

    public GroovyParseResult(String result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GroovyParseResult{result=" + result + ", msg=" + msg + "}";
    }
}
