/*
 * Declares the three entry points: rendering a map of per-service rule entries into one string,
 * running inspectRules on an expression with a parameter array, and evaluating an expression
 * against named parameters.
 */
package com.velsaro.gbot.groovy.service;

import com.velsaro.gbot.groovy.handler.GroovyParseResult;

import java.util.Map;

public interface GbotGroovyService {

    String parseAimlRulesToUrl(Map<String, Map<String, String>> serviceMap);

    String inspectRules(String expression, String[] paramsArr);

    GroovyParseResult parseGroovy(String expression, Map<String, Object> paramsMap);

}
