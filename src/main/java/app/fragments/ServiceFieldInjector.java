package app.fragments;

import com.allator.probuild.barestorage.BareStorageManager;

import app.chat.data.NotificationChannels;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.injection.AppSettings;

/**
 * Each setter writes one field of ChatListFragment directly. Setter and parameter names differ
 * from the field names, so check the assigned field when wiring.
 */
public abstract class ServiceFieldInjector {
	public static void setSessionStore(ChatListFragment instance, AppSettings sessionStore) {
		instance.appSettings = sessionStore;
	}

	public static void setBareStorage(ChatListFragment instance, BareStorageManager iStorageManager) {
		instance.storage = iStorageManager;
	}

	public static void setSyncStore(ChatListFragment instance,
			NotificationChannels syncStore) {
		instance.chatSubscriptions = syncStore;
	}

	public static void setAuthProvider(ChatListFragment instance,
			SyncManager firebaseLoginManager) {
		instance.syncManager = firebaseLoginManager;
	}

	public static void setAppComponent(ChatListFragment instance,
			UserSessionManager appComponent) {
		instance.sessionManager = appComponent;
	}
}
