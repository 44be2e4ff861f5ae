/*
 * Keeps a paged, live list of ChatMessageItem built from one chat's messages and routes file
 * status updates from BareStorageManager to the item for each message. Status updates that arrive
 * before their message is loaded are held in pendingUpdates and replayed when createValue builds
 * that item. Photo messages stay hidden until they have image metadata and either a generation or
 * a ready local file the current user wrote. The storage listener is added in the constructor and
 * removed in close.
 */
package com.allator.probuild.app.model.chats;

import android.text.TextUtils;

import app.crypto2.StringEncryptor;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.chats.PhotoMessage;
import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.ItemChangeListener;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;
import files.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageList extends FirebasePagingArray<ChatMessageItem> implements ItemChangeListener {
   private final DatabasePaths session;
   private final BareStorageManager storage;
   private final String chatId;
   private final StringEncryptor encryptor;
   /**
    * Latest ActiveFileStatus per message key. A new status for the same key replaces the old one.
    */
   private final HashMap pendingUpdates = new HashMap<>();

   private final ResultCallback listener = new ResultCallback() {
      @Override
      public void onResult(ActiveFileStatus status) {
         // Updates for other chats are ignored.
         if (status.matchesChatKey(chatId)) {
            String msgId = status.getPathKeyMapper().getMessageOrCommentKey();
            ChatMessageItem values = getItem(msgId);
            if (values != null) {
               values.onStorageUpdate(status);
            }
            // Stored even when the item already exists, so that an item built again later starts
            // from the newest status.
            pendingUpdates.put(msgId, status);
         }
      }
   };

   public ChatMessageList(BareStorageManager storage, DatabasePaths session, String chatId, StringEncryptor encryptor) {
      super(session.messages(chatId).ref(), true, ChatMessageItem.class);
      this.session = session;
      this.chatId = chatId;
      this.encryptor = encryptor;
      this.storage = storage;

      storage.addListener(listener);
   }

   /**
    * For example, a photo the current user sent with no generation yet is shown once its file is
    * ready on disk and its metadata is set. A photo from someone else waits for the generation.
    */
   protected boolean shouldDisplay(int part, String key, ChatMessageItem item) {
      PhotoMessage message = item.getPhotoMessage();
      if (message != null) {
         boolean isStorageReady = message.getGeneration() != null;
         boolean isAuthoredByMe = TextUtils.equals(session.userKey(), item.getCreatedBy());
         boolean isDownloadReady = item.getFileDownload().isStorageFileReady();

         // Show the message if the generation is ready, OR if I
         // uploaded it, and I can download it from local disk.
         return (isStorageReady || (isAuthoredByMe && isDownloadReady))
                 // Metadata has been saved.
                 && message.getImageMetadata() != null;
      }
      // Non-photo messages are always shown.
      return true;
   }

   @Override
   protected ChatMessageItem mergeValue(String key, Object item, Object data) {
      ((ChatMessageItem) item).setMessage((Message) JsonUtils.fromMap((Map) data, Message.class));
      return (ChatMessageItem) item;
   }

   @Override
   protected boolean acceptItem(int part, String key, Object item) {
      return shouldDisplay(part, key, (ChatMessageItem) item);
   }

   @Override
   protected ChatMessageItem createValue(String key, Object data) {
      // The list passes itself as the item's listener, so item changes are reported through the
      // list under the message key.
      ChatMessageItem messageItem = new ChatMessageItem(storage,
              this, session, chatId, key, (Message) JsonUtils.fromMap((Map) data, Message.class), encryptor);
      // Replays a status that arrived before this item was created.
      ActiveFileStatus status = (ActiveFileStatus) pendingUpdates.get(key);
      if (status != null) {
         messageItem.onStorageUpdate(status);
      }
      return messageItem;
   }

   @Override
   public void close() {
      super.close();
      storage.removeListener(listener);
   }
}
