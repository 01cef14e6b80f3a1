/*
 * Turns any object into JSON with a new default Gson on each call, so null fields are dropped and
 * no custom type adapters apply.
 */
package com.renraria.oxloopchecker.utils;

import com.google.gson.Gson;

public class JsonUtil {

    public static String objectToJson(Object object) {
        return new Gson().toJson(object);
    }
}
