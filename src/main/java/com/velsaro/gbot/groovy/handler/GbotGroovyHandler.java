/*
 * Evaluates named Groovy expressions against one shared variable map and works out the order they
 * depend on each other. parseExpressionByExistVar first tries each non-JSON expression with the
 * variables already present. It then queues the rest by textual dependency and evaluates them in
 * turn, requeueing an expression whose error names a variable that is still pending. Every
 * evaluation goes through parseGroovy, which turns numeric values into doubles in place, and then
 * runGroovyScript, which runs the script in a fresh engine. A null result marks a failure, with
 * the reason in the message. inspectRules sends sample random values down the same path to check a
 * rule for errors.
 */
package com.velsaro.gbot.groovy.handler;

import com.velsaro.gbot.groovy.bo.ExpressionBO;
import com.velsaro.gbot.groovy.util.NumberUtil;
import com.velsaro.gbot.groovy.util.PatternUtils;
import com.velsaro.gbot.groovy.util.RegexConstants;
import com.velsaro.gbot.groovy.util.WebUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 说明 : 规则 解析类
 */
public class GbotGroovyHandler {
    private final static Logger log = LoggerFactory.getLogger(GbotGroovyHandler.class);

    /**
     * 根据已有的变量解析表达式
     * 解析 规则 : 先用已有变量预解析 ——> 按依赖关系确定剩余表达式的解析顺序 ——> 依次从队列中解析, 缺少的变量在队列后面时重新入队
     * @param expressionsMap : 待解析的表达式, 变量名称 -> 表达式
     * @param newMap : 已有的变量, 解析结果也写入其中
     */
    public void parseExpressionByExistVar(Map<String, String> expressionsMap, Map<String, Object> newMap) {
        // An explicit iterator lets solved entries be removed from the caller's map during the
        // pass, so afterwards expressionsMap holds only the expressions that are still unsolved.
        Iterator<Entry<String, String>> it = expressionsMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> item = it.next();
            String expressionName = item.getKey();
            String expression = item.getValue();
            // JSON values are skipped only in this pre-pass; they stay in the map and are queued
            // below like any other expression.
            if (WebUtil.isJson(expression)) {
                continue;
            }
            log.info("\n\n\n###################预解析：开始解析################################");
            log.info("解析变量名称为 ： {}", expressionName);
            GroovyParseResult groovyParseResult = parseGroovy(expression, newMap);
            String expResult = groovyParseResult.getResult();
            log.info("##脚本解析结果： {}", expResult);
            // Only a null result counts as a failure; an empty string (null script value or
            // ArithmeticException) is stored as solved.
            if (Objects.nonNull(expResult)) {
                newMap.put(expressionName, NumberUtil.scaleTwo(expResult));
                it.remove();
            }
        }
        // 获取变量队列,内部处理
        LinkedList<ExpressionBO> expQueue = new LinkedList<>();
        // 用于判断剩余待解析的变量名称
        Set<String> expressionNameSet = new HashSet<>();
        for (Entry<String, String> item : expressionsMap.entrySet()) {
            ExpressionBO insertItem = new ExpressionBO(item.getKey(), item.getValue(), 0);
            // 用来判断新插入的元素 插队哪个元素，以及插队队后还是队前
            expressionNameSet.add(item.getKey());
            // Placement rule: the item goes right after the last queued item it depends on, or
            // else before the first queued item that depends on it, or else at the head. Example:
            // with [a] queued, b = "a+1" goes to index 1, giving [a, b]; an unrelated c then goes
            // to index 0, giving [c, a, b].
            int insertIndex = 0;
            int insertNextIndex = 0;
            boolean isInsertFirst = true;
            // Dependency is a plain substring test on the name. It counts only when the name is
            // not among the pieces PatternUtils.getContentsInString extracts, or when it appears
            // written as ${name}.
            for (ExpressionBO queueItem : expQueue) {
                insertIndex++;
                // 判断 insertItem 依赖 queueItem (插队队后)
                boolean isNext = insertItem.getExpression().contains(queueItem.getName())
                        && (!PatternUtils.getContentsInString(insertItem.getExpression()).contains(queueItem.getName())
                        || insertItem.getExpression().contains("${" + queueItem.getName() + "}"));
                // 判断 queueItem 依赖 insertItem (插队队前)
                boolean isPrev = queueItem.getExpression().contains(insertItem.getName())
                        && (!PatternUtils.getContentsInString(queueItem.getExpression()).contains(insertItem.getName())
                        || queueItem.getExpression().contains("${" + insertItem.getName() + "}"));
                if (isPrev) {
                    insertIndex--;
                    isInsertFirst = false;
                    break;
                }

                if (isNext) {
                    isInsertFirst = false;
                    insertNextIndex = insertIndex;
                }
            }
            if (isInsertFirst) {
                insertIndex = 0;
            }
            if (insertNextIndex > 0) {
                insertIndex = insertNextIndex;
            }
            expQueue.add(insertIndex, insertItem);
        }
        // Each expression may be tried at most as many times as the queue's starting size, which
        // bounds the loop when dependencies form a cycle.
        int maxParseNum = expQueue.size();
        // 开始从队列中取数据
        while (!expQueue.isEmpty()) {
            ExpressionBO expressionBO = expQueue.poll();
            String expressionName = expressionBO.getName();
            // A name that already holds a value is skipped, so existing variables are not
            // overwritten.
            if (newMap.containsKey(expressionName)) {
                continue;
            }
            int parseNum = expressionBO.getParseNum();
            parseNum++;
            log.info("\n\n\n###################开始解析################################");
            log.info("解析变量名称为 ： {}", expressionBO.getName());
            GroovyParseResult groovyParseResult = parseGroovy(expressionBO.getExpression(), newMap);
            String expResult = groovyParseResult.getResult();
            log.info("##脚本解析结果： {}, 脚本解析次数： {}, 最大解析次数： {}", expResult, parseNum, maxParseNum);
            if (Objects.isNull(expResult)) {
                // A null result with an empty message is treated as an engine error, and the
                // variable is settled as an empty string.
                if (Objects.isNull(groovyParseResult.getMsg()) || Objects.equals("", groovyParseResult.getMsg())) {

                    newMap.put(expressionBO.getName(), ""); // 解析器有错误，解析器解析出错
                    expressionNameSet.remove(expressionBO.getName());
                    continue;
                }
                // runGroovyScript rewrites a missing property into a marker around the name. For
                // example "No such property: x for class: Script1" becomes "不存在变量{ x }", hence the
                // trim after extraction.
                String missingVarName = PatternUtils.getContentInLabel(groovyParseResult.getMsg(), RegexConstants.RULES_PARSE_NO_VAR_REGEX).trim();
                // The expression is retried only while the missing variable is still pending. A
                // name absent from the set cannot appear later, so that failure is final.
                if (!Objects.equals("", missingVarName) && expressionNameSet.contains(missingVarName)) {
                    expressionBO.setParseNum(parseNum);
                    // Example: with 3 queued expressions, an expression may fail 3 times for a
                    // pending variable; on the 4th failure it is stored as an empty string.
                    if (parseNum > maxParseNum) {
                        newMap.put(expressionBO.getName(), ""); // 重新解析错误只能将错就错
                        expressionNameSet.remove(expressionBO.getName());
                        continue;
                    }
                    // 将之重新放入队列
                    expQueue.offer(expressionBO);
                    log.info("解析变量 {} 时缺少变量 {},而且变量 {} 在解析队列后面", expressionName, missingVarName, missingVarName);
                } else {
                    newMap.put(expressionBO.getName(), ""); // 解析器有错误，解析器解析出错
                    expressionNameSet.remove(expressionBO.getName());
                }

            } else {
                log.info("-----------------------------------");
                log.info("解析脚本成功， 变量名称 : {},变量值 : {}", expressionBO.getName(), expResult);
                log.info("-----------------------------------");
                newMap.put(expressionBO.getName(), NumberUtil.scaleTwo(expResult));
                // Removing the name from the pending set means later failures that name it are
                // final instead of being retried.
                expressionNameSet.remove(expressionBO.getName());
            }

        }
    }


    /**
     * Returns an empty string when the rule evaluates, or the error message otherwise. Each listed
     * parameter gets a random value from 1 to 101 so the script can run without real data.
     */
    public String inspectRules(String expression, String[] paramsArr) {

        Map<String, Object> paramsMap = new HashMap<>(paramsArr.length);
        for (String paramName : paramsArr) {
            paramName = paramName.trim();
            // 支持字符串类型的参数
            if (expression.contains(paramName + ".contains") || expression.contains(paramName + ".split")) {
                paramsMap.put(paramName, Math.random() * 100.0 + 1 + "_");
            } else {
                paramsMap.put(paramName, Math.random() * 100.0 + 1);
            }
        }

        GroovyParseResult groovyParseResult = parseGroovy(expression, paramsMap);
        log.info("规则解析结果： {}", groovyParseResult);
        if (Objects.isNull(groovyParseResult.getMsg()) || Objects.equals("", groovyParseResult.getMsg())) {
            return "";
        }
        return groovyParseResult.getMsg();
    }

    /**
     * Mutates paramsMap: every value that NumberUtil.isNumeric accepts, for example "12.5", is
     * replaced by a Double. Every value must be non-null because toString is called on it.
     */
    public GroovyParseResult parseGroovy(String expression, Map<String, Object> paramsMap) {
        for (Entry<String, Object> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (NumberUtil.isNumeric(value.toString())) {
                double dValue = BigDecimal.valueOf(Double.parseDouble(value.toString())).doubleValue();
                paramsMap.put(key, dValue);
            }
        }
        log.info("groovy脚本 : {}, 传入参数: {}", expression, paramsMap);

        GroovyParseResult groovyParseResult = runGroovyScript(expression, paramsMap);
        log.info("脚本运行结果 ： {}", groovyParseResult);
        return groovyParseResult;
    }

    /**
     * <li>
     * 说明 : 运行groovy脚本
     * </li>
     *
     * @param script 脚本
     * @param params 参数
     * @return 返回运行结果
     */
    public GroovyParseResult runGroovyScript(String script, Map<String, Object> params) {
        // An empty script is a success with an empty result, not a failure.
        if (Objects.isNull(script) || Objects.equals("", script)) {
            return new GroovyParseResult("", "");
        }
        try {
            // 获取groovy的脚本引擎
            ScriptEngineManager factory = new ScriptEngineManager();
            ScriptEngine engine = factory.getEngineByName("groovy");
            // 获取钩子函数
            Bindings bindings = engine.createBindings();
            // 绑定钩子函数
            bindings.putAll(params);
            // 获取脚本运行结果
            Object result = engine.eval(script, bindings);
            // A script that yields null gives an empty, non-null result, which callers store as a
            // solved value.
            if (Objects.isNull(result)) {
                return new GroovyParseResult("", "");
            } else {
                return new GroovyParseResult(result.toString(), "");
            }
        } catch (Exception e) {
            // Arithmetic failures such as division by zero give an empty result, so dependent
            // rules still get a value.
            if (e instanceof ArithmeticException) {
                //解析错误， 返回空数据
                return new GroovyParseResult("", "");
            } else {
                // The rest of this block rewrites the engine's message into a short reason. The
                // first matching case wins.
                String exceptionMessage = e.getMessage();
                System.out.println("错误信息：");
                System.out.println(exceptionMessage);
                String syntaxExceptionStr = "org.codehaus.groovy.syntax.SyntaxException:";
                String noPropertyStr = "No such property:";
                // Both forms are checked because the newline may appear escaped or literal inside
                // the message.
                if (exceptionMessage.contains("expecting anything but ''\\n''") || exceptionMessage.contains("expecting anything but ''\n''")) {
                    // 字符串中间有回车，请检查！！！回车符请使用 <br/>
                    exceptionMessage = "字符串中间有回车，请检查！回车符请使用 <br/>";
                } else if (exceptionMessage.contains(syntaxExceptionStr)) {
                    // Keeps the text after the SyntaxException prefix up to the first CRLF.
                    exceptionMessage = exceptionMessage.substring(exceptionMessage.indexOf(syntaxExceptionStr) + syntaxExceptionStr.length());
                    if (exceptionMessage.contains("\r\n")) {
                        exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("\r\n"));
                    }
                } else if (exceptionMessage.contains(noPropertyStr)) {
                    exceptionMessage = exceptionMessage.substring(exceptionMessage.indexOf(noPropertyStr) + noPropertyStr.length());
                    if (exceptionMessage.contains("for class")) {
                        exceptionMessage = exceptionMessage.substring(0, exceptionMessage.indexOf("for class"));
                        exceptionMessage = "不存在变量{" + exceptionMessage + "}";
                    }
                } else if (exceptionMessage.contains("Method code too large") || exceptionMessage.contains("Method too large")) {
                    exceptionMessage = "表达式太大了，解析器不能解析！建议分开两个变量来存储。" +
                            "如：创建a1 和 a2两个变量 存储表达式，然后在现在这个变量 就可以写成{return a1+a2}";

                } else if (exceptionMessage.contains(":")) {
                    // Keeps the text from the first colon onward, colon included.
                    exceptionMessage = exceptionMessage.substring(exceptionMessage.indexOf(":"));
                }
                // A null result together with a non-empty message is the failure signal that
                // parseExpressionByExistVar reads.
                return new GroovyParseResult(null, "规则解析错误：" + exceptionMessage);
            }
        }
    }

}
