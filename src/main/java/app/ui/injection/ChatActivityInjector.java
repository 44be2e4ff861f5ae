/*
 * Single-method contract taking a ChatActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.ChatActivity;

public interface ChatActivityInjector {
    public void injectChatActivity(ChatActivity chatActivity);
}
