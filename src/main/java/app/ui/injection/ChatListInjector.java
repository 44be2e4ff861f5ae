package app.ui.injection;

import com.allator.probuild.app.ui.AuthActivity;

/**
 * Single inject entry point; despite the parameter's name, its type is AuthActivity.
 */
public interface ChatListInjector {
    public void injectAuthActivity(AuthActivity chatListActivity);
}
