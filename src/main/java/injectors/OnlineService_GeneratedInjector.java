package injectors;

import com.allator.probuild.app.controller.services.OnlineService;

/**
 * What the application component implements to inject OnlineService; its base casts the component to
 * this interface.
 */
public interface OnlineService_GeneratedInjector {
    void injectOnlineService(OnlineService service);
}
