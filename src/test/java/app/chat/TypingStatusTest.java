/*
 * Drives two TypingStatusList instances over one database path in a single test. A database write
 * reaches listeners only after the main looper is idled, so each step is followed by an idle
 * before the assertions. Bob's listener records only inserts and removals as text, so the events
 * list shows the order in which they arrived.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.database2.DatabasePaths;
import app.listeners.ListUpdateCallback;
import com.allator.probuild.app.model.chats.TypingStatusList;
import com.allator.probuild.app.model.users.User;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two members of one chat, each with the chat's TypingStatusList over the Realtime Database
 * stand-in: one sets its typing mark, the other's list listener hears it and lists that member as
 * typing; clearing the mark reaches the listener as a removal.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingStatusTest {

    /**
     * Both users share team key teamC, matching the team segment of the typing path below.
     */
    private static User user(String key) {
        User user = new User();
        user.setTeamKey("teamC");
        user.setUserKey(key);
        return user;
    }

    @Test
    public void typingMarkReachesTheOtherMembersList() {
        DatabaseReference typingRef =
                FirebaseDatabase.getInstance().getReference("teams/teamC/chatTyping/chat1");
        User alice = user("alice");
        User bob = user("bob");
        // Both lists watch the same typingRef, so one member's write is what the other's listener
        // reads.
        TypingStatusList aliceList =
                new TypingStatusList(alice, DatabasePaths.forDocuments(alice), typingRef);
        TypingStatusList bobList =
                new TypingStatusList(bob, DatabasePaths.forDocuments(bob), typingRef);

        final List<String> events = new ArrayList<>();
        bobList.addItemListener(new ListUpdateCallback<Long>() {
            @Override
            public void onInserted(int index, String key, Long value) {
                events.add("inserted " + key);
            }

            @Override
            public void onRemoved(int index, String key, Long value) {
                events.add("removed " + key);
            }

            @Override
            public void onChanged(int index, String key, Long value, Object update) {
            }

            @Override
            public void onMoved(int currentPosition, int formerPosition, String key, Long value) {
            }
        });
        // Idling here lets any initial load from the path arrive before Alice writes, so events
        // holds only what follows.
        shadowOf(Looper.getMainLooper()).idle();

        aliceList.setOwnTyping();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one insert with Alice's key: the mark set by setOwnTyping reaches Bob as a new
        // entry.
        assertEquals(Arrays.asList("inserted alice"), events);
        assertEquals(Arrays.asList("alice"), bobList.getTypingUsers());
        // A member never sees themself as typing.
        assertTrue(aliceList.getTypingUsers().isEmpty());

        aliceList.clearOwnTyping();
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing appends a removal rather than resetting the list, so the expected events grow
        // to two, in order.
        assertEquals(Arrays.asList("inserted alice", "removed alice"), events);
        assertEquals(Collections.emptyList(), bobList.getTypingUsers());

        aliceList.close();
        bobList.close();
    }
}
