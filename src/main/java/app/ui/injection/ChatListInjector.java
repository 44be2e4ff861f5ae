package app.ui.injection;

import com.allator.probuild.app.ui.AuthActivity;

/**
 * Single inject entry point: fills an AuthActivity's injected fields.
 */
public interface ChatListInjector {
    public void injectAuthActivity(AuthActivity authActivity);
}
