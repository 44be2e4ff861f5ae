/*
 * Gson adapter for the Attachment hierarchy. Deserialization reads the "type" field and asks the
 * context to fill a concrete subclass from the same JSON, while serialization hands the object
 * straight back to the context.
 */
package app.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.allator.probuild.app.data.projects.Attachment;
import com.allator.probuild.app.data.projects.DocumentAttachment;
import com.allator.probuild.app.data.projects.PhotoAttachment;
import com.allator.probuild.app.data.projects.UnknownAttachment;

import java.lang.reflect.Type;

public class AttachmentTypeAdapter implements JsonSerializer<Attachment>, JsonDeserializer<Attachment> {

    @Override
    public Attachment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement typeElement = jsonObject.get("type");
        Attachment attachment;

        // A missing field or a non-primitive value (object, array or JSON null) falls back to
        // UnknownAttachment, just as an unrecognised type string does.
        if (null != typeElement && typeElement.isJsonPrimitive()) {
            // Matching is exact and case-sensitive, so "Photo" reaches the default branch; a
            // numeric value such as 1 becomes the string "1" and also ends up as
            // UnknownAttachment.
            String type = typeElement.getAsString();

            switch (type) {
                case "photo":
                    attachment = context.deserialize(json, PhotoAttachment.class);
                    break;

                case "document":
                    attachment = context.deserialize(json, DocumentAttachment.class);
                    break;

                default:
                    attachment = context.deserialize(json, UnknownAttachment.class);
                    break;
            }
        } else {
            attachment = context.deserialize(json, UnknownAttachment.class);
        }

        return attachment;
    }

    /*
     * Translate what we have to JSON
     */
    @Override
    public JsonElement serialize(Attachment src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
