/*
 * Static helpers for JSON text and map keys: two JSON-to-map converters that differ in parser and
 * failure result, a key rewriter for compound keys, and a parse check for JSON text.
 */
package com.velsaro.gbot.groovy.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebUtil {

    private static final Logger log = LoggerFactory.getLogger(WebUtil.class);

    /**
     * Json转HashMap，解析失败时返回空map
     */
    public static <K, V> Map<K, V> transJson2Map(String jsonStr) {
        Map<K, V> map = null;
        try{
            // json转map, 整数保持为 Long
            map = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(jsonStr, HashMap.class);
            // If Gson yields null, for a null input, this call throws and the catch turns the
            // result into an empty map.
            log.info("规则字符串解析成对象：{}", map.toString());
        } catch (Exception e){
            e.printStackTrace();
            log.info("jsonStr : {}", jsonStr);
            log.error("error", e);
            // 解析不了也不抛异常
            map = new HashMap<K, V>(0);
        }
        return map;
    }

    /**
     * Unlike transJson2Map, a parse failure here returns null instead of an empty map.
     */
    public static Map<String, Object> transJson2Map2(String jsonStr) {
        JSONObject object = null;
        try{
            // json转map
            log.info("---------json str------------- : {}", jsonStr);
          object = JSON.parseObject(jsonStr);
        } catch (Exception e){
            e.printStackTrace();
            log.error("e: ", e);
        }
        // 解析不了也不抛异常
        return object;
    }

    /***
     * 将输入的map，变为去除key中特殊key后的键值对的map
     * @param map
     * @return
     */
    public static Map<String, Object> splitMapKeys(Map<String, Object> map){
        // 遍历key的副本，避免遍历时修改map
        Set<String> keys = new HashSet<>(map.keySet());
        // Only the second segment becomes the new key: "a%$%b" moves to "b", "a%$%b%$%c" also to
        // "b", and "a%$%" stays as is because trailing empty segments are dropped; an existing key
        // "b" is overwritten.
        for(String key : keys){
            //分割key
            String[] keysplit = key.split("%\\$%");
            if(keysplit.length > 1){
                // 放入新增值
                map.put(keysplit[1], map.get(key));
                // 去除旧的数据
                map.remove(key);
            }
        }
        // 返回除特殊字符外的map
        return map;
    }

    /**
     * 判断字符串是否为Json格式
     *
     * @param str 传入字符串
     * @return 是否Json格式 true || false
     */
    public static boolean isJson(String str) {
        // True whenever JSON.parse does not throw.
        boolean result;
        try {
            JSON.parse(str);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }




}
