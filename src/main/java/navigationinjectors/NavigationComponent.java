package navigationinjectors;

import com.allator.probuild.app.common.NavigationActivity;

/**
 * What the application component implements to inject NavigationActivity; its base
 * (BaseNavigationActivity) casts the component to this interface.
 */
public interface NavigationComponent {
    void inject(NavigationActivity activity);
}
