package app.network.http;

import com.allator.probuild.app.util.JsonUtils;

/**
 * Turns request bodies into JSON and JSON answers into the asked type, through the app's Gson.
 */
public class GsonConverter {

    public String toBody(Object value) {
        return JsonUtils.toJson(value);
    }

    public Object fromBody(String body, Class<?> type) {
        return JsonUtils.fromJsonString(body, type);
    }
}
