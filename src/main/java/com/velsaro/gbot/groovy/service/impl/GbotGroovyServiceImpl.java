/*
 * Builds one output string from a map of service entries, each holding an opinion template, JSON
 * params and JSON expressions. An optional shared entry supplies values merged under every
 * service's params before the expressions and the template pass run. The per-service results are
 * concatenated, then the whole text goes through a second chain of tag and date passes.
 */
package com.velsaro.gbot.groovy.service.impl;

import com.velsaro.gbot.groovy.handler.GbotGroovyHandler;
import com.velsaro.gbot.groovy.handler.GroovyParseResult;
import com.velsaro.gbot.groovy.handler.RulesParseHandler;
import com.velsaro.gbot.groovy.service.GbotGroovyService;
import com.velsaro.gbot.groovy.util.WebUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GbotGroovyServiceImpl implements GbotGroovyService {

    private final static Logger log = LoggerFactory.getLogger(GbotGroovyServiceImpl.class);

    private RulesParseHandler rulesParseHandler;

    private GbotGroovyHandler gbotGroovyHandler;


    /**
     * Each service instance owns its own pair of handlers, reused on every call.
     */
    public GbotGroovyServiceImpl(){
        rulesParseHandler = new RulesParseHandler();
        gbotGroovyHandler = new GbotGroovyHandler();
    }


    /**
     * Key of the entry whose values apply to every service entry rather than naming a service
     * itself.
     */
    private static final String SCENE_GLOBAL_ATTR_KEY = "unique?!";

    @Override
    public String parseAimlRulesToUrl(Map<String, Map<String, String>> serviceMap) {
        //拼接每个指令解析后的结果
        StringBuilder sb = new StringBuilder();
        //保存取出来的定值
        Map<String, String> globalMap;
        // The shared entry is removed from the caller's map, so the loop below never treats it as
        // a service.
        if (!serviceMap.containsKey(SCENE_GLOBAL_ATTR_KEY)){
            //返回空的map
            globalMap = new HashMap<>(0);
        } else {
            //取出定值
            globalMap = serviceMap.get(SCENE_GLOBAL_ATTR_KEY);
            //去除定值
            serviceMap.remove(SCENE_GLOBAL_ATTR_KEY);

        }

        // A failure in any entry ends the loop, but text appended so far is kept and still goes
        // through the final pass.
        try {
            for (Map.Entry<String, Map<String, String>> entry: serviceMap.entrySet()) {
                // 取出具体指令
                String serviceName = entry.getKey();
                Map<String, String> aimlAnsVO = entry.getValue();
                // An entry with a null value contributes nothing.
                if (Objects.isNull(aimlAnsVO)) { continue; }
                // 主要解析内容，只处理字符串
                String opinion = aimlAnsVO.get("opinion");
                // 获取json参数对象
                String params = aimlAnsVO.get("params");
                // Missing or malformed params JSON becomes an empty map, because transJson2Map
                // catches the failure.
                Map<String, Object> paramsMap = WebUtil.transJson2Map(params);
                // 表达式字段
                String expressions = aimlAnsVO.get("expressions");
                Map<String,String> expressionsMap = WebUtil.transJson2Map(expressions);

                // 定值注入，执行表达式等需要的参数
                Map<String,Object> newMap = new HashMap<>(globalMap.size() + paramsMap.size() +expressionsMap.size());
                // Shared values go in first so that params put afterwards win on the same trimmed
                // key, e.g. shared city=A and params " city"=B leave city=B.
                for(Map.Entry<String, String> item: globalMap.entrySet()){
                    newMap.put(item.getKey().trim(), item.getValue());
                }

                for(Map.Entry<String, Object> item: paramsMap.entrySet()){
                    newMap.put(item.getKey().trim(), item.getValue());
                }

                // 执行expressions脚本
                gbotGroovyHandler.parseExpressionByExistVar(expressionsMap, newMap);

                // 注入RulesParseHandler内执行解析
            String result = rulesParseHandler
                        .initResult(opinion)
                        .parseAllVar(newMap)
                        .toString();

                // Results are joined with no separator, in the iteration order of the caller's
                // map.
                sb.append(result);

            }
        } catch (Exception e) {
            log.error("解析OPINION出错：", e);
            log.info("解析OPINION出错");
        }
        // 注入RulesParseHandler内执行解析
        String result = sb.toString();
        // This pass runs once over the joined text of all services, even when the loop stopped
        // early.
        result = rulesParseHandler
                .initResult(result)
                .parseMultiChoiceSeparator()
                .parseEmptyTag()
                .parseGeneralDateF1()
                .parseGeneralDateF2()
                .parseStandardTag()
                .toString();
        return result;
    }

    @Override
    public String inspectRules(String expression, String[] paramsArr) {
        return gbotGroovyHandler.inspectRules(expression, paramsArr);
    }

    @Override
    public GroovyParseResult parseGroovy(String expression, Map<String, Object> paramsMap) {
        return gbotGroovyHandler.parseGroovy(expression, paramsMap);
    }

}
