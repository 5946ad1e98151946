/*
 * A runnable demo of the service. It builds one answer whose opinion template, JSON params and
 * JSON expressions go to parseAimlRulesToUrl. It then prints inspectRules for a rule with all its
 * variables declared and for one whose discount is undeclared, and runs parseGroovy against a
 * score held as text.
 */
package com.velsaro.gbot.groovy;

import com.velsaro.gbot.groovy.service.GbotGroovyService;
import com.velsaro.gbot.groovy.service.impl.GbotGroovyServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明 : 示例, mvn -B -q test-compile exec:java 运行
 */
public class Example {

    public static void main(String[] args) {
        GbotGroovyService service = new GbotGroovyServiceImpl();

        Map<String, String> answer = new HashMap<>();
        answer.put("opinion", "${<g-date>} 总价 ${total} 元，含税 <standard>${tax}</standard> 元，可选：现金##刷卡");
        answer.put("params", "{\"price\": 12.5, \"count\": 4}");
        // tax is listed before total even though it depends on total.
        answer.put("expressions", "{\"tax\": \"total * 0.13\", \"total\": \"price * count\"}");
        Map<String, Map<String, String>> serviceMap = new HashMap<>();
        serviceMap.put("order", answer);

        System.out.println("parseAimlRulesToUrl: " + service.parseAimlRulesToUrl(serviceMap));
        System.out.println("inspectRules(price * count): \"" + service.inspectRules("price * count", new String[]{"price", "count"}) + "\"");
        System.out.println("inspectRules(price * discount): \"" + service.inspectRules("price * discount", new String[]{"price"}) + "\"");
        Map<String, Object> params = new HashMap<>();
        params.put("score", "85");
        System.out.println("parseGroovy: " + service.parseGroovy("score >= 60 ? '及格' : '不及格'", params));
    }
}
