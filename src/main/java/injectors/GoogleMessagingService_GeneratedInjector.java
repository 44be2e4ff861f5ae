package injectors;

import com.allator.probuild.app.controller.services.GoogleMessagingService;

/**
 * What the application component implements to inject GoogleMessagingService; its base casts the component to
 * this interface.
 */
public interface GoogleMessagingService_GeneratedInjector {
    void injectGoogleMessagingService(GoogleMessagingService service);
}
