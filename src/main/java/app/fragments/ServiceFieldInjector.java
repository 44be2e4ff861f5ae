/*
 * Gives ChatListFragment its app settings, bare storage manager, notification channels, sync
 * manager and session manager through static setters that use package access.
 */
package app.fragments;

import com.allator.probuild.barestorage.BareStorageManager;

import app.chat.data.NotificationChannels;
import app.database.SyncManager;
import app.database.UserSessionManager;
import app.injection.AppSettings;

/**
 * Each setter writes one field of ChatListFragment directly.
 */
public abstract class ServiceFieldInjector {
	public static void setAppSettings(ChatListFragment instance, AppSettings appSettings) {
		instance.appSettings = appSettings;
	}

	/**
	 * The bare storage manager goes into the fragment's field named storage.
	 */
	public static void setBareStorage(ChatListFragment instance, BareStorageManager iStorageManager) {
		instance.storage = iStorageManager;
	}

	public static void setNotificationChannels(ChatListFragment instance,
			NotificationChannels notificationChannels) {
		instance.notificationChannels = notificationChannels;
	}

	public static void setSyncManager(ChatListFragment instance,
			SyncManager syncManager) {
		instance.syncManager = syncManager;
	}

	public static void setSessionManager(ChatListFragment instance,
			UserSessionManager sessionManager) {
		instance.sessionManager = sessionManager;
	}
}
