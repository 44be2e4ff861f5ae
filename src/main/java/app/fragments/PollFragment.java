/*
 * Shows a poll and sends the user's vote. The poll node is observed from onCreate to onDestroy,
 * and each snapshot replaces the poll and refills the title, message, options and the Other input.
 * The modify menu item sends the adapter's selected options and any Other text through
 * PollRepository. The returned answer key goes to the host's PollListener, and a toast confirms
 * the vote. The host must implement PollListener, and sessionManager must be injected before
 * onCreate.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.data.polls.Poll;
import com.allator.probuild.app.util.DrawableTintUtils;
import com.allator.probuild.app.util.FragmentUtils;
import com.allator.probuild.app.util.JsonUtils;

import app.database.PollRepository;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.InputListBinding;
import app.ui.adapters.PollOptionAdapter;

public class PollFragment extends BaseDetailFragment {

    public interface PollListener {
        void onVoteSubmitted(String pollKey, String answerKey);
    }

    /**
     * Package-private for PollVoteFragmentFieldInjector.
     */
    UserSessionManager sessionManager;

    private InputListBinding binding;
    private String pollKey;
    private DatabasePaths database;
    private Poll poll;
    private PollListener listener;
    private PollOptionAdapter optionsAdapter;
    private PollRepository pollRepository;

    public static PollFragment newInstance(String pollKey) {

        Bundle args = new Bundle();
        args.putString("EXTRA_POLL_KEY", pollKey);
        PollFragment fragment = new PollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the layout has no EditText or the text is empty, so a blank Other field is
     * sent as no answer.
     */
    private String getOtherAnswer() {
        EditText edit = binding.inputLayout.getEditText();
        return edit != null && !TextUtils.isEmpty(edit.getText().toString())
                ? edit.getText().toString() : null;
    }

    /**
     * Sends whatever the adapter currently holds, with no check that an option was chosen.
     */
    private void submitVote() {
        String answerKey = pollRepository.sendPollAnswer(pollKey,
                optionsAdapter.getSelectedOptions(), getOtherAnswer());
        listener.onVoteSubmitted(pollKey, answerKey);
        Toast.makeText(getContext(), R.string.message_vote_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the contract form, every snapshot is applied, so edits to the poll refresh the
     * screen.
     */
    private final ValueEventListener pollListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            poll = JsonUtils.fromSnapshot(dataSnapshot, Poll.class);
            binding.progressLayout.setProgressVisible(false);
            populatePoll();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            binding.progressLayout.setProgressVisible(false);
            Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    private void populatePoll() {
        // Skipped when the snapshot gave no poll, leaving the view as it was.
        if (poll != null) {
            binding.titleLabel.setText(poll.getTitle());
            binding.captionLabel.setText(poll.getMessage());
            // The multiselect flag tells the adapter whether more than one option can be chosen.
            optionsAdapter.setPollOptions(poll.getOptions(), poll.isMultiselect());
            binding.inputLayout.setVisibility(poll.isAllowOther() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement PollListener, or this cast throws ClassCastException.
        listener = (PollListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = DatabasePaths.forDocuments(sessionManager.getCurrentUser());
        pollKey = FragmentUtils.getArgumentsOrEmpty(this).getString("EXTRA_POLL_KEY");
        // Registered in onCreate rather than per view, and removed in onDestroy using the same
        // poll path.
        database.poll(pollKey).ref().addValueEventListener(pollListener);
        pollRepository = new PollRepository(database);
        // Created once per fragment, so it survives view recreation and is attached again in
        // onViewCreated.
        optionsAdapter = new PollOptionAdapter();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_poll, menu);
        DrawableTintUtils.tintMenuIcons(getContext(), menu, R.color.menu_item_tint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InputListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        database.poll(pollKey).ref().removeEventListener(pollListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_modify:
                submitVote();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(optionsAdapter);
    }
}
