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
    * Keeps the latest storage status per message key, even before that item exists, so createValue
    * can apply it when the item is built.
    */
   private final HashMap pendingUpdates = new HashMap<>();

   private final ResultCallback listener = new ResultCallback() {
      @Override
      public void onResult(ActiveFileStatus status) {
         // Statuses for other chats are ignored.
         if (status.matchesChatKey(chatId)) {
            String msgId = status.getPathKeyMapper().getMessageOrCommentKey();
            ChatMessageItem values = getItem(msgId);
            if (values != null) {
               values.onStorageUpdate(status);
            }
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
    * Non-photo messages always show. A photo needs metadata plus either a server generation or,
    * for its author, a local file that is ready.
    */
   protected boolean shouldDisplay(int part, String key, ChatMessageItem val) {
      PhotoMessage message = val.getPhotoMessage();
      if (message != null) {
         boolean isStorageReady = message.getGeneration() != null;
         boolean isAuthoredByMe = TextUtils.equals(session.userKey(), val.getCreatedBy());
         boolean isDownloadReady = val.getFileDownload().isStorageFileReady();

         // Show the message if the generation is ready, OR if I
         // uploaded it, and I can download it from local disk.
         return (isStorageReady || (isAuthoredByMe && isDownloadReady))
                 // Metadata has been saved.
                 && message.getImageMetadata() != null;
      }
      return true;
   }

   @Override
   protected ChatMessageItem mergeValue(String key, Object val, Object value) {
      // Reuses the existing item so its download state survives. setMessage starts a new download
      // only when the generation changes.
      ((ChatMessageItem) val).setMessage((Message) JsonUtils.fromMap((Map) value, Message.class));
      return (ChatMessageItem) val;
   }

   @Override
   protected boolean acceptItem(int part, String key, Object val) {
      return shouldDisplay(part, key, (ChatMessageItem) val);
   }

   @Override
   protected ChatMessageItem createValue(String key, Object val) {
      ChatMessageItem messageItem = new ChatMessageItem(storage,
              this, session, chatId, key, (Message) JsonUtils.fromMap((Map) val, Message.class), encryptor);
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
      // Stops storage callbacks from reaching a closed list.
      storage.removeListener(listener);
   }
}
