/*
 * Checks that JSON converts to a map whose keys keep only the part after %$%, with age kept as an
 * Integer.
 */
package com.velsaro.gbot.groovy.util;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WebUtilTest {

    @Test
    void jsonToMapWithSplitKeys() {
        Map<String, Object> map = WebUtil.splitMapKeys(WebUtil.transJson2Map2("{\"grp%$%name\": \"张三\", \"age\": 30}"));
        assertEquals("张三", map.get("name"));
        assertEquals(30, map.get("age"));
        assertEquals(2, map.size());
    }
}
