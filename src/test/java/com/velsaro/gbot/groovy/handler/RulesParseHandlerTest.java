/*
 * Checks that after ${a} is filled from the map, the unresolved ${b} is removed and the value 1.0
 * renders as 1.
 */
package com.velsaro.gbot.groovy.handler;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RulesParseHandlerTest {

    @Test
    void unparsableVarIsCleared() {
        Map<String, Object> newMap = new HashMap<>();
        newMap.put("a", 1.0);
        assertEquals("1+", new RulesParseHandler().initResult("${a}+${b}").parseAllVar(newMap).handleUnParsableVar().toString());
    }
}
