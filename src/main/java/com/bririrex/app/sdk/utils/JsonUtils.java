/*
 * Converts between org.json objects, Jackson-mapped Java objects and a key/value layout held in
 * int_params and string_params arrays. unpackGeneralRes2Comm flattens that layout into one object,
 * createIntGeneralObj and createStringGeneralObj build its entries, and packGeneralKey builds a
 * keys list. The turn methods map a value between parallel arrays and fall back to a fixed default
 * when nothing matches or an error occurs. The Jackson helpers build a fresh ObjectMapper per call
 * that ignores unknown properties, and they return null on failure.
 */
package com.bririrex.app.sdk.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json相关帮助类
 */
public class JsonUtils {
    /**
     * 根据未知的Json结构，将Json结构转换为Key-Value任意键值对结构，方便处理
     * @param resObj 系统返回的Json
     * @return JSONObject
     */
    public static JSONObject unpackGeneralRes2Comm(JSONObject resObj) {
        // For example, int_params [{key a, value 1}] and string_params [{key b, value x}] give
        // {a:1, b:x}. String entries are written second, so they overwrite an int entry with the
        // same key.
        JSONObject retObj = new JSONObject();
        try {
            JSONArray ints = resObj.optJSONArray("int_params");
            JSONArray strs = resObj.optJSONArray("string_params");

            for (int i = 0; i < ints.length(); i++) {
                JSONObject intEntry = ints.optJSONObject(i);
                retObj.put(intEntry.optString("key"), intEntry.optInt("value"));
            }
            for (int i = 0; i < strs.length(); i++) {
                JSONObject strEntry = strs.optJSONObject(i);
                retObj.put(strEntry.optString("key"), strEntry.optString("value"));
            }
            return retObj;

        } catch (Exception e) {
            // If either array is missing, the loop throws and the original resObj is returned
            // instead of the partly filled copy.
            VLog.i("JSONException", "json turn exception : " + resObj.toString());
            return resObj;
        }
    }

    /**
     * 打包非标准的的Json结构为Key数组的Json
     * @param keys 需要打包的key数组
     * @return 打包后的json
     */
    public static String packGeneralKey(String[] keys) {
        // For example, [a, b] gives {"keys":[{"key":"a"},{"key":"b"}]}, and an empty array gives
        // an empty keys list.
        JSONObject jsonObject = new JSONObject();
        JSONArray keysArray = new JSONArray();
        try {
            jsonObject.put("keys", keysArray);
            for (String keyStr : keys) {
                JSONObject keyObj = new JSONObject();
                keyObj.put("key", keyStr);
                keysArray.put(keyObj);
            }
            jsonObject.put("keys", keysArray);
        } catch (JSONException e) {
            VLog.i("JSONException", "json package Key exception : " + e);
        }
        return jsonObject.toString();
    }

    /* json itemName value to int turn between item in two arrays */
    public static int turnVaule2Key(String value, String[] itemNames) {
        // Returns the index of the first equal name, or 0 when none matches, so no match looks the
        // same as a match at index 0.
        for (int i = 0; i < itemNames.length; i++) {
            if (value.equals(itemNames[i])) {
                return i;
            }
        }
        return 0;
    }

    public static int turnVaule2Key(int value, String[] itemNames) {
            // Compares the decimal text of value, e.g. 3 matches "3".
            return turnVaule2Key(String.valueOf(value), itemNames);
    }

    /* int value to string-value turn between two arrays */
    public static String turnInt2String(int value, int[] berforStrs, String[] afterStrs) {
        try {
            // The arrays are parallel: the index found in berforStrs picks the entry from
            // afterStrs. No match, or an afterStrs too short for that index, gives "".
            for (int i = 0; i < berforStrs.length; i++) {
                if (value == berforStrs[i]) {
                    return afterStrs[i];
                }
            }
        } catch (Exception e) {
            VLog.i("JSONException", "int value turn to string exception : " + e);
        }
        return "";
    }

    /* string-value to int turn between two arrays */
    public static int turnString2Int(JSONObject jsonObject, String item, String[] berforStr, int[] afterStr) {
        try {
            // optString gives "" for a missing item, so the result is -1 unless "" is one of the
            // listed strings.
            String value = jsonObject.optString(item);
            for (int i = 0; i < berforStr.length; i++) {
                if (berforStr[i].equals(value)) {
                    return afterStr[i];
                }
            }
        } catch (Exception e) {
            VLog.i("JSONException", "json item string value turn to int exception : " + e);
        }
        return -1;
    }

    /* string-value to boolean turn between two arrays */
    public static boolean turnString2Boolean(JSONObject jsonObject, String item, String[] berforStr, boolean[] afterStr) {
        try {
            String value = jsonObject.optString(item);
            for (int i = 0; i < berforStr.length; i++) {
                if (berforStr[i].equals(value)) {
                    return afterStr[i];
                }
            }
        } catch (Exception e) {
            VLog.i("JSONException", "json item string value turn to int exception : " + e);
        }
        return false;
    }
    
    /* json itemName value to boolean turn */
    public static boolean turn2Boolean(JSONObject jsonObject, String item, Object right) {
        try {
            Object value = jsonObject.opt(item);
            // A missing item makes value null, and the resulting exception returns false. equals
            // is type-strict, so Integer 1 does not match the String "1".
            return value.equals(right);
        } catch (Exception e) {
            VLog.i("JSONException", "json itemName turn to boolean exception : " + e);
            return false;
        }
    }

    /**
     * 得到Json转换器对象（这里可以预先设置配置信息）
     */
    public static ObjectMapper getObjectMapper() {
        // A new mapper is built on every call, and unknown JSON properties are ignored instead of
        // failing.
        ObjectMapper result = new ObjectMapper();
        result.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return result;
    }

    /**
     * 将对象转换为Json字符串
     * @param value 被转换的对象
     * @return Json字符串
     */
    public static <T> String toString(ObjectMapper objectMapper, T value) {
        try {
            // Serialization errors give null rather than an exception.
            return objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * 将对象转换为Json字符串
     * @param value 被转换的对象
     * @return Json字符串
     */
    public static <T> String toString(T value) {
        return toString(getObjectMapper(), value);
    }

    /**
     * 将Json字符转换为对象
     * @param ojmapper  Json转换器对象
     * @param clazz     被转换的对象类型
     * @param str    被转换的Json字符串
     * @return 对象
     */
    public static <T> T toObject(ObjectMapper ojmapper, Class<T> clazz, String str) {
        try {
            // Any failure, including a malformed str, gives null.
            return ojmapper.readValue(str, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将Json字符转换为对象
     * @param clazz     被转换的对象类型
     * @param str    被转换的Json字符串
     * @return 对象
     */
    public static <T> T toObject(Class<T> clazz, String str) {
        return JsonUtils.toObject(getObjectMapper(), clazz, str);
    }

    /**
     * 将Json字符转换为对象列表
     * @param ojmapper  Json转换器对象
     * @param jsonAsString  被转换的Json字符串
     * @param collectionClass   列表类型
     * @param valueTypes    列表元素类型
     * @return 对象列表
     */
    public static <T> List<T> toObjectList(ObjectMapper ojmapper, String jsonAsString, Class<?> collectionClass,
                                           Class<T>... valueTypes) {
        TypeFactory typeFactory = ojmapper.getTypeFactory();
        // Builds the parameterized collection type, e.g. ArrayList.class with Foo.class reads a
        // JSON array into an ArrayList<Foo>.
        JavaType javaType = typeFactory.constructParametrizedType(collectionClass, List.class, valueTypes);
        try {
            return ojmapper.readValue(jsonAsString, javaType);
        } catch (Exception e) {
            VLog.e("toObjectList", e);
            return null;
        }
    }

    /**
     * 构造一个整形的键值对Json对象
     * @param key   键名
     * @param vaule    键值
     * @return  返回后的Json串
     */
    public static JSONObject createIntGeneralObj(String key, int vaule) {
        // Produces one {"key": key, "value": vaule} entry in the shape unpackGeneralRes2Comm reads
        // from int_params.
        JSONObject IntObj = new JSONObject();
        try {
            IntObj.put("key", key);
            IntObj.put("value", vaule);
        } catch (JSONException e) {
            VLog.i("JSONException", "json put int in Json Object exception : " + e);
        }
        return IntObj;
    }

    /**
     * 构造一个字符串的键值对Json对象
     * @param key   键名
     * @param vaule    键值
     * @return  返回后的Json串
     */
    public static JSONObject createStringGeneralObj(String key, String vaule) {
        // Produces one {"key": key, "value": vaule} entry in the shape unpackGeneralRes2Comm reads
        // from string_params.
        JSONObject IntObj = new JSONObject();
        try {
            IntObj.put("key", key);
            IntObj.put("value", vaule);
        } catch (JSONException e) {
            VLog.i("JSONException", "json put string in Json Object exception : " + e);
        }
        return IntObj;
    }

}
