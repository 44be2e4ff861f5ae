/*
 * Shows the current user's chat sessions and opens a chat when one is picked. onViewCreated builds
 * a model chat list for the user's document paths, wraps it in the UI ChatListAdapter and attaches
 * it to the RecyclerView. onReady then hides the progress bar once the list has loaded, and
 * scrolling to the bottom loads further pages. A new chat from NewChatActivity (request 2000) or a
 * tapped chat leads to ChatActivity (request 2001). Message notifications for the user are muted
 * while the fragment is both visible and started. user and paths are set in onCreate, which must
 * run before onViewCreated uses them.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.data.NotificationChannels;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.database2.DatabasePaths;
import app.databinding.ProgressRelativeBinding;
import app.injection.AppSettings;
import app.listeners.ListUpdateCallback;
import app.listeners.NoOpListUpdateCallback;
import app.listeners.ReadyListener;
import app.lifecycle2.MainTabResults;
import com.allator.probuild.app.model.chats.ChatContent;
import com.allator.probuild.app.model.chats.ChatSession;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.ui.ChatActivity;
import com.allator.probuild.app.ui.NewChatActivity;
import app.ui.adapters.ChatListAdapter;
import com.allator.probuild.app.util.ViewUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import javax.inject.Inject;

import kotlin.Unit;

public class ChatListFragment extends ChatBaseFragment
        implements ChatListAdapter.ChatClickListener, ReadyListener
{
	@Inject NotificationChannels notificationChannels;
	@Inject AppSettings appSettings;
	@Inject UserSessionManager sessionManager;
	@Inject BareStorageManager storage;
	@Inject SyncManager syncManager;

	/**
	 * Document paths for the current user, derived once in onCreate and shared by both list
	 * adapters.
	 */
	private DatabasePaths paths;
	private User user;
	private ProgressRelativeBinding binding;
	private ChatListAdapter chatAdapter;
	/**
	 * Model list that loads the chat sessions; the fully qualified name is needed because its
	 * simple name clashes with the imported UI adapter.
	 */
	private com.allator.probuild.app.model.chats.ChatListAdapter chatList;
	private LinearLayoutManager layoutManager;
	/**
	 * New chats scroll the list to the top unless the user has scrolled, which sets userScrolled.
	 */
	private final ListUpdateCallback<ChatSession> chatChangeListener = new NoOpListUpdateCallback<ChatSession>()
	{
		@Override
		public void onInserted(int position, String pendingKey, ChatSession item)
		{
			if (!chatAdapter.getUserScrolled())
			{
				layoutManager.scrollToPosition(0);
			}
		}

		@Override
		public void onMoved(int fromPosition,
							int toPosition,
							String pendingKey,
							ChatSession item)
		{
			// If the item moved was the first in the list and currently at the top
			// keep showing the first
			if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0
				&& fromPosition == 0)
			{
				layoutManager.scrollToPosition(0);
			}
		}
	};
	/**
	 * Last value passed to setUserVisibleHint; onStart reads it so a hidden tab does not mute
	 * notifications when it restarts.
	 */
	private boolean userVisible;

	/**
	 * Returns Unit so the method can serve as the Kotlin function passed to onChatResult below.
	 */
	private Unit openNewChat()
	{
		startActivityForResult(NewChatActivity.createIntent(getContext()), 2000);

		return Unit.INSTANCE;
	}

	public static ChatListFragment newInstance()
	{
		ChatListFragment fragment = new ChatListFragment();
		final Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onReady()
	{
		// Ready callbacks may come before the list is fully ready, so nothing changes until
		// isReady holds.
		if (chatList.isReady())
		{
			// The chat count decides the order of the two views passed to crossFade. The progress
			// bar is hidden in both cases.
			if (chatList.getCount() == 0)
			{
				ViewUtils.crossFade(binding.contentLayout, binding.recyclerView);
			}
			else
			{
				ViewUtils.crossFade(binding.recyclerView, binding.contentLayout);
			}
			binding.progressBar.setProgressVisible(false);
		}
	}

	@Override
	public void onChatSelected(ChatContent chatContent)
	{
		startActivityForResult(ChatActivity.createIntent(getContext(),
				chatContent.getKey(),
				chatContent.getName()),
			2001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 2000:
				if (resultCode == Activity.RESULT_OK)
				{
					// Extras are only read on RESULT_OK, so a cancelled NewChatActivity with no
					// data intent is never dereferenced.
					String chatKey = data.getStringExtra("bareteam.extra.chatKey");
					String chatName = data.getStringExtra("bareteam.extra.chatName");
					// Without a chat key nothing is opened. The name may be null and is passed
					// through as is.
					if (chatKey != null)
					{
						startActivityForResult(ChatActivity.createIntent(getContext(), chatKey, chatName), 2001);
					}
				}
				break;
			case 2001:
				// A result code of 2 from ChatActivity brings the list back to the top.
				if (resultCode == 2)
				{
					layoutManager.scrollToPosition(0);
				}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The user is captured once here; setUserVisibleHint skips muting until this has run.
		user = sessionManager.getCurrentUser();
		paths = DatabasePaths.forDocuments(user);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = ProgressRelativeBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Detaches the item listener and the adapter before closing the model list; the next
		// onViewCreated builds new ones.
		chatList.removeItemListener(chatChangeListener);
		chatAdapter.unregister();
		chatList.close();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (userVisible)
		{
			// Re-mutes only when the tab is visible, because onStop below unmutes without any
			// condition.
			notificationChannels.getMessageSink().mute(user);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		notificationChannels.getMessageSink().unmute(user);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The model list is recreated for each view, so it lives only as long as the view.
		chatList = new com.allator.probuild.app.model.chats.ChatListAdapter(storage, sessionManager, user, paths, true);
		chatList.addReadyListener(this);
		chatList.addItemListener(chatChangeListener);
		chatAdapter = new ChatListAdapter(appSettings,
			syncManager,
			sessionManager,
			chatList,
			user,
			paths,
			this);

		layoutManager = new LinearLayoutManager(getActivity());
		binding.recyclerView.setLayoutManager(layoutManager);
		binding.recyclerView.setAdapter(chatAdapter);
		binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState)
			{
				// Any scroll state change marks the list as scrolled by the user, which stops new chats
				// from auto-scrolling to the top.
				chatAdapter.setUserScrolled(true);

				// If we are on the last item and there are more chats to be
				// added load them
				if (layoutManager.findLastVisibleItemPosition()
					== chatAdapter.getItemCount() - 1 && chatList.hasMorePages())
				{
					chatList.loadMore();
				}
			}
		});

		ViewUtils.disableFocus(binding.recyclerView);

		// onChatResult is tied to the view lifecycle owner, so openNewChat is not called after the
		// view is destroyed.
		MainTabResults results = new MainTabResults(getParentFragmentManager());
		results.onChatResult(getViewLifecycleOwner(), this::openNewChat);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored before the null check so that a hint arriving before onCreate is still applied by
		// onStart.
		userVisible = isVisibleToUser;
		// user is only set in onCreate, which may not have run yet
		if (user != null) {
			if (isVisibleToUser)
			{
				notificationChannels.getMessageSink().mute(user);
			}
			else
			{
				notificationChannels.getMessageSink().unmute(user);
			}
		}
	}

}
