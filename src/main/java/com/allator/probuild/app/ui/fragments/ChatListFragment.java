/*
 * Shows the current user's chats in a paged RecyclerView and opens a chat from it. onCreate picks
 * the session user and a DataService for them. onViewCreated builds a ChatCache that feeds the
 * adapter and reports loads back through onDataChanged, which switches between the list and the
 * empty view. A tapped chat opens with request code 2001, and the new-chat screen opens with 2000;
 * a chat returned by the new-chat screen is then opened with 2001. Analytics registration for the
 * user follows both the visibility hint and start/stop.
 */
package com.allator.probuild.app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.ActionRequestListener;
import analytics.AnalyticsTracker;

import butterknife.BindView;
import butterknife.ButterKnife;

import data.DataService;

import listeners.LoaderListener;

import session.SessionManager;

import com.allator.probuild.R;
import com.allator.probuild.app.model.chats.Chat;
import com.allator.probuild.app.model.chats.ChatCache;
import com.allator.probuild.app.model.chats.ChatRef;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.ChatActivity;
import com.allator.probuild.app.ui.NewChatActivity;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;
import com.allator.probuild.app.util.ViewUtils;

import kotlin.Unit;

public class ChatListFragment extends Fragment implements adapters.ChatListAdapter.OnChatClickListener, LoaderListener {

    private User user;

    private DataService chatHelper;
    private ChatCache chatModel;

    private adapters.ChatListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Holds the last value passed to setUserVisibleHint; onStart registers the user with analytics
     * only when it is true.
     */
    private boolean userVisible;

    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.progress_layout)
    ProgressBarLayout progressLayout;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    public static ChatListFragment newInstance() {
        ChatListFragment fragment = new ChatListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // Request code 2001: an opened chat screen
    @Override
    public void onChatClicked(Chat chat) {
        startActivityForResult(ChatActivity.createIntent(getContext(), chat.getKey(), chat.getName()), 2001);
    }

    // Request code 2000: the new chat screen
    private Unit startNewChat() {
        startActivityForResult(NewChatActivity.createIntent(getContext()), 2000);
        return Unit.INSTANCE;
    }

    /**
     * Keeps the list pinned to the top. An added chat scrolls to position 0 unless the user has
     * scrolled. If the top chat moves while row 0 is fully visible, the list scrolls back to
     * position 0.
     */
    private final listeners.ItemListener listener = new listeners.ItemListenerAdapter<ChatRef>() {
        @Override
        public void onItemAdded(int index, String key, ChatRef item) {
            if (!adapter.hasUserScrolled()) layoutManager.scrollToPosition(0);
        }

        @Override
        public void onItemMoved(int prevIndex, int updatedIndex, String key, ChatRef item) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 && prevIndex == 0) layoutManager.scrollToPosition(0);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // This is the new-chat screen's result; any result other than RESULT_OK leaves the
            // list as it is.
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    String chatKey = data.getStringExtra("bareteam.extra.chatKey");
                    String chatName = data.getStringExtra("bareteam.extra.chatName");
                    // If there is no chatKey extra, no chat screen is opened.
                    if (chatKey != null) startActivityForResult(ChatActivity.createIntent(getContext(), chatKey, chatName), 2001);
                }
                break;

            case 2001:
                switch (resultCode) {
                    // A result code of 2 from the chat screen scrolls the list to the top; any
                    // other code is ignored.
                    case 2:
                        layoutManager.scrollToPosition(0);
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = SessionManager.getInstance().getCurrentUser();
        chatHelper = DataService.forUser(user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // chatModel and adapter are rebuilt in each onViewCreated, so this tears down the pair
        // that belonged to the view being destroyed.
        chatModel.removeItemListener(listener);
        adapter.release();
        chatModel.dispose();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (userVisible) AnalyticsTracker.getInstance().getTracker().register(user);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters whatever userVisible is, undoing any registration made in onStart or
        // setUserVisibleHint.
        AnalyticsTracker.getInstance().getTracker().unregister(user);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cache is built per view and needs the user and chatHelper that onCreate set up.
        chatModel = new ChatCache(user, chatHelper, true);
        chatModel.setLoaderListener(this);
        chatModel.addItemListener(listener);

        adapter = new adapters.ChatListAdapter(chatModel, user, chatHelper, this);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change marks the adapter as scrolled, which stops onItemAdded
                // from jumping back to the top.
                adapter.setUserScrolled(true);
                // Load the next page once the last item is visible
                if ((layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) && chatModel.hasMore()) chatModel.loadMore();
            }
        });
        ViewUtils.setUpRecyclerView(recyclerView);

        // The observer lives as long as the view lifecycle. startNewChat returns Unit.INSTANCE so
        // it fits the Kotlin function type it is passed as.
        new ActionRequestListener(getParentFragmentManager()).observe(getViewLifecycleOwner(), this::startNewChat);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // user is null until onCreate runs, so an earlier hint only records userVisible; onStart
        // then registers if it was true.
        if (user != null) {
            if (userVisible) {
                AnalyticsTracker.getInstance().getTracker().register(user);
            } else {
                AnalyticsTracker.getInstance().getTracker().unregister(user);
            }
        }
    }

    @Override
    public void onDataChanged() {
        // Nothing changes until the cache reports loaded. A count of 0 brings the empty view
        // forward; any other count brings the list forward. In both cases the progress bar is
        // hidden.
        if (chatModel.isLoaded()) {
            if (chatModel.getCount() == 0) {
                ViewUtils.swapVisibility(emptyView, recyclerView);
            } else {
                ViewUtils.swapVisibility(recyclerView, emptyView);
            }
            progressLayout.setProgressVisible(false);
        }
    }
}
