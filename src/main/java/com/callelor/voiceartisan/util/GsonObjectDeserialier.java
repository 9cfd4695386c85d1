package com.callelor.voiceartisan.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain, mutable Java objects: an object becomes a
 * <code>Map&lt;String, Object&gt;</code> (keeping the order of its members),
 * an array a <code>List&lt;Object&gt;</code>, a string a <code>String</code>,
 * true/false a <code>Boolean</code>, null <code>null</code>, an integral
 * number a <code>BigInteger</code> and any other number a
 * <code>BigDecimal</code>.
 *
 */
public final class GsonObjectDeserialier {

    /**
     * Constructor: Private constructor for util.
     */
    private GsonObjectDeserialier() {
    }

    /**
     * Parses JSON text into nested maps, lists and primitive values.
     * @param json the JSON text
     * @return the value of the JSON text
     * @throws JsonParseException if the text is null, empty, blank or not
     *             valid JSON
     */
    public static Object fromJson(String json) throws JsonParseException {
        if (StringUtil.isNullOrBlank(json)) {
            throw new JsonParseException("No JSON content");
        }
        return toObject(JsonParser.parseString(json));
    }

    /**
     * Converts a JSON tree to plain Java objects.
     * @param element the JSON element to convert
     * @return the converted value
     * @throws JsonParseException on a number that cannot be converted
     */
    private static Object toObject(JsonElement element) throws JsonParseException {
        if (element == null || element.isJsonNull()) {
            return null;
        }

        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> member : object.entrySet()) {
                map.put(member.getKey(), toObject(member.getValue()));
            }
            return map;
        }

        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            List<Object> list = new ArrayList<Object>(array.size());
            for (JsonElement item : array) {
                list.add(toObject(item));
            }
            return list;
        }

        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return Boolean.valueOf(primitive.getAsBoolean());
        }
        if (primitive.isNumber()) {
            return toNumber(primitive.getAsString());
        }
        return primitive.getAsString();
    }

    /**
     * Converts the text of a JSON number.
     * @param text the number as written in the JSON text
     * @return a BigInteger for an integral number, otherwise a BigDecimal
     * @throws JsonParseException if the text is not a number
     */
    private static Number toNumber(String text) throws JsonParseException {
        try {
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0
                && text.indexOf('E') < 0) {
                return new BigInteger(text);
            }
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new JsonParseException(e);
        }
    }
}
