package com.prisario.test.info;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Converts the string lists of the test configurations to and from JSON arrays. */
public class JsonFormatUtils {

    /** Each element of the array as a string, in array order. */
    public static List<String> fromJsonArray(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public static JSONArray toJsonArray(List<String> list) {
        return new JSONArray(list);
    }
}
