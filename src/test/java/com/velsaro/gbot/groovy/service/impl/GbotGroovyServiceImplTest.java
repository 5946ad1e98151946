/*
 * Tests the service end to end through parseAimlRulesToUrl, inspectRules and parseGroovy. Each
 * answer is a map of an opinion template, a params JSON and an expressions JSON, and render places
 * one answer under a single service key. The cases fix the expected results for expressions that
 * depend on one another, undeclared or empty expressions, values shared across services, params
 * that are not JSON, markup rules, and error messages.
 */
package com.velsaro.gbot.groovy.service.impl;

import com.velsaro.gbot.groovy.service.GbotGroovyService;
import com.velsaro.gbot.groovy.util.DateTimeUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GbotGroovyServiceImplTest {

    private final GbotGroovyService service = new GbotGroovyServiceImpl();

    private static Map<String, String> answer(String opinion, String params, String expressions) {
        Map<String, String> answer = new HashMap<>();
        answer.put("opinion", opinion);
        answer.put("params", params);
        answer.put("expressions", expressions);
        return answer;
    }

    private String render(Map<String, String> answer) {
        Map<String, Map<String, String>> serviceMap = new HashMap<>();
        serviceMap.put("svc", answer);
        return service.parseAimlRulesToUrl(serviceMap);
    }

    @Test
    void parseAimlRulesToUrlFillsParamsAndExpressions() {
        // 12.5 * 4 is expected to render as 50, not 50.0.
        assertEquals("4件共50元", render(answer("${count}件共${total}元",
                "{\"price\": 12.5, \"count\": 4}", "{\"total\": \"price * count\"}")));
        // 整数参数不带小数
        assertEquals("尺码：38、39", render(answer("尺码：${s}", "{\"sizes\": [38, 39]}", "{\"s\": \"sizes.join('##')\"}")));
    }

    @Test
    void inspectRulesAcceptsValidRule() {
        // The leading space in " count" is expected to be tolerated.
        assertEquals("", service.inspectRules("price * count > 100 ? 1 : 0", new String[]{"price", " count"}));
        assertEquals("", service.inspectRules("", new String[0]));
    }

    @Test
    void parseGroovyRunsExpressionOverParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("score", "85");
        assertEquals("及格", service.parseGroovy("score >= 60 ? '及格' : '不及格'", params).getResult());
    }

    @Test
    void expressionUsingOneDeclaredAfterItIsRequeued() {
        // b 中的 a 也出现在字符串里, 排队时 b 排在 a 前面, 解析时缺少 a 后重新入队
        assertEquals("a=9, b=a big", render(answer("a=${a}, b=${b}", "{\"x\": 4}",
                "{\"a\": \"c + 1\", \"b\": \"a > 3 ? 'a big' : 'a small'\", \"c\": \"x * 2\"}")));
    }

    @Test
    void undeclaredVariableLeavesEmptyAndRestIsRendered() {
        // nope is neither a param nor an expression, so x is expected to be empty while y gives 3
        // * 2 = 6; an empty expression behaves the same way.
        assertEquals("x=, y=6", render(answer("x=${x}, y=${y}", "{\"n\": 3}",
                "{\"x\": \"nope * 2\", \"y\": \"n * 2\"}")));
        assertEquals("x=, y=6", render(answer("x=${x}, y=${y}", "{\"n\": 3}", "{\"x\": \"\", \"y\": \"n * 2\"}")));
    }

    @Test
    void uniqueValuesReachEveryServiceAndAreNotRendered() {
        // Values under the key "unique?!" are expected to reach every service without rendering
        // themselves, and LinkedHashMap fixes the output order as A2, then B6 from 2 * 3.
        Map<String, String> unique = new HashMap<>();
        unique.put("rate", "2");
        Map<String, Map<String, String>> serviceMap = new LinkedHashMap<>();
        serviceMap.put("unique?!", unique);
        serviceMap.put("s1", answer("A${rate}", "{}", "{}"));
        serviceMap.put("s2", answer("B${v}", "{}", "{\"v\": \"rate * 3\"}"));
        assertEquals("A2B6", service.parseAimlRulesToUrl(serviceMap));
    }

    @Test
    void paramsThatAreNotJsonStillRender() {
        assertEquals("固定文本2", render(answer("固定文本${x}", "not json", "{\"x\": \"1 + 1\"}")));
    }

    @Test
    void textRulesApplyToRenderedOpinion() {
        // Expected: ## becomes 、, <empty> vanishes, 2.345 rounds to 2.35, and both the raw and the
        // HTML-escaped <g-date> become today's date.
        String today = DateTimeUtil.currentDateCnStr();
        assertEquals("a、bc 2.35 " + today + " " + today,
                render(answer("a##b<empty>c <standard>2.345</standard> ${<g-date>} ${&lt;g-date&gt;}", "{}", "{}")));
    }

    @Test
    void inspectRulesErrorMessages() {
        assertEquals("规则解析错误：不存在变量{ x }", service.inspectRules("x + 1", new String[0]));
        assertEquals("规则解析错误：字符串中间有回车，请检查！回车符请使用 <br/>",
                service.inspectRules("\"第一行\n第二行\"", new String[0]));
        assertEquals("", service.inspectRules("name.contains('5') ? 1 : 0", new String[]{"name"}));
    }
}
