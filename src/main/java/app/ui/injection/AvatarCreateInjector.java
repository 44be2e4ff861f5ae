/*
 * Single-method contract taking an AvatarCreateActivity to inject.
 */
package app.ui.injection;

import com.allator.probuild.app.ui.AvatarCreateActivity;

public interface AvatarCreateInjector {
    void injectAvatarCreateActivity(AvatarCreateActivity avatarCreateActivity);
}
