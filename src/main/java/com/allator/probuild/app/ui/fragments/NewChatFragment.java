/*
 * Lets the user pick team members and start a chat with them, or reuse an existing chat with the
 * same members. onAttach takes the host as the ChatCreatedListener. onCreate resolves the current
 * user, chat room and chat factory. onViewCreated builds the cache, member list and multi-select
 * adapter. The options menu's create item is enabled only while members are selected. It builds a
 * map from user key to key entry, adds the current user, and either looks up a cached chat or
 * creates a new one. onDestroyView releases the list and adapter.
 */
package com.allator.probuild.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.probuild.R;
import com.allator.probuild.app.l0.AppComponent;
import com.allator.probuild.app.l0.c1.ChatRoom;
import com.allator.probuild.app.l0.o0.ChatCache;
import com.allator.probuild.app.l0.o0.ChatEntry;
import com.allator.probuild.app.l0.o0.ChatInfo;
import com.allator.probuild.app.l0.ChatFactory;
import com.allator.probuild.app.model.users.User;
import com.allator.probuild.app.model.users.TeamMember;
import com.allator.probuild.app.model.users.UserKeyEntry;
import com.allator.probuild.app.model.users.UserList;
import com.allator.probuild.app.q0.DialogLauncher;
import com.allator.probuild.app.q0.ViewUtils;
import com.allator.probuild.app.ui.AuthActivity;
import com.allator.probuild.app.ui.u0.MemberAdapter;
import com.allator.probuild.app.ui.widget.ProgressBarLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewChatFragment extends Fragment implements MemberAdapter.MemberActionListener, h.b.a.a.m_2 {
  public interface ChatCreatedListener {
    /**
     * The secret passed here comes from the chat's encryptor, not from the user.
     */
    void onChatCreated(String chatKey, String chatTitle, String secret);
  }

  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.progress_layout) ProgressBarLayout progressLayout;
  @BindView(R.id.empty_view) View emptyView;

  private User currentUser;
  private ChatRoom chatRoom;
  private UserList userRepository;
  private MemberAdapter memberAdapter;
  private ChatCreatedListener listener;
  private ChatCache chatCache;
  private ChatFactory chatFactory;

  /**
   * creatorKey supplies the key material for the current user's own entry; the other members'
   * entries come from their TeamMember records.
   */
  private void createChat(UserKeyEntry creatorKey) {
    List<TeamMember> creators = memberAdapter.getSelectedMembers();
    // Selection is read first and then cleared, so the menu item becomes disabled once the menu is
    // invalidated.
    memberAdapter.clearSelection();

    Map<String, UserKeyEntry> chatCreators = new HashMap<>();

    for (TeamMember creator : creators) {
      // Members whose key entry has no key are left out silently; they are not part of the member
      // set used for lookup or creation.
      if (creator.getKeyEntry().hasKey()) {
        chatCreators.put(creator.getUserKey(), creator.getKeyEntry());
      }
    }

    UserKeyEntry creatorEntry = new UserKeyEntry(
          currentUser.getTeamDataEncryptor(),
          currentUser.getUserKey(),
          creatorKey.getKey()
    );

    // Added last, so the current user is always a member and this entry replaces any selected
    // entry under the same key.
    chatCreators.put(currentUser.getUserKey(), creatorEntry);

    // Reuse an existing chat with the same members if there is one
    String cachedId = chatCache.findChatKey(chatCreators.keySet());
    ChatInfo infoEntry;

    if (cachedId != null) {
      // The cached item is cast to ChatEntry, so the cache must hold ChatEntry items for every
      // chat key it returns.
      ChatEntry cachedEntry = (ChatEntry) chatCache.getItem(cachedId);
      infoEntry = cachedEntry.getInfo();
    } else {
      infoEntry = chatFactory.createChat(chatCreators);
    }

    // A null result from the factory ends in a failure toast, and the listener is not called.
    if (infoEntry != null) {
      listener.onChatCreated(infoEntry.getChatKey(), infoEntry.getChatTitle(), infoEntry.getEncryptor().getSecret());
    } else {
      Toast.makeText(getContext(), R.string.chat_create_failed, Toast.LENGTH_LONG).show();
    }
  }

  @NonNull
  public static NewChatFragment newInstance() {
    NewChatFragment fragment = new NewChatFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_member_select, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context must implement ChatCreatedListener, or this cast throws ClassCastException
    // when the fragment is attached.
    listener = (ChatCreatedListener) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The current user is read once here and is used later to build the cache, the member list and
    // the user's own key entry.
    currentUser = AppComponent.getInstance().getCurrentUser();
    chatRoom = ChatRoom.forUser(currentUser);
    chatFactory = new ChatFactory(chatRoom);
    // Without this, the create menu item and its enabled-state callback would not be used.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_new_direct_message, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.create) {
      AuthActivity main = AuthActivity.from(getActivity());
      // The current user's key entry comes from the activity. If it or its key is missing, no chat
      // is created, but the menu is still refreshed.
      UserKeyEntry selectedMember = main.getUserKeyEntry();

      if (selectedMember != null && selectedMember.getKey() != null) {
        createChat(selectedMember);
      }
      // Forces onPrepareOptionsMenu to run again and re-evaluate the create item after the
      // selection changes.
      getActivity().invalidateOptionsMenu();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Relies on memberAdapter, which exists only after onViewCreated.
    List<?> creators = memberAdapter.getSelectedItems();
    menu.findItem(R.id.create).setEnabled(!creators.isEmpty());
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // These objects depend on currentUser and chatRoom from onCreate, so they must be built after
    // it.
    chatCache = new ChatCache(currentUser, chatRoom);
    userRepository = new UserList(currentUser, chatRoom, false, false);
    // This registration is undone in onDestroyView before the list is released.
    userRepository.addListener(this);
    memberAdapter = new MemberAdapter(currentUser, chatRoom, userRepository, this);
    // Multi-select lets more than one member be chosen for a single chat.
    memberAdapter.setMultiSelect(true);

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(memberAdapter);
  }

  @Override
  public void t1() {
    DialogLauncher.handleError(this);
  }

  @Override
  public void onUserAddFailed(TeamMember user) {
    // Acts only when the member has no key. It finds the list's own instance by user key,
    // deselects it in the adapter, and tells the user.
    if (!user.getKeyEntry().hasKey()) {
      TeamMember member = userRepository.findByKey(user.getUserKey());
      memberAdapter.setSelected(member, false);
      Toast.makeText(getContext(), R.string.chat_user_add_failed, Toast.LENGTH_LONG).show();
    }
  }

  // Shows the empty view when there are no members, then hides the progress indicator
  @Override
  public void v() {
    if (userRepository.size() == 0) {
      ViewUtils.switchViews(emptyView, recyclerView);
    } else {
      ViewUtils.switchViews(recyclerView, emptyView);
    }

    progressLayout.setProgressVisible(false);
  }

  @Override
  public void onUserRemoved(TeamMember user) {
    // ignored
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The adapter is released first, then this fragment stops listening, and only then is the list
    // released.
    memberAdapter.release();
    userRepository.removeListener(this);
    userRepository.release();
  }
}
