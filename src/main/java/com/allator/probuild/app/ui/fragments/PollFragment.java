/*
 * Shows one poll from the team's database and lets the user pick options and, when the poll allows
 * it, type an "other" answer. onCreate attaches pollListener to the poll reference, and it stays
 * attached until onDestroy. The poll can therefore arrive before or after the view exists, and
 * both onDataChange and onViewCreated bind it once views are present. Tapping done turns the
 * adapter's selections and the other text into JSON through PollResponseBuilder and passes it to
 * the host activity.
 */
package com.allator.probuild.app.ui.fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import core.PollResponseBuilder;
import core.SessionManager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.allator.probuild.R;
import com.allator.probuild.app.data.polls.Poll;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.DataMapper;
import com.allator.probuild.app.util.DrawableTintHelper;
import com.allator.probuild.app.util.FragmentUtils;

import adapters.PollOptionsAdapter;

import database.DataService;

public class PollFragment extends Fragment {

    /**
     * Argument key that newInstance writes and onCreate reads back through
     * FragmentUtils.requireArgs.
     */
    private static final String EXTRA_POLL_KEY = "EXTRA_POLL_KEY";

    public static PollFragment newInstance(String pollKey) {
        PollFragment fragment = new PollFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_POLL_KEY, pollKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These views are assigned when onCreateView binds and set back to null by unbind in
     * onDestroyView; pollListener's null checks rely on that.
     */
    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;
    @BindView(R.id.poll_title)
    TextView pollTitleText;
    @BindView(R.id.poll_message)
    TextView pollMessageText;
    @BindView(R.id.poll_options)
    RecyclerView pollOptionsRecyclerView;
    @BindView(R.id.poll_other_text_layout)
    TextInputLayout pollOtherOptionLayout;

    private PollResponseListener listener;
    private DataService database;
    private String pollKey;
    /**
     * Latest snapshot of the poll; null until the first onDataChange, so both bindPoll and
     * onViewCreated test it.
     */
    private Poll poll;
    private PollOptionsAdapter optionsAdapter;
    private PollResponseBuilder responseBuilder;
    private Unbinder unbinder;

    /**
     * Outlives the view, so each callback checks progressLayout before touching UI. The poll is
     * still stored without a view, and onViewCreated binds it later.
     */
    private ValueEventListener pollListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            poll = (Poll) DataMapper.toObject(dataSnapshot, Poll.class);
            if (progressLayout != null) {
                progressLayout.setProgressVisible(false);
                bindPoll();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            if (progressLayout != null) {
                progressLayout.setProgressVisible(false);
            }
            // Shown whether or not a view exists, since a toast needs only a context.
            Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement PollResponseListener;
        // submitFeedback relies on this listener.
        this.listener = (PollResponseListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session's team key selects the database, so the poll key below is looked up within
        // that team.
        this.database = DataService.getInstance(SessionManager.getInstance().getTeamKey());
        this.pollKey = FragmentUtils.requireArgs(this).getString(EXTRA_POLL_KEY);

        // Listen for poll
        database.poll(pollKey).getReference().addValueEventListener(pollListener);
        responseBuilder = new PollResponseBuilder(database);
        // Built once per fragment rather than per view, so the same adapter is reattached by
        // onViewCreated after the view is recreated.
        optionsAdapter = new PollOptionsAdapter();

        // Add menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_poll, menu);
        DrawableTintHelper.tintMenuIcons(getContext(), menu, R.color.white);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll, container, false);
        // Kept so onDestroyView can null the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must be the same listener object added in onCreate; removal matches by instance.
        database.poll(pollKey).getReference().removeEventListener(pollListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            submitFeedback();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup option list
        pollOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        pollOptionsRecyclerView.setAdapter(optionsAdapter);
        // Covers a snapshot that arrived while there was no view, when onDataChange stored the
        // poll but skipped bindPoll.
        if (poll != null) {
            progressLayout.setProgressVisible(false);
            bindPoll();
        }
    }

    private void submitFeedback() {
        // The other text is null when blank, so the builder gets either real text or null.
        String json = responseBuilder.build(pollKey, optionsAdapter.getSelectedOptions(), getOtherOptionText());
        // The host does the saving; the toast appears right after the hand-off without waiting for
        // any result.
        listener.saveResponse(pollKey, json);
        Toast.makeText(getContext(), R.string.poll_feedback_complete_text, Toast.LENGTH_LONG).show();
    }

    /**
     * Touches bound views, so callers only reach it while a view exists.
     */
    private void bindPoll() {
        if (poll != null) {
            pollTitleText.setText(poll.getTitle());
            pollMessageText.setText(poll.getMessage());
            optionsAdapter.setOptions(poll.getOptions(), poll.isMultiselect());
            if (poll.isAllowOther()) {
                pollOtherOptionLayout.setVisibility(View.VISIBLE);
            } else {
                pollOtherOptionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null instead of an empty string: a missing edit text or "" both give null.
     */
    private String getOtherOptionText() {
        EditText editText = pollOtherOptionLayout.getEditText();
        if (editText == null || TextUtils.isEmpty(editText.getText().toString())) {
            return null;
        }

        return editText.getText().toString();
    }

    /**
     * Implemented by the host activity; onAttach casts the context to it.
     */
    public interface PollResponseListener {
        void saveResponse(String pollKey, String value);
    }
}
