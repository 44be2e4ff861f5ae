/*
 * Gson adapter for the NotifyData hierarchy. deserialize maps the string in the "operation" field
 * to a concrete subclass and asks the context to fill it from the same JSON, and serialize hands
 * the object back to the context. Several operations share one class, so the chosen class alone
 * does not identify which of them arrived.
 */
package app.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.allator.probuild.app.data.notifications.ChatAddedNotifyData;
import com.allator.probuild.app.data.notifications.CommentAddedNotifyData;
import com.allator.probuild.app.data.notifications.DocumentEmailNotifyData;
import com.allator.probuild.app.data.notifications.MessageAddedNotifyData;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.data.notifications.PollRequestedNotifyData;
import com.allator.probuild.app.data.notifications.ProjectUpdateNotifyData;
import com.allator.probuild.app.data.notifications.UnknownNotifyData;

import java.lang.reflect.Type;

/**
 * Picks the notification data class from the "operation" field
 */
public class NotifyDataTypeAdapter implements JsonSerializer<NotifyData>, JsonDeserializer<NotifyData> {

    @Override
    public NotifyData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Throws IllegalStateException when the payload is not a JSON object, before the operation
        // field is read.
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement operationElement = jsonObject.get("operation");
        NotifyData data;

        // A missing or non-primitive operation, like an unlisted operation string, yields
        // UnknownNotifyData, so callers get an object rather than an exception.
        if (null != operationElement && operationElement.isJsonPrimitive()) {
            String operation = operationElement.getAsString();
            // The match is exact and case-sensitive, so "MessageAdded" falls to the default
            // branch.
            switch (operation) {
                case "messageAdded":
                    data = context.deserialize(json, MessageAddedNotifyData.class);
                    break;

                case "chatAdded":
                    data = context.deserialize(json, ChatAddedNotifyData.class);
                    break;

                // Post events and project-user events both map to ProjectUpdateNotifyData.
                case "postAdded":
                case "projectUserAdded":
                    data = context.deserialize(json, ProjectUpdateNotifyData.class);
                    break;

                case "commentAdded":
                    data = context.deserialize(json, CommentAddedNotifyData.class);
                    break;

                // The three document events (signed, email opened and email failed) share
                // DocumentEmailNotifyData.
                case "documentSigned":
                case "documentEmailOpened":
                case "documentEmailFailed":
                    data = context.deserialize(json, DocumentEmailNotifyData.class);
                    break;

                case "pollRequested":
                    data = context.deserialize(json, PollRequestedNotifyData.class);
                    break;

                default:
                    data = context.deserialize(json, UnknownNotifyData.class);
                    break;
            }
        } else {
            data = context.deserialize(json, UnknownNotifyData.class);
        }

        return data;
    }

    @Override
    public JsonElement serialize(NotifyData src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }
}
