/*
 * Converts between JSON, Java objects and Firebase snapshot values through one shared Gson
 * instance with custom adapters and serializeNulls. fromSnapshot sends map-shaped snapshot values
 * through mapToJsonObject and then Gson, and returns simple values unchanged. The other public
 * methods are thin wrappers over the same Gson instance.
 */
package com.allator.probuild.app.util;

import android.net.Uri;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.data.projects.Attachment;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.serialization.AttachmentTypeAdapter;
import app.serialization.MessageTypeAdapter;
import app.serialization.NotifyDataTypeAdapter;
import app.serialization.PrimitiveTypeDeserializer;
import app.serialization.UriTypeAdapter;

public abstract class JsonUtils {

    /**
     * Classes whose snapshot values fromSnapshot returns without conversion; the requested class
     * and the value's class must both appear here.
     */
    private static final List PRIMITIVE_TYPES = Collections.synchronizedList(Arrays.asList(
            String.class,
            Boolean.class,
            Integer.class,
            Long.class,
            Float.class,
            Double.class));

    /**
     * serializeNulls makes toJson write null fields as JSON null instead of dropping them. String
     * and Boolean, plus Integer, Float and Double in both boxed and primitive form, go through
     * PrimitiveTypeDeserializer.
     */
    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .registerTypeAdapter(Uri.class, new UriTypeAdapter())
            .registerTypeAdapter(Message.class, new MessageTypeAdapter())
            .registerTypeAdapter(Attachment.class, new AttachmentTypeAdapter())
            .registerTypeAdapter(NotifyData.class, new NotifyDataTypeAdapter())
            .registerTypeAdapter(String.class, new PrimitiveTypeDeserializer())
            .registerTypeAdapter(Boolean.class, new PrimitiveTypeDeserializer())
            .registerTypeAdapter(Integer.class, new PrimitiveTypeDeserializer())
            .registerTypeAdapter(Integer.TYPE, new PrimitiveTypeDeserializer())
            .registerTypeAdapter(Float.class, new PrimitiveTypeDeserializer())
            .registerTypeAdapter(Float.TYPE, new PrimitiveTypeDeserializer())
            .registerTypeAdapter(Double.class, new PrimitiveTypeDeserializer())
            .registerTypeAdapter(Double.TYPE, new PrimitiveTypeDeserializer())
            .create();
    private static final Logger LOG = LoggerFactory.getLogger(JsonUtils.class);

    /**
     * A missing snapshot yields null. A Map value is converted through fromMap, and a value whose
     * class and the requested class are both in PRIMITIVE_TYPES is cast and returned as is. Any
     * other non-null value requested as a Class is logged and gives null. A non-Class type with a
     * non-map value gives null without a log.
     */
    public static <T> T fromSnapshot(final DataSnapshot dataSnapshot, Type typeOfT) {
        Object source = dataSnapshot.exists() ? dataSnapshot.getValue() : null;

        if (source instanceof Map) {
            return (T) fromMap((Map) source, typeOfT);
        } else if (source != null
                && typeOfT instanceof Class
                && PRIMITIVE_TYPES.contains((Class) typeOfT)
                && PRIMITIVE_TYPES.contains(source.getClass())) {
            return (T) source;
        } else if (source != null && typeOfT instanceof Class) {
            LOG.error("Invalid data type of " + typeOfT + " for object of " + source.getClass());
        }

        return null;
    }

    public static Object fromJsonReader(JsonReader reader, Type typeOfT) {
        return GSON.fromJson(reader, typeOfT);
    }

    public static <T> T fromJsonString(String source, Type typeOfT) {
        return GSON.fromJson(source, typeOfT);
    }

    /**
     * Builds a JsonObject first so that Gson reads the map as a JSON tree and the registered
     * adapters apply; mapToJsonObject's type rules decide which maps are accepted.
     */
    public static Object fromMap(Map source, Type typeOfT) {
        JsonObject json = mapToJsonObject(source);

        return GSON.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    /**
     * Copies only entries with String keys, skips all others without notice, and recurses into
     * nested maps. Strings, numbers, booleans and characters become JSON primitives; any other
     * value, including null or a List, throws IllegalArgumentException.
     */
    private static JsonObject mapToJsonObject(final Map source) {
        JsonObject result = new JsonObject();
        for (final Object keyObject : source.keySet()) {
            if (keyObject instanceof String) {
                final String key = (String) keyObject;
                final Object value = source.get(key);
                if (value instanceof String) {
                    result.addProperty(key, (String) value);
                } else if (value instanceof Number) {
                    result.addProperty(key, (Number) value);
                } else if (value instanceof Boolean) {
                    result.addProperty(key, (Boolean) value);
                } else if (value instanceof Character) {
                    result.addProperty(key, (Character) value);
                } else if (value instanceof Map) {
                    result.add(key, mapToJsonObject((Map) value));
                } else {
                    throw new IllegalArgumentException("Invalid type passed in method. Only accepts Maps and primitive types.");
                }
            }
        }
        return result;
    }

    /**
     * Round-trips the object through a JSON string into a LinkedTreeMap, so nested objects become
     * nested maps and the result holds only what the JSON form carries.
     */
    public static Map toMap(Object source) {
        return GSON.fromJson(GSON.toJson(source), LinkedTreeMap.class);
    }
}
