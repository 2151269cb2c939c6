package com.prisario.test.info;

import org.json.JSONException;
import org.json.JSONObject;

/** A test configuration that is written to and read back from JSON. */
public interface IJsonFormat {

    void parseJsonObject(JSONObject jsonObject) throws JSONException;

    JSONObject toJsonObject() throws JSONException;
}
