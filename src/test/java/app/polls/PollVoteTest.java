/*
 * Drives PollOptionAdapter's rows by hand under Robolectric and taps two options in turn. It then
 * passes the adapter's selection to PollRepository. The stored answer is read back from the
 * database path whose key sendPollAnswer returns, once the main looper has delivered the read.
 */
package app.polls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import org.robolectric.RuntimeEnvironment;
import app.chat.viewholder.SelectableItemViewHolder;
import app.database.PollRepository;
import app.database2.DatabasePaths;
import app.ui.adapters.PollOptionAdapter;
import com.allator.probuild.app.data.polls.PollOption;
import com.allator.probuild.app.model.users.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A vote on a single-choice poll: the option rows keep one choice, and PollRepository writes that
 * choice as the user's answer over the Realtime Database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PollVoteTest {

    /**
     * Builds an option with its display value and an orderWeight, which decides the row's
     * position.
     */
    private static PollOption option(String value, long weight) {
        PollOption option = new PollOption();
        option.setValue(value);
        option.setOrderWeight(weight);
        return option;
    }

    @Test
    public void singleChoiceVoteIsWrittenAsTheUsersAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, PollOption> options = new HashMap<>();
        options.put("yes", option("Yes", 1));
        options.put("no", option("No", 2));
        PollOptionAdapter adapter = new PollOptionAdapter();
        adapter.setPollOptions(options, false);

        FrameLayout parent = new FrameLayout(context);
        List<SelectableItemViewHolder> rows = new ArrayList<>();
        // No RecyclerView lays the rows out here, so one holder per item is created and bound in
        // position order, 0 and then 1; view type 0 serves for every row.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SelectableItemViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            rows.add(row);
        }
        // Rows follow orderWeight: "Yes" first. Tapping one then the other leaves only the second.
        rows.get(0).itemView.performClick();
        rows.get(1).itemView.performClick();
        List<?> selected = adapter.getSelectedOptions();
        // The selection holds map keys, not display values, so the choice "No" is reported as
        // "no".
        assertEquals(Arrays.asList("no"), selected);

        User user = new User();
        user.setTeamKey("teamP");
        user.setUserKey("userP");
        // getSelectedOptions is typed as a list of unknowns, so the cast to List<String> is
        // unchecked.
        @SuppressWarnings("unchecked")
        String answerKey = new PollRepository(DatabasePaths.forDocuments(user))
                .sendPollAnswer("poll1", (List<String>) selected, null);

        // A one-element array lets the anonymous listener hand its value out of the callback.
        final Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference("pollAnswers/" + answerKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Idling the main looper runs the queued read, so onDataChange has filled stored before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // An object node reads back as a Map of its children.
        Map<?, ?> answer = (Map<?, ?>) stored[0];
        assertEquals("poll1", answer.get("pollKey"));
        assertEquals("teamP", answer.get("teamKey"));
        assertEquals("userP", answer.get("userKey"));
        // answers maps each chosen key to true, so the single vote reads back as {no=true}.
        Map<String, Object> votes = new HashMap<>();
        votes.put("no", true);
        assertEquals(votes, answer.get("answers"));
        assertNull(answer.get("otherOptionText"));
    }
}
