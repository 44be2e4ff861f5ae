/*
 * Single-method contract taking a NewChatActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.NewChatActivity;

public interface NewChatActivityInjector {
    void injectNewChatActivity(NewChatActivity newChatActivity);
}
