/*
 * Wraps one user chat with the team encryptor of a user, so callers can read the chat's decrypted
 * name, decrypt text messages and pick out the unread messages. Both constructors end in the User
 * form, which takes the encryptor from that user. Encrypt and decrypt failures are logged and
 * turned into null instead of being thrown, and the decrypted name is cached after its first
 * successful read.
 */
package com.allator.probuild.app.model.chats;

import app.crypto2.CryptoException;
import app.crypto2.StringEncryptor;
import com.allator.probuild.app.data.chats.Message;
import com.allator.probuild.app.data.chats.PhotoMessage;
import com.allator.probuild.app.data.chats.TextMessage;
import com.allator.probuild.app.data.chats.UserChat;
import app.database.KeyValuePair;
import app.database.UserSessionManager;
import com.allator.probuild.app.model.users.User;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatContent {
   private static final Logger LOG = LoggerFactory.getLogger(ChatContent.class);

   private final String chatId;
   private final UserChat chat;
   private final StringEncryptor encryptor;

   private String decryptedName;

   /**
    * Delegates to the User constructor with the session's current user.
    */
   public ChatContent(UserSessionManager session, String chatId, UserChat chat) {
      this(session.getCurrentUser(), chatId, chat);
   }

   public ChatContent(User user, String chatId, UserChat chat) {
      this.chatId = chatId;
      this.chat = chat;
      this.encryptor = user.getTeamDataEncryptor();
   }

   /**
    * Try to decrypt data, but return null if failed.
    */
   public String tryDecrypt(String data) {
      // A null input never reaches the encryptor and gives null, the same result as a failed
      // decrypt.
      if (data != null) {
         try {
            return encryptor.decrypt(data);
         } catch (CryptoException e) {
            LOG.error("Failed to decrypt data for " + chatId, e);
         }
      }
      return null;
   }

   /**
    * Mirrors tryDecrypt: both a null input and a CryptoException give null, so a null result does
    * not say which one happened.
    */
   public String encrypt(String data) {
      if (data != null) {
         try {
            return encryptor.encrypt(data);
         } catch (CryptoException e) {
            LOG.error("Failed to decrypt data for " + chatId, e);
         }
      }
      return null;
   }

   /**
    * Keeps the messages whose key sorts after the chat's last-read key, or all of them when
    * nothing is read. It skips photo messages that have no generation yet and then keeps only the
    * newest max entries.
    */
   public List getRecentMessages(List messages, int max) {
      List messagesOut = new ArrayList<>();
      if (messages != null) {
         for (KeyValuePair m : (List<KeyValuePair>) messages) {
            // Keys are compared as Strings, so "unread" here means lexically greater than the
            // last-read key.
            if (chat.getLastReadMessageKey() == null || m.getKey().compareTo(chat.getLastReadMessageKey()) > 0) {
               if (m.getValue() instanceof PhotoMessage) {
                  if (((PhotoMessage) m.getValue()).getGeneration() != null) {
                     messagesOut.add((Message) m.getValue());
                  }
               } else {
                  messagesOut.add((Message) m.getValue());
               }
            }
         }
      }
      // Trimming needs size >= max, so max 0 gives an empty list and a negative max keeps all. For
      // example, 5 kept with max 3 gives the last 3, and 2 kept with max 3 stays whole.
      if (!messagesOut.isEmpty() && max >= 0 && messagesOut.size() >= max) {
         messagesOut = messagesOut.subList(messagesOut.size() - max, messagesOut.size());
      }
      return messagesOut;
   }

   public String getKey() {
      return chatId;
   }

   public String getName() {
      // A failed decrypt leaves the cache null, so the next call tries again.
      if (decryptedName == null) {
         decryptedName = tryDecrypt(chat.getName());
      }
      return decryptedName;
   }

   /**
    * Only text messages give decrypted text; any other message type gives null.
    */
   public String decryptMessage(Message value) {
      if (value instanceof TextMessage) {
         return tryDecrypt(((TextMessage) value).getMessage());
      }
      return null;
   }

   public UserChat getChat() {
      return chat;
   }
}
