/*
 * Registered as a Gson deserializer, it switches on the requested type. Strings, booleans, ints,
 * longs, floats and doubles (boxed or primitive) are read only from JSON primitives. A
 * non-primitive value, or one Gson cannot convert, yields a default (null for String, otherwise
 * false or zero), and an error is logged only when an exception was caught. Every other type is
 * passed back to the context.
 */
package app.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A lenient primitive deserializer. Values that are not JSON primitives of the
 * expected kind fall back to a default value.
 */
public class PrimitiveTypeDeserializer implements JsonDeserializer {
    private static final Logger logger = LoggerFactory.getLogger(PrimitiveTypeDeserializer.class);

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Types are compared with equals, so a field declared as Number or Object matches no
        // branch and reaches the context at the end.
        if (typeOfT.equals(String.class)) {
            String ret = null;

            try {
                // Any primitive converts: the number 5 gives "5" and true gives "true", while an
                // object or array gives null without logging.
                ret = json.isJsonPrimitive() ? json.getAsString() : null;
            } catch (ClassCastException e) {
                logger.error("Expected string, did not find proper json for type: " + typeOfT);
            }

            return ret;
        } else if (typeOfT.equals(Boolean.class) || typeOfT.equals(boolean.class)) {
            boolean ret = false;

            try {
                // Strings and numbers are parsed as text, so "true" gives true but "yes" or 1 give
                // false without any exception.
                ret = json.isJsonPrimitive() ? json.getAsBoolean() : false;
            } catch (ClassCastException e) {
                logger.error("Expected boolean, did not find proper json for type: " + typeOfT);
                ret = false;
            }

            // The primitive result is boxed on return, so a Boolean field never receives null from
            // this branch.
            return ret;
        } else if (typeOfT.equals(Integer.class) || typeOfT.equals(int.class)) {
            int ret = 0;

            try {
                // A numeric string such as "42" parses to 42. A non-numeric string throws
                // NumberFormatException, which is handled here the same way as ClassCastException.
                ret = json.isJsonPrimitive() ? json.getAsInt() : 0;
            } catch (ClassCastException | NumberFormatException e) {
                logger.error("Expected int, did not find proper json for type: " + typeOfT);
                ret = 0;
            }

            return ret;
        } else if (typeOfT.equals(Long.class) || typeOfT.equals(long.class)) {
            long ret = 0;

            try {
                ret = json.isJsonPrimitive() ? json.getAsLong() : 0;
            } catch (ClassCastException | NumberFormatException e) {
                logger.error("Expected long, did not find proper json for type: " + typeOfT);
                ret = 0;
            }

            return ret;
        } else if (typeOfT.equals(Float.class) || typeOfT.equals(float.class)) {
            float ret = 0;

            try {
                // A boolean primitive is read through its text, so true throws
                // NumberFormatException here and yields 0.
                ret = json.isJsonPrimitive() ? json.getAsFloat() : 0;
            } catch (ClassCastException | NumberFormatException e) {
                logger.error("Expected float, did not find proper json for type: " + typeOfT);
                ret = 0;
            }

            return ret;
        } else if (typeOfT.equals(Double.class) || typeOfT.equals(double.class)) {
            double ret = 0;

            try {
                ret = json.isJsonPrimitive() ? json.getAsDouble() : 0;
            } catch (ClassCastException | NumberFormatException e) {
                logger.error("Expected double, did not find proper json for type: " + typeOfT);
                ret = 0;
            }

            return ret;
        }

        // Other types use the context's deserialization
        return context.deserialize(json, typeOfT);
    }
}
