/*
 * Captures the generic type Map<String, String> so Gson can deserialize into it.
 */
package com.allator.probuild.app.util;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
}
