/*
 * Tracks which chat members are typing from a database node of per-user server timestamps, and
 * writes the current user's own entry there. An entry counts as typing while it is under 3000 ms
 * old in estimated server time. That time comes from a server offset read from a separate
 * reference. Insert and change events start a repeating 3-second check for each user on the
 * Handler. When the entry goes stale or is removed, the timer is dropped and listeners get a
 * "typingEnded" change.
 */
package com.allator.probuild.app.model.chats;

import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.ListUpdateCallback;
import com.allator.probuild.app.model.users.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TypingStatusList extends FirebasePagingArray {
   private static final Logger LOG = LoggerFactory.getLogger(TypingStatusList.class);

   private final User user;
   private final DatabaseReference offsetReference;
   /**
    * A no-argument Handler uses the Looper of the constructing thread, so the timers run on that
    * thread.
    */
   private final Handler handler = new Handler();

   /**
    * Null until the first offset arrives; until then isTyping reports nobody as typing.
    */
   private Long serverOffset;

   /**
    * Keep timer entries for each user that is typing.
    */
   private final Map pendingTimers = new HashMap<>();

   private ValueEventListener offsetListener = new ValueEventListener() {
      @Override
      public void onCancelled(DatabaseError error) {
         LOG.error("Listener was cancelled.");
      }

      @Override
      public void onDataChange(DataSnapshot snapshot) {
         serverOffset = snapshot.getValue(Long.class);
      }
   };

   private ListUpdateCallback<Long> childListener = new ListUpdateCallback<Long>() {
      @Override
      public void onInserted(int index, String key, Long item) {
         // A new entry starts the expiry check if that user is typing now.
         scheduleTypingExpiry(key);
      }

      @Override
      public void onChanged(int index, String key, Long item, Object payload) {
         // A change refreshes the timestamp. The check starts only if no timer exists yet, and a
         // running timer sees the new value on its next run.
         scheduleTypingExpiry(key);
      }

      @Override
      public void onMoved(int fromIndex, int toIndex, String key, Long item) {
      }

      @Override
      public void onRemoved(int index, String key, Long item) {
         // Removal cancels the timer and notifies at once, without waiting for the 3-second check.
         stopTyping(key, true);
      }
   };

   public TypingStatusList(User user, DatabasePaths session, DatabaseReference databaseReference) {
      super(databaseReference, Long.class);
      addItemListener(childListener);
      this.user = user;
      this.offsetReference = session.serverTimeOffset().ref();
      this.offsetReference.addValueEventListener(offsetListener);
   }

   @Override
   public void close() {
      super.close();
      removeItemListener(childListener);
      this.offsetReference.removeEventListener(offsetListener);
      // A null token removes every pending Runnable on this Handler.
      handler.removeCallbacksAndMessages(null);
      pendingTimers.clear();
   }

   public List getTypingUsers() {
      List users = new ArrayList<>();
      for (int i = 0; i < getCount(); i++) {
         String key = getKey(i);
         // The current user is never listed among the typing users.
         if (!TextUtils.equals(user.getUserKey(), key)) {
            if (isTyping(getKey(i))) {
               users.add(key);
            }
         }
      }
      return users;
   }

   public void clearOwnTyping() {
      getQueryRef().child(user.getUserKey()).removeValue();
   }

   public void setOwnTyping() {
      // ServerValue.TIMESTAMP is filled in by the server, which is why reads need the server
      // offset to compare it with local time.
      getQueryRef().child(user.getUserKey()).setValue(ServerValue.TIMESTAMP);
   }

   private void stopTyping(String key, boolean notify) {
      // Keys without a timer are ignored, so a user is never reported as having stopped unless a
      // check was running.
      if (pendingTimers.containsKey(key)) {
         Runnable timer = (Runnable) pendingTimers.remove(key);
         handler.removeCallbacks(timer);

         if (notify) {
            notifyChanged(key, "typingEnded");
         }
      }
   }

   private boolean isTyping(String key) {
      Long timeStamp = (Long) getValueByKey(key);
      if (serverOffset != null && timeStamp != null) {
         // server offset = (estimated server time) - local time
         // -> local time = (estimated server time) - server offset
         long localTime = System.currentTimeMillis();

         // time that has elapsed since user last triggered typing event
         long deltaTime = (localTime + serverOffset) - timeStamp;
         // For example, local 10000, offset 500 and timestamp 8000 give a delta of 2500, so the
         // user is typing. A timestamp of 7000 gives 3500, so the user is not.
         return deltaTime < 3000L;
      }
      return false;
   }

   private void scheduleTypingExpiry(String key) {
      // At most one timer per user; repeated events while one is pending add nothing.
      if (!pendingTimers.containsKey(key)) {
         if (isTyping(key)) {
            Runnable timer = new Runnable() {
               @Override
               public void run() {
                  // A timer already cancelled by stopTyping or close does nothing here.
                  if (pendingTimers.containsKey(key)) {
                     if (!isTyping(key)) {
                        // A listener change is sent only while the entry still exists.
                        stopTyping(key, getValueByKey(key) != null);
                     } else {
                        // Not timed out - try again next interval.
                        handler.postDelayed(this, 3000L);
                     }
                  }
               }
            };
            pendingTimers.put(key, timer);
            handler.postDelayed(timer, 3000L);
         }
      }
   }
}
