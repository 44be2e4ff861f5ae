/*
 * Tests that JsonUtils reads a notification payload map into the NotifyData subclass picked by its
 * "operation" value. They also check that written JSON keeps null fields, that mistyped or blank
 * primitives are read leniently, and that whole numbers in a map come back as doubles. Each test
 * builds its input in memory and checks one conversion, and the tests share no state.
 */
package com.allator.probuild.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allator.probuild.app.data.notifications.DocumentEmailNotifyData;
import com.allator.probuild.app.data.timesheets.LocationEntry;
import com.allator.probuild.app.data.notifications.NotifyData;
import com.allator.probuild.app.data.notifications.ProjectUpdateNotifyData;
import com.allator.probuild.app.data.notifications.UnknownNotifyData;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class JsonUtilsTest {

    /**
     * Returns a fresh mutable map so that a test can overwrite one entry, such as the title, while
     * every other field stays fixed and only the operation varies.
     */
    private static Map<String, Object> payload(Object operation) {
        Map<String, Object> map = new HashMap<>();
        map.put("operation", operation);
        map.put("notificationTitle", "New post");
        map.put("projectKey", "p1");
        map.put("postKey", "k9");
        return map;
    }

    @Test
    public void notificationPayloadsMapToTheClassOfTheirOperation() {
        NotifyData post = (NotifyData) JsonUtils.fromMap(payload("postAdded"), NotifyData.class);
        assertTrue(post instanceof ProjectUpdateNotifyData);
        assertEquals("k9", ((ProjectUpdateNotifyData) post).getPostKey());
        assertEquals("postAdded", post.getOperation());
        assertEquals("New post", post.getNotificationTitle());

        assertTrue(JsonUtils.fromMap(payload("documentSigned"), NotifyData.class) instanceof DocumentEmailNotifyData);
        // An operation with no known class, and an operation that is not a string at all (5), both
        // fall back to UnknownNotifyData instead of failing the read.
        assertTrue(JsonUtils.fromMap(payload("somethingNew"), NotifyData.class) instanceof UnknownNotifyData);
        assertTrue(JsonUtils.fromMap(payload(5), NotifyData.class) instanceof UnknownNotifyData);
    }

    @Test
    public void storedFormKeepsNullFieldsAndReadsPrimitivesLeniently() {
        String json = JsonUtils.toJson(JsonUtils.fromMap(payload("postAdded"), NotifyData.class));
        assertTrue(json, json.contains("\"notificationBody\":null"));

        Map<String, Object> nested = payload("postAdded");
        // A map stands where a string is expected, and the test asserts that the read still
        // succeeds with the title as null.
        nested.put("notificationTitle", new HashMap<>(Map.of("x", 1)));
        NotifyData read = (NotifyData) JsonUtils.fromMap(nested, NotifyData.class);
        assertNull(read.getNotificationTitle());
        // The Integer 5 comes back as the Double 5.0, so callers of toMap must not expect Integer
        // values.
        assertEquals(5.0, JsonUtils.toMap(Map.of("n", 5)).get("n"));
    }

    @Test
    public void aBlankNumberReadsAsZero() {
        // The accuracy is an empty string, and the test expects it to read as 0.0 while lat keeps
        // its 40.5.
        LocationEntry entry = JsonUtils.fromJsonString(
                "{\"time\":\"2026-01-14T10:00:00.000Z\",\"lat\":40.5,\"lng\":-74.25,\"accuracy\":\"\"}",
                LocationEntry.class);
        assertEquals(40.5, entry.getLat(), 0.0);
        assertEquals(0.0, entry.getAccuracy(), 0.0);
    }
}
