/*
 * Gson adapter for the Message hierarchy that picks a concrete class from the "type" field and
 * lets the context deserialize into it; serialization delegates to the context unchanged.
 */
package app.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.chats.PhotoMessage;
import com.allator.probuild.app.data.chats.TextMessage;
import com.allator.probuild.app.data.chats.UnknownMessage;

import java.lang.reflect.Type;

/**
 * Adapter to serialize and deserialize a message
 */
public class MessageTypeAdapter implements JsonSerializer<Message>, JsonDeserializer<Message> {
    @Override
    public Message deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Throws IllegalStateException if the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement typeElement = jsonObject.get("type");
        Message msg;

        // With no usable "type" field the message is read as a TextMessage, whereas an
        // unrecognised type string becomes UnknownMessage: {"text":"hi"} yields a TextMessage but
        // {"type":"video"} yields an UnknownMessage.
        if (null != typeElement && typeElement.isJsonPrimitive()) {
            String type = typeElement.getAsString();
            switch (type) {
                case "message":
                    msg = context.deserialize(json, TextMessage.class);
                    break;

                case "photo":
                    msg = context.deserialize(json, PhotoMessage.class);
                    break;

                default:
                    msg = context.deserialize(json, UnknownMessage.class);
                    break;
            }
        } else {
            msg = context.deserialize(json, TextMessage.class);
        }

        return msg;
    }

    @Override
    public JsonElement serialize(Message src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
