/*
 * Holds a set of selected user keys and pushes it into the UserListSelection as its allowed keys
 * after every change, so the list narrows to the selection. Row changes in the selection come back
 * through an AdapterUpdateCallback registered in the constructor. Rows are bound through the
 * payload overload, which rebinds the name, the avatar or both, depending on the payload.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.UserViewHolder;
import app.database2.DatabasePaths;
import app.listeners.AdapterUpdateCallback;
import app.listeners.ListUpdateCallback;
import com.allator.probuild.app.model.users.ActiveTimesheetWatcher;
import com.allator.probuild.app.model.users.UserListSelection;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Displays users from a UserListSelection limited to the selected keys.
// Clicking on a user is passed to UserActionListener.

public class SelectableUserAdapter extends RecyclerView.Adapter<UserViewHolder> implements UserItemListener {

   /**
    * Starts empty, and the constructor does not push it to users; the allowed keys are first set
    * by selectKey, removeAt or setSelectedKeys.
    */
   private Set<String> selectedKeys = new HashSet<>();

   private final DatabasePaths session;
   private final UserListSelection users;
   private final UserActionListener listener;

   public SelectableUserAdapter(DatabasePaths session, UserListSelection users, UserActionListener listener) {

      this.session = session;
      this.users = users;
      // dataObserver is a field initializer, so it is already built when this line runs even
      // though it is declared further down.
      users.addItemListener(dataObserver);
      this.listener = listener;
   }

   // binding is done in bindPayloads
   public void bindHolder(UserViewHolder holder, int pos) {
   }

   @Override
   public void removeAt(int pos) {
      // Reads the key from the row at pos, then applies the reduced set as the allowed keys.
      final ActiveTimesheetWatcher user = (ActiveTimesheetWatcher)users.getValueAt(pos);
      selectedKeys.remove(user.getUserKey());
      users.setAllowedUserKeys(selectedKeys);
   }

   @Override
   public void onItemClick(int pos) {
      // user has been clicked in the list. This event is passed to the parent
      final ActiveTimesheetWatcher user = (ActiveTimesheetWatcher)users.getValueAt(pos);
      listener.onUserClicked(user);
   }

   @Override
   public int getItemCount() {
      return users.getCount();
   }

   @Override
   public void onBindViewHolder(@NonNull UserViewHolder holder, int pos) {
      bindHolder(holder, pos);
   }

   private final ListUpdateCallback dataObserver = new AdapterUpdateCallback(this);

   public void selectKey(String key) {
      selectedKeys.add(key);
      users.setAllowedUserKeys(selectedKeys);
   }

   /**
    * Returns the live set rather than a copy, so a caller that changes it does not go through
    * setAllowedUserKeys.
    */
   public Set<String> getSelectedKeys() {
      return selectedKeys;
   }

   public void bindPayloads(UserViewHolder holder, int pos, List payloads) {

      final ActiveTimesheetWatcher user = (ActiveTimesheetWatcher) users.getValueAt(pos);

         if (payloads.isEmpty() || payloads.contains("itemChanged")) {
            final boolean local = TextUtils.equals(session.userKey(), user.getUserKey());
            ((UserViewHolder)holder).bindName(user, local);
         }

         // The full avatar bind runs only on an empty payload list, while avatarChange calls
         // loadAvatarImage instead and itemChanged rebinds only the name.
         if (payloads.isEmpty()) {
            ((UserViewHolder)holder).bindAvatar(session, user);
         }

         if (payloads.contains("avatarChange")) {
            ((UserViewHolder)holder).loadAvatarImage(session, user);
         }
   }

   @NonNull
   @Override
   public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
      return UserViewHolder.create(parent, this);
   }

   public void setSelectedKeys(Set<String> selectedKeys) {
      // The passed set is kept by reference, so later selectKey and removeAt calls change the
      // caller's set as well.
      this.selectedKeys = selectedKeys;
      this.users.setAllowedUserKeys(selectedKeys);
   }

   @Override
   public void onBindViewHolder(@NonNull UserViewHolder holder, int position, @NonNull List payloads) {
      bindPayloads(holder, position, payloads);
   }

   public interface UserActionListener {
      void onUserClicked(ActiveTimesheetWatcher user);
   }
}
