package injectors;

import com.allator.probuild.app.controller.services.DismissMessagesService;

/**
 * What the application component implements to inject DismissMessagesService; its base casts the component to
 * this interface.
 */
public interface DismissMessagesService_GeneratedInjector {
    void injectDismissMessagesService(DismissMessagesService service);
}
