package app.fragments;

import app.chat.data.NotificationChannels;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.injection.AppSettings;
import com.allator.probuild.barestorage.BareStorageManager;

/**
 * Static setters for ChatListFragment's injected fields (its injector interface ChatListComponent
 * had no field setters beside it). All must run before onCreate, which reads repository.
 */
public abstract class ChatListFieldInjector {

    public static void injectChatSubscriptions(ChatListFragment instance, NotificationChannels chatSubscriptions) {
        instance.chatSubscriptions = chatSubscriptions;
    }

    public static void injectContentStore(ChatListFragment instance, AppSettings contentStore) {
        instance.contentStore = contentStore;
    }

    public static void injectRepository(ChatListFragment instance, UserSessionManager repository) {
        instance.repository = repository;
    }

    public static void injectStorage(ChatListFragment instance, BareStorageManager storage) {
        instance.storage = storage;
    }

    public static void injectChatRepository(ChatListFragment instance, SyncManager chatRepository) {
        instance.chatRepository = chatRepository;
    }
}
