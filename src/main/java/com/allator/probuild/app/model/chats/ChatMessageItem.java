/*
 * Holds one chat message for display and, when the message is a photo, the download state of its
 * attached file. Each setMessage clears the cached text and date. For a photo whose generation
 * differs from the last requested one, it also starts an asynchronous download. Download success
 * and storage status updates from onStorageUpdate both feed the shared StorageSnapshot. Changes
 * are reported to the ItemChangeListener under the message key, with a payload string naming what
 * changed.
 */
package com.allator.probuild.app.model.chats;

import android.text.TextUtils;

import app.crypto2.CryptoException;
import app.crypto2.StringEncryptor;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.chats.PhotoMessage;
import com.allator.probuild.app.data.chats.TextMessage;
import app.database2.DatabasePaths;
import app.listeners.ItemChangeListener;
import app.storage.StorageProgress;
import app.storage.StorageSnapshot;
import com.allator.probuild.app.util.DateTimeUtils;
import com.allator.probuild.app.util.NullSafeUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatMessageItem {
   private static final Logger LOG = LoggerFactory.getLogger(ChatMessageItem.class);

   private final StorageSnapshot fileDownload;
   private final BareStorageManager storage;
   private final ItemChangeListener callback;
   private final String chatId;
   private final String messageKey;
   private final StringEncryptor encryptor;

   private Message message;

   /**
    * True from a setMessage that brought a new photo generation until the next download success.
    * It limits the generation-mismatch report to that window.
    */
   private boolean generationPending;
   private Date createdDate;
   private String decryptedText;

   public ChatMessageItem(BareStorageManager storage, ItemChangeListener callback, DatabasePaths session,
                          String chatId, String messageKey,
                          Message message, StringEncryptor encryptor) {
      this.storage = storage;
      this.callback = callback;
      this.chatId = chatId;
      this.messageKey = messageKey;
      this.encryptor = encryptor;

      // The snapshot must exist before setMessage, because setMessage reads and writes it. Its
      // reference is built from the message's database path in this chat.
      fileDownload = new StorageSnapshot(storage.getFileReference(
              session.message(chatId, messageKey).getPath()), messageKey);

      setMessage(message);
   }

   private void startDownload() {
      if (getPhotoMessage() != null) {
         // The download is asynchronous, and onFileUpdated runs only when it succeeds. Tagged with the
         // message's generation, a stored copy of that generation is not fetched again.
         storage.getFileReference(fileDownload.getReferenceKey()).getRequest()
                 .setTag(fileDownload.getRequestedGeneration()).dispatch()
                 .addOnSuccessListener(storageFile -> onFileUpdated(storageFile));
      }
   }

   private void onFileUpdated(com.allator.probuild.barestorage.StorageFile storageFile) {
      // The previous file is read before it is replaced, so that the two modified times can be
      // compared.
      com.allator.probuild.barestorage.StorageFile prevStorage = fileDownload.getStorageFile();
      fileDownload.setStorageFile(storageFile);

      Long prevModifiedTime = prevStorage != null ? prevStorage.getLastModifiedTime() : null;
      Long currLastModifiedTime = storageFile != null ? storageFile.getLastModifiedTime() : null;

      // For example, on the first load prev is null and curr is 1000. They differ, so a
      // disk-change update fires and "loaded" is logged. A later success with the same time fires
      // nothing.
      if (!NullSafeUtils.equalsNullable(prevModifiedTime, currLastModifiedTime)) {
         // Fire item changed since the file on disk has changed.
         callback.onUpdate(messageKey, "PAYLOAD_FILE_DISK_CONTENT_CHANGED");
         if (prevModifiedTime == null) {
            LOG.debug("Storage file loaded, currLastModified=" + currLastModifiedTime + " : " + fileDownload.getReferenceKey());
         } else {
            LOG.debug("Storage file disk changed, prevLastModified=" + prevModifiedTime+ ", currLastModified=" + currLastModifiedTime + " : " + fileDownload.getReferenceKey());
         }
      }

      String currGen = storageFile != null ? storageFile.getGeneration() : null;
      // While a new generation is pending, a downloaded file whose generation differs from the
      // requested one produces an extra update.
      if (generationPending && !TextUtils.equals(fileDownload.getRequestedGeneration(), currGen)) {
         // Fire item changed since we have another update from generation.
         callback.onUpdate(messageKey, "PAYLOAD_FILE_GENERATION_CHANGED");
         LOG.debug("Storage progress file generation changed, requestedGeneration=" + fileDownload.getRequestedGeneration() + ", currGeneration=" + currGen
                 + " : " + fileDownload.getReferenceKey());
      }

      // Cleared here so that later successes for the same generation do not report a mismatch
      // again.
      generationPending = false;
      notifyProgress();
   }

   private void notifyProgress() {
      // Fires only when refreshStorageProgress reports a change; a null progress after such a
      // change is logged as done.
      if (fileDownload.refreshStorageProgress()) {
         callback.onUpdate(messageKey, "PAYLOAD_FILE_PROGRESS_CHANGED");
         StorageProgress progress = fileDownload.getStorageProgress();
         if (progress != null) {
            LOG.debug("Storage progress changed, state=" + progress.getState()
                    + " progress=" + progress.getProgress() + " for: " + fileDownload.getReferenceKey());
         } else {
            LOG.debug("Storage progress done for: " + fileDownload.getReferenceKey());
         }
      }
   }

   public Date getCreatedDate() {
      // A parse failure leaves createdDate null, so every later call parses again and returns
      // null.
      if (createdDate == null) {
         try {
            createdDate = DateTimeUtils.parseIso8601(message.getCreatedAt());
         } catch (ParseException e) {
            LOG.error("Failed to parse date " + message.getCreatedAt() + " for " + messageKey, e);
         }
      }
      return createdDate;
   }

   public StringEncryptor getEncryptor() {
      return encryptor;
   }

   public Message getMessage() {
      return message;
   }

   public String getMessageKey() {
      return messageKey;
   }

   public PhotoMessage getPhotoMessage() {
      return (message instanceof PhotoMessage) ? ((PhotoMessage) message) : null;
   }

   public StorageSnapshot getFileDownload() {
      return fileDownload;
   }

   public TextMessage getTextMessage() {
      return (message instanceof TextMessage) ? ((TextMessage) message) : null;
   }

   public String getDecryptedText() {
      // Non-text messages and decrypt failures both leave the cache null, so each call repeats the
      // work.
      if (decryptedText == null) {
         try {
            TextMessage text = getTextMessage();
            decryptedText = text != null ? encryptor.decrypt(text.getMessage()) : null;
         } catch (CryptoException e) {
            LOG.error("Failed to decrypt message for " + messageKey, e);
         }
      }
      return decryptedText;
   }

   public String getCreatedBy() {
      return message != null ? message.getCreatedBy() : null;
   }

   public boolean isReady() {
      // The server must have received the message; photo messages
      // also need a download generation before showing.
      return message != null && message.getReceivedServerSide() != null &&
              (getPhotoMessage() == null || getPhotoMessage().getGeneration() != null);
   }

   public void onStorageUpdate(ActiveFileStatus status) {
      // The status is stored before any download starts, so that the snapshot already holds it
      // when progress is refreshed.
      fileDownload.setLastActiveFileStatus(status);

      // Kick off a download when the file is ready to transfer or is being uploaded.
      if (status.isReadyToTransfer() || status.isUploadFinished() || status.isUploading()) {
         startDownload();
      }

      // Progress is refreshed on every status update, even when no download was started.
      notifyProgress();
   }

   public void setMessage(Message message) {
      this.message = message;
      // Cached values belong to the old message and are cleared so that the getters recompute
      // them.
      this.decryptedText = null;
      this.createdDate = null;

      // Download latest
      if (message instanceof PhotoMessage) {
         PhotoMessage photo = (PhotoMessage) message;
         // The earlier generation is read before it is overwritten. For example, prev "g1" with
         // new "g1" gives no download, while prev null with new "g2" starts one.
         String prevGenKey = fileDownload.getRequestedGeneration();
         fileDownload.setImageMetadata(photo.getImageMetadata());
         fileDownload.setRequestedGeneration(photo.getGeneration());

         // Only if the generation has changed should we attempt to download.
         generationPending = !TextUtils.equals(prevGenKey, photo.getGeneration());

         if (generationPending) {
            startDownload();
         }
      }
   }
}
